/*
 * Returns the text after the last dot, e.g. "a.tar.gz" gives "gz". Returns null when there is no
 * dot.
 */
package jp.garvafen.vivommoba.extension

fun String.suffix(): String? {
    val lastIndex = lastIndexOf(".")
    return if (lastIndex != -1) {
        substring(lastIndex + 1)
    } else null
}
