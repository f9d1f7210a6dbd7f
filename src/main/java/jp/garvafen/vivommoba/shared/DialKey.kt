package jp.garvafen.vivommoba.shared

/**
 * One key of the dial keypad; rawValue is the character the key stands for in a dial number.
 */
enum class DialKey(val rawValue: String) {
    ZERO("0"),
    ONE("1"),
    TWO("2"),
    THREE("3"),
    FOUR("4"),
    FIVE("5"),
    SIX("6"),
    SEVEN("7"),
    EIGHT("8"),
    NINE("9"),
    AST("*"),
    HASH("#"),
}
