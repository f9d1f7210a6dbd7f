/*
 * Declares a signaling channel: open yields a stream of Message events, the send methods push
 * protocol frames over the connection, and close ends the session.
 */
package jp.co.bravino.softphone.apprtc

import io.reactivex.Observable

interface SignalingMessageHandler {
    enum class EventCode{
        Start,
        Stop,
        Offer,
        Answer,
        Ok,
        Option,
        SocketClosed
    }
    data class Message(val event: EventCode, val message: String)
    /**
     * Lets stream subscribers learn why the stream failed through an EndCode and a description;
     * cause may be null.
     */
    class Error(cause: Throwable?, val endCode: Enums.EndCode, val description: String?) : Throwable(cause)

    /**
     * 接続を開始
     */
    fun open(): Observable<Message>

    /**
     * 接続を切断
     */
    fun close()

    /**
     * Offerを送信
     */
    fun sendOffer(sdp: String)

    /**
     * Answerを送信
     */
    fun sendAnswer(sdp: String)

    /**
     * Declineを送信
     */
    fun sendDecline()

    /**
     * Ackを送信
     */
    fun sendAck()

    /**
     * 帯域変更を通知
     */
    fun sendChangePeerQuality(bandwidth: Int)
}
