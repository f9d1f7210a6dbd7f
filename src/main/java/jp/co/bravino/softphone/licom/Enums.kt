package jp.co.bravino.softphone.licom

class Enums {
    /**
     * Why a live session ended. rawValue is the case name, the same name the server's stop message
     * carries and valueOf reads back.
     */
    enum class LicomDisconnectedReason(val rawValue: String) {
        unknown("unknown"),
        userOnStop("userOnStop"),
        userFailedToProduce("userFailedToProduce"),
        userFailedToConsume("userFailedToConsume"),
        userOnPacketTimeout("userOnPacketTimeout"),
        userOnPingTimeout("userOnPingTimeout"),
    }

    /**
     * The socket.io event each request is emitted under; rawValue is the case name.
     */
    enum class eventNameOnServer(val rawValue: String) {
        start("start"),
        stop("stop"),
        createProducerTransport("createProducerTransport"),
        createConsumerTransport("createConsumerTransport"),
        connectProducerTransport("connectProducerTransport"),
        connectConsumerTransport("connectConsumerTransport"),
        checkProducer("checkProducer"),
        getRoomMember("getRoomMember"),
        checkAlive("checkAlive"),
        produce("produce"),
        consume("consume"),
        changeLocalBandwidth("changeLocalBandwidth"),
        changeRemoteBandwidth("changeRemoteBandwidth"),
    }
}
