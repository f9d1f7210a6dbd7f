package jp.garvafen.vivommoba.extension

import jp.garvafen.vivommoba.infrastructure.api.shared.ApiError

import timber.log.Timber

/**
 * Logs the throwable on every call. An ApiError becomes "description(code)", and anything else
 * becomes a fixed generic message.
 */
fun Throwable.getErrorString(): String {
    Timber.w(this)
    return when (this) {
        is ApiError -> "${this.description}(${this.code})"
        else -> "エラー"
    }
}
