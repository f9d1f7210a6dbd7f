/*
 * Formats Long values as text: epoch milliseconds as a date string, and seconds as hours, minutes
 * and seconds.
 */
package jp.garvafen.vivommoba.extension

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import timber.log.Timber

/**
 * Uses the Japanese locale and the default time zone. An invalid pattern is logged and gives "".
 */
fun Long.timestampMillisToDateString(format: String): String {
    return try {
        val simpleDateFormat = SimpleDateFormat(format, Locale.JAPAN)
        simpleDateFormat.format(Date(this))
    } catch(e: Exception) {
        Timber.w(e, "error on dateString ${e}")
        ""
    }
}

/**
 * Negative input is treated as 0. The hours are not capped, while minutes and seconds stay within
 * 0 to 59. Example: 3725 with "%02d:%02d:%02d" gives "01:02:05".
 */
fun Long.secToHms(format: String): String {
    var s = this
    if (s < 0) s = 0
    return String.format(
        format,
        TimeUnit.SECONDS.toHours(s),
        TimeUnit.SECONDS.toMinutes(s) % TimeUnit.HOURS.toMinutes(1),
        TimeUnit.SECONDS.toSeconds(s) % TimeUnit.MINUTES.toSeconds(1)
    )
}
