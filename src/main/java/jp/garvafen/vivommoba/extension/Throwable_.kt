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

// The same text as getErrorString(), for callers that read it as a property or pass the throwable
// as an argument. On the JVM all three would be getErrorString(Throwable), hence the JvmNames.
val Throwable.errorString: String
    @JvmName("errorString") get() = getErrorString()

@JvmName("errorStringOf")
fun getErrorString(throwable: Throwable): String = throwable.getErrorString()
