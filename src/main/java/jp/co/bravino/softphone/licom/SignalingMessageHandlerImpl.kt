/*
 * Connects to a Socket.IO signaling server and turns its events and request/acknowledgement
 * exchanges into Rx streams. open() replaces the message subject and tries the configured URIs one
 * by one. Server events "prepare", "joinProducer" and "stop", plus disconnects, are pushed to that
 * subject as Message items. The request methods build a data map and go through request(), which
 * needs the socket that is stored only once a connection succeeds. The socket, connected,
 * subscriber and tryConnectNextUri fields are shared between the socket callbacks and the public
 * methods.
 */
package jp.co.bravino.softphone.licom

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.socket.client.Ack
import io.socket.client.IO
import io.socket.client.Socket
import jp.co.bravino.softphone.licom.SignalingMessageHandler.Message

import java.net.URI
import java.net.URISyntaxException
import java.net.URLEncoder

import okhttp3.OkHttpClient

import org.json.JSONObject

import timber.log.Timber

class SignalingMessageHandlerImpl(
  val uriList: List<String>,
  val token: String,
  val roomId: String?,
  val userId: String?,
  val initialBitrate: Double?,
  val appData: String?
):SignalingMessageHandler {

  /**
   * Connection timeout in milliseconds (5000), passed to the Socket.IO options.
   */
  private val timeout = 5*1000L

  private val userAgent = LicomUserAgent()

  /**
   * Subject returned by open(); it is cleared after a fatal connection error or close(), so later
   * events are dropped.
   */
  private var subscriber : PublishSubject<Message>? = null
  /**
   * True from open() until the first connect or disconnect event, and only while it is true does a
   * connect error move on to the next URI.
   */
  private var tryConnectNextUri = false

  /**
   * Set only in the EVENT_CONNECT handler; request() fails while it is null.
   */
  private var socket: Socket? = null
  private var connected: Boolean = false

  override fun open(): Observable<SignalingMessageHandler.Message> {
    Timber.i("connect")

    // Completes the previous subject so earlier observers end before a new stream replaces it.
    subscriber?.onComplete()
    val subject = PublishSubject.create<Message>()
    subscriber = subject
    tryConnectNextUri = true

    connectToWebRtcInOrder(0, uriList, query(token, roomId, userId))

    return subject.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
  }

  override fun close(){
    Timber.i("MessageHandler# close")

    // The subject is cleared before disconnect(), so a SocketClosed message from any resulting
    // disconnect event has no receiver.
    subscriber?.onComplete()
    subscriber = null
    connected = false
    socket?.disconnect()
    socket = null
  }

  override fun start(): Single<JSONObject> {
    val data = HashMap<String, Any>()
    appData?.let { data["appData"] = it }
    // appData is sent only when non-null.
    return request(Enums.eventNameOnServer.start, data)
  }

  override fun stop(reason: Enums.LicomDisconnectedReason): Single<Unit> {
    val data = HashMap<String, Any>()
    data["reason"] = reason.rawValue

    // map{} drops the JSON reply, so the Single only signals success or failure.
    return request(Enums.eventNameOnServer.stop, data).map{}
  }

  override fun createProducerTransport(forceTcp: Boolean): Single<JSONObject> {
    val data = HashMap<String, Any>()
    data["forceTcp"] = forceTcp
    // initialBitrate is left out of the payload when null, as in createConsumerTransport.
    initialBitrate?.let { data["initialBitrate"] = it }

    return request(Enums.eventNameOnServer.createProducerTransport, data)
  }

  override fun createConsumerTransport(forceTcp: Boolean): Single<JSONObject> {
    val data = HashMap<String, Any>()
    data["forceTcp"] = forceTcp
    initialBitrate?.let { data["initialBitrate"] = it }

    return request(Enums.eventNameOnServer.createConsumerTransport, data)
  }

  override fun connectProducerTransport(dtlsParameters: Map<String, Any>): Single<Unit> {
    val data = HashMap<String, Any>()
    data["dtlsParameters"] = dtlsParameters

    return request(Enums.eventNameOnServer.connectProducerTransport, data).map{}
  }

  override fun connectConsumerTransport(transportId: String, dtlsParameters: Map<String, Any>): Single<Unit> {
    val data = HashMap<String, Any>()
    data["transportId"] = transportId
    data["dtlsParameters"] = dtlsParameters

    return request(Enums.eventNameOnServer.connectConsumerTransport, data).map{}
  }

  override fun checkProducer(userId: String?): Single<Unit> {
    val data = HashMap<String, Any>()
    userId?.let { data["userId"] = it }

    return request(Enums.eventNameOnServer.checkProducer, data).map{}
  }

  override fun getRoomMember(): Single<JSONObject> {
    val data = HashMap<String, Any>()

    return request(Enums.eventNameOnServer.getRoomMember, data)
  }

  override fun checkAlive(): Single<JSONObject> {
    val data = HashMap<String, Any>()

    return request(Enums.eventNameOnServer.checkAlive, data)
  }

  override fun produce(
    transportId: String,
    kind: String,
    rtpParameters: String
  ): Single<Unit> {
    val data = HashMap<String, Any>()
    data["transportId"] = transportId
    data["kind"] = kind

    // If the string does not parse to a map, rtpParameters is omitted and the request is still
    // sent.
    val rtp = JsonUtil.toObject<Map<String, Any>>(rtpParameters)
    rtp?.let { data["rtpParameters"] = it }

    return request(Enums.eventNameOnServer.produce, data).map{}
  }

  override fun consume(
    userId: String,
    transportId: String,
    rtpCapabilities: String
  ): Single<JSONObject> {
    val data = HashMap<String, Any>()
    data["userId"] = userId
    data["transportId"] = transportId

    val rtp = JsonUtil.toObject<Map<String, Any>>(rtpCapabilities)
    rtp?.let { data["rtpCapabilities"] = it }

    return request(Enums.eventNameOnServer.consume, data)
  }

  override fun changeLocalBandwidth(bitrate: Int): Single<JSONObject> {
    val data = HashMap<String, Any>()
    data["bitrate"] = bitrate

    return request(Enums.eventNameOnServer.changeLocalBandwidth, data)
  }

  override fun changeRemoteBandwidth(bitrate: Int): Single<JSONObject> {
    val data = HashMap<String, Any>()
    data["bitrate"] = bitrate

    return request(Enums.eventNameOnServer.changeRemoteBandwidth, data)
  }

  private fun query(
    token: String,
    roomId: String?,
    userId: String?
  ): HashMap<String, Any> {
    val query = HashMap<String, Any>()
    query["token"] = token
    // token, version and userAgent are always sent; roomId and userId only when non-null.
    query["version"] = LicomClient.VERSION_CODE
    query["userAgent"] = userAgent.value()
    roomId?.let { query["roomId"] = it }
    userId?.let { query["userId"] = it }

    return query
  }

  private fun options(path: String, query: HashMap<String, Any>): IO.Options {
    val opts = IO.Options()
    opts.path = path
    // Automatic reconnection is off; connectToWebRtcInOrder does the fallback itself, and forceNew
    // gives each attempt its own connection.
    opts.reconnection = false
    opts.timeout = timeout
    opts.forceNew = true
    opts.transports = arrayOf("websocket")

    // Values are URL-encoded but keys are not, and the order follows HashMap iteration, e.g. token
    // "a b" and roomId "r1" give "token=a+b&roomId=r1" in either order.
    var queryString = ""
    for (item in query) {
      if (queryString.isNotEmpty()) queryString += "&"
      val value = URLEncoder.encode(item.value.toString(), "UTF-8")
      queryString += "${item.key}=$value"
    }

    opts.query = queryString

    // A new OkHttpClient is built for every attempt and serves both the websocket and HTTP calls.
    val client = OkHttpClient.Builder().build()
    opts.webSocketFactory = client
    opts.callFactory = client

    return opts
  }

  // Tries the URIs in order; a connection error moves on to the next one until a connection succeeds.
  private fun connectToWebRtcInOrder(index: Int, uriList: List<String>, query: HashMap<String, Any>) {
    // An empty list ends with its own error before any URI is tried.
    if (uriList.isEmpty()) {
      subscriber?.onError(
        SignalingMessageHandler.Error(null, code = Enums.LicomDisconnectedReason.unknown, description = "uri is empty")
      )
      subscriber = null
      return
    }

    // Reached after every URI failed, e.g. two URIs that both raise connect errors lead here with
    // index 2.
    if (index >= uriList.size){
      subscriber?.onError(
        SignalingMessageHandler.Error(null, code = Enums.LicomDisconnectedReason.unknown, description = "all uri is invalid")
      )
      subscriber = null
      return
    }

    // A malformed URI ends the whole sequence with an error instead of skipping to the next entry.
    val uri = try {
      URI(uriList[index])
    } catch (e: URISyntaxException) {
      subscriber?.onError(
        SignalingMessageHandler.Error(e, code = Enums.LicomDisconnectedReason.unknown, description = "url is invalid")
      )
      subscriber = null
      return
    }

    val path = uri.path
    val opt = options(path, query)
    val socket = IO.socket(uri.toString().removeSuffix(uri.path), opt)

    Timber.i("will connect")
    socket.connect()
      .on(Socket.EVENT_CONNECT) { args ->
        Timber.i("on connect $args")

        // On success, fallback stops and the socket becomes available to request().
        tryConnectNextUri = false
        connected = true
        this.socket = socket
      }
      .on(Socket.EVENT_DISCONNECT) { args ->
        Timber.i("on disconnect $args")

        // A disconnect emits SocketClosed but leaves the subject open; the caller decides whether
        // to call open() again.
        tryConnectNextUri = false
        connected = false
        this.socket?.disconnect()
        this.socket = null
        subscriber?.onNext(SignalingMessageHandler.Message(SignalingMessageHandler.EventCode.SocketClosed, "disconnect"))
      }
      .on(Socket.EVENT_CONNECT_ERROR) { args ->
        Timber.i("on error $args")

        // The first argument may be a JSON error and the last an Exception; either cast yields
        // null if the type differs.
        val json = args.getOrNull(0) as? JSONObject
        val error = args[args.size-1] as? Exception

        Timber.i("on error json is $json")
        Timber.w(error, "on error error is $error")

        connected = false
        this.socket?.disconnect()
        this.socket = null

        // Once a connection has succeeded or dropped, a later connect error does not start another
        // URI.
        if (!tryConnectNextUri){
          Timber.i("tryConnectNextUri is false")
          return@on
        }

        // Recursion continues with the next index; the checks at the top end the chain.
        connectToWebRtcInOrder(index+1, uriList, query)
      }
      .on("prepare") { args ->

        val json = args.getOrNull(0) as? JSONObject
        // The server passes an Ack as the second argument when it expects an acknowledgement.
        val ack = if(args.size > 1) (args[1] as? Ack) else null

        Timber.i("on prepare json $json")
        Timber.i("on prepare ack is $ack")

        ack?.call("ACK:prepare ###################################")

        // "prepare" is reported as a Start message.
        subscriber?.onNext(SignalingMessageHandler.Message(SignalingMessageHandler.EventCode.Start, "socket prepared"))
      }
      .on("joinProducer") { args ->
        val json = args.getOrNull(0) as? JSONObject
        val ack = if(args.size > 1) (args[1] as? Ack) else null

        Timber.i("on joinProducer $json")
        ack?.call("ACK:joinProducer ###################################")

        // Join carries the joining userId, or "" when it is missing or not a string.
        subscriber?.onNext(SignalingMessageHandler.Message(SignalingMessageHandler.EventCode.Join, (json?.opt("userId") as? String) ?: ""))
      }
      .on("stop") { args ->
        val json = args.getOrNull(0) as? JSONObject
        Timber.i("on stop $json")

        val ack = if(args.size > 1) (args[1] as? Ack) else null
        Timber.i("on stop ack is $ack")

        ack?.call("ACK:stop ###################################")

        // The socket is torn down before the Stop message is emitted, so requests made in response
        // fail.
        connected = false
        this.socket?.disconnect()
        this.socket = null

        // Stop carries the server's reason string, or "" when it is absent.
        subscriber?.onNext(SignalingMessageHandler.Message(SignalingMessageHandler.EventCode.Stop, (json?.opt("reason") as? String) ?: ""))
      }
  }

  /**
   * Work runs at subscription, so the connection check uses the state at that moment, not when
   * request() was called.
   */
  private fun request(type: Enums.eventNameOnServer, requestData: Map<String, Any>): Single<JSONObject> {
    return Single.create<JSONObject> { emitter ->
      val socket = this.socket
      if (socket == null || !connected){
        emitter.onError(java.lang.Error("socket already disconnected"))
        return@create
      }

      // checkAlive requests and replies are not logged.
      if (type != Enums.eventNameOnServer.checkAlive) {
        Timber.i("<---------request $type")
      }

      socket.emit(type.rawValue, JsonUtil.toJsonObject(requestData), Ack{ args ->
        if (type != Enums.eventNameOnServer.checkAlive) {
          Timber.i("--------->request $type")
        }

        // Only a JSONObject as the first ack argument resolves the Single; an empty or other reply
        // fails it with "result is unknown".
        if (args.isNotEmpty()) {
          (args[0] as? JSONObject)?.let{ emitter.onSuccess(it) }
            ?: emitter.onError(java.lang.Error("result is unknown"))
        } else
          emitter.onError(java.lang.Error("result is unknown"))
      })

    }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
  }
}
