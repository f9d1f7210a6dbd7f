/*
 * Two-valued outcome code; isNegative is the negation of isPositive, so exactly one is true.
 */
package jp.garvafen.vivommoba.shared

enum class ActionCode {

    Positive,
    Negative;

    val isPositive: Boolean
        get() = when (this) {
            Positive -> true

            else -> false
        }

    val isNegative: Boolean
        get() = this.isPositive.not()
}
