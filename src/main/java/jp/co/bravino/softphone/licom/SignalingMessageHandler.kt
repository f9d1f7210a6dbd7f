/*
 * Defines signaling in RxJava terms: open() gives a stream of server events as Message values, and
 * each request returns a Single that emits one JSON reply or just completion as Unit. Producer and
 * consumer sides each have separate create and connect transport calls.
 */
package jp.co.bravino.softphone.licom

import io.reactivex.Observable
import io.reactivex.Single
import org.json.JSONObject

interface SignalingMessageHandler {

    data class Message(val event: EventCode, val message: String)

    enum class EventCode {
        Start,
        Stop,
        Join,
        SocketClosed
    }

    /**
     * Wraps an optional underlying cause with a disconnect reason code and optional description,
     * so subscribers can tell why signaling failed.
     */
    class Error(cause: Throwable?, val code: Enums.LicomDisconnectedReason, val description: String?) :
        Throwable(cause = cause)

    fun open(): Observable<Message>
    fun start(): Single<JSONObject>
    fun checkAlive(): Single<JSONObject>
    fun stop(reason: Enums.LicomDisconnectedReason): Single<Unit>
    fun createProducerTransport(forceTcp: Boolean): Single<JSONObject>
    fun connectProducerTransport(dtlsParameters: Map<String, Any>): Single<Unit>
    fun produce(transportId: String, kind: String, rtpParameters: String): Single<Unit>
    fun getRoomMember(): Single<JSONObject>
    fun checkProducer(userId: String?): Single<Unit>
    fun createConsumerTransport(forceTcp: Boolean): Single<JSONObject>
    fun connectConsumerTransport(transportId: String, dtlsParameters: Map<String, Any>): Single<Unit>
    fun consume(userId: String, transportId: String, rtpCapabilities: String): Single<JSONObject>
    fun changeRemoteBandwidth(bitrate: Int): Single<JSONObject>
    fun changeLocalBandwidth(bitrate: Int): Single<JSONObject>
    fun close()
}
