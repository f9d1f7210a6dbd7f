/*
 * Groups a mediasoup transport, its audio and video consumers, current and previous remote
 * bandwidth, and packet info.
 */
package jp.co.bravino.softphone.licom

import org.mediasoup.droid.Consumer
import org.mediasoup.droid.Transport

data class ConsumerInfo(
    var transport: Transport?,
    var audioConsumer: Consumer?,
    var videoConsumer: Consumer?,
    var remoteBandwidth: Int,
    var lastRemoteBandwidth: Int,
    var packetInfo: PacketInfo?
)
