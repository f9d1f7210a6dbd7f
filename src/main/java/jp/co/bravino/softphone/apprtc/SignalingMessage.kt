/*
 * Defines the message format that the socket handler depends on: an implementation parses each
 * received text frame into a MessageResult and builds every outgoing frame. A builder that returns
 * null tells the handler to send nothing for that call. MessageType names the parse outcome, and
 * its convert maps the outcomes that are forwarded onto handler event codes.
 */
package jp.co.bravino.softphone.apprtc

interface SignalingMessage {
    enum class MessageType{
        Start,
        Stop,
        Offer,
        Answer,
        Ok,
        Option,
        Skip,
        Error;

        /**
         * Maps the six forwardable types by name to EventCode; Skip and Error throw, so callers
         * must handle those two before converting, as the socket listener does.
         */
        fun convert() : SignalingMessageHandler.EventCode {
            when (this) {
                MessageType.Start -> return SignalingMessageHandler.EventCode.Start
                MessageType.Stop -> return SignalingMessageHandler.EventCode.Stop
                MessageType.Offer -> return SignalingMessageHandler.EventCode.Offer
                MessageType.Answer -> return SignalingMessageHandler.EventCode.Answer
                MessageType.Ok -> return SignalingMessageHandler.EventCode.Ok
                MessageType.Option -> return SignalingMessageHandler.EventCode.Option
                else -> throw java.lang.Error("cannot convert ${this}")
            }
        }
    }

    /**
     * The defaults give an empty message and a normal end code; the handler reads code only for
     * Error results.
     */
    data class MessageResult(val type: SignalingMessage.MessageType, val message: String = "", val code: Enums.EndCode = Enums.EndCode.ESWebRTCEndForNormal)

    /**
     * 受信メッセージ解析
     */
    fun onMessage(message: String): SignalingMessage.MessageResult

    /**
     * startメッセージ作成
     */
    fun startMessage(): String

    /**
     * stopメッセージ作成
     */
    fun stopMessage(): String

    /**
     * offerメッセージ作成
     */
    fun offerMessage(sdp: String) : String

    /**
     * answerメッセージ作成
     */
    fun answerMessage(sdp: String) : String?

    /**
     * declineメッセージ作成
     */
    fun declineMessage() : String?

    /**
     * ackメッセージ作成
     */
    fun ackMessage() : String?

    /**
     * changePeerQualityメッセージ作成
     */
    fun changePeerQualityMessage(bandwidth: Int) : String?
}
