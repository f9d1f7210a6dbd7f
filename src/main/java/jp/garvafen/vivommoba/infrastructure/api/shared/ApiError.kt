/*
 * Carries an error result code and text; its Throwable message stays null.
 */
package jp.garvafen.vivommoba.infrastructure.api.shared

class ApiError(code: Int, description: String) : Throwable() {
    var code: Int = 0
        internal set
    var description: String = ""
        internal set

    init {
        this.code = code
        this.description = description
    }
}
