/*
 * Lists the actions a version check can call for: Undefined, Normal, Update or Alert.
 */
package jp.garvafen.vivommoba.shared

/**
 * API用バージョンチェック時の処理(Enum)
 */
enum class VersionCheckActionCode {
    Undefined, Normal, Update, Alert
}
