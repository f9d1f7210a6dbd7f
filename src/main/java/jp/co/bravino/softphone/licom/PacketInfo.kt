/*
 * Mutable per-user record of consumed audio and video statistics: seconds since first and last
 * receipt, kilobytes per second, kilobyte totals, and video frame rate.
 */
package jp.co.bravino.softphone.licom

data class PacketInfo(
    var userId: String,
    var elapsedSecFromStartAudioConsumed: Int,
    var elapsedSecFromLastAudioConsumed: Int,
    var consumedAudioKiloBytePerSec: Int,
    var totalConsumedAudioKiloByte: Int,
    var elapsedSecFromStartVideoConsumed: Int,
    var elapsedSecFromLastVideoConsumed: Int,
    var consumedVideoKiloBytePerSec: Int,
    var consumedVideoFrameratePerSec: Int,
    var totalConsumedVideoKiloByte: Int
)
