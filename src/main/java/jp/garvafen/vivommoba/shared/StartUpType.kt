/*
 * Lists the kinds of app startup, from Undefined to ReturnWebSite.
 */
package jp.garvafen.vivommoba.shared

/**
 * 起動タイプ
 */
enum class StartUpType {
    Undefined,
    Login,
    StartTalk,
    StartLive,
    ReturnWebSite
}
