/*
 * Runs the signaling channel over an OkHttp WebSocket: text frames are parsed by the injected
 * SignalingMessage and pushed as events into an RxJava PublishSubject, and outgoing frames are
 * built by the same object. open() must come first; it builds a new client, optionally trusting
 * only a given CA certificate, and replaces any earlier subject and socket. subscriber and
 * webSocketClient are shared between caller threads and OkHttp callback threads, and callbacks
 * from replaced sockets are ignored. close() clears the stream before closing the socket, so a
 * deliberate close emits no SocketClosed.
 */
package jp.co.bravino.softphone.apprtc

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject

import java.io.IOException
import java.io.InputStream
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory

import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import okio.Buffer
import okio.ByteString

import timber.log.Timber

/**
 * sslCa holds certificate text; when it is null or empty, the platform's default trust is used.
 */
class SignalingMessageHandlerImpl(private val url: String, private val sslCa: String?, private val webSocketProtocol: String, private val message: SignalingMessage): SignalingMessageHandler {
    /**
     * Null before open(), after close() and after an Error is emitted; every emit goes through ?.,
     * so in those states events are dropped.
     */
    private var subscriber: PublishSubject<SignalingMessageHandler.Message>? = null
    /**
     * Socket of the latest open(), null once closed or failed; the send methods skip while it is
     * null.
     */
    private var webSocketClient: WebSocket? = null
    /**
     * Adds the subprotocol header to every request of the clients built in open(), including the
     * WebSocket upgrade request.
     */
    private val interceptor: Interceptor = object: Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val newRequest = request.newBuilder()
                    .addHeader("Sec-WebSocket-Protocol", webSocketProtocol)
                    .build()
            return chain.proceed(newRequest)
        }
    }

    private val webSocketObserver = object: WebSocketListener(){
        private val NORMAL_CLOSURE_STATUS = 1000

        override fun onOpen(webSocket: WebSocket, response: Response) {
            Timber.i(".")
            val msg = message.startMessage()
            Timber.i(msg)
            webSocket.send(msg)
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            Timber.i("code = $code, reason = $reason")
            // A socket that open() has replaced reaches neither the new socket nor the new subject.
            if (webSocketClient != null && webSocket != webSocketClient) return
            // Answers the peer's close frame with status 1000 to finish the handshake, then
            // reports SocketClosed with the peer's reason; the subject is not completed, so the
            // subscriber decides what follows.
            webSocket.close(NORMAL_CLOSURE_STATUS, null)
            webSocketClient = null
            subscriber?.onNext(SignalingMessageHandler.Message(SignalingMessageHandler.EventCode.SocketClosed, reason))
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            Timber.w("${t.localizedMessage}")
            if (webSocketClient != null && webSocket != webSocketClient) return
            // A failed socket is cleared without a close call, and the stream gets SocketClosed
            // with the error text, or an empty string when the throwable has no message.
            webSocketClient = null
            subscriber?.onNext(SignalingMessageHandler.Message(SignalingMessageHandler.EventCode.SocketClosed, t.localizedMessage?: ""))
        }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            Timber.d(bytes.hex())
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            Timber.d(".")
            if (webSocketClient != null && webSocket != webSocketClient) return
            // For example, a result of type Offer with message m is emitted as
            // Message(EventCode.Offer, m).
            val result = message.onMessage(text)
            Timber.d("result is $result")
            when(result.type){
                SignalingMessage.MessageType.Start,
                SignalingMessage.MessageType.Stop,
                SignalingMessage.MessageType.Offer,
                SignalingMessage.MessageType.Answer,
                SignalingMessage.MessageType.Ok,
                SignalingMessage.MessageType.Option -> {
                    subscriber?.onNext(SignalingMessageHandler.Message(result.type.convert(), result.message))
                }
                SignalingMessage.MessageType.Skip -> {
                    Timber.d("何もしない")
                }
                SignalingMessage.MessageType.Error -> {
                    // A parse error terminates the stream with the result's end code; the socket
                    // stays open, but later events reach nobody until open() runs again.
                    subscriber?.onError(SignalingMessageHandler.Error(null, result.code, result.message))
                    subscriber = null
                }
            }
        }
    }

    /**
     * Calling it again restarts the session: the old subject completes, and the old socket is
     * closed after the new one is stored.
     */
    override fun open(): Observable<SignalingMessageHandler.Message> {
        Timber.i (".")
        // 既にオブザーバが生成されている場合は、完了通知を出す
        if (subscriber != null) {
            subscriber!!.onComplete()
        }

        // Observerを生成
        val subject: PublishSubject<SignalingMessageHandler.Message> = PublishSubject.create()
        subscriber = subject

        // 証明書
        val sslContext: Pair<SSLContext, Array<TrustManager>>?
        val trustManager: X509TrustManager?

        val okClientBuilder: OkHttpClient.Builder = OkHttpClient.Builder()

        // Interceptorを登録
        okClientBuilder.addInterceptor(interceptor)

        // 信頼サーバの設定
        if (sslCa.isNullOrEmpty().not()) {
            // 自己証明する場合、SSLContextを取得
            sslContext = makeSSLContext(sslCa!!)
            trustManager = sslContext?.second?.get(0) as? X509TrustManager

            // sslSocketFactory needs both the context and an X509 trust manager; when
            // makeSSLContext failed, the client keeps the platform's default certificate checks.
            if (sslContext?.first != null && trustManager != null) {
                Timber.i("set sslContext")
                okClientBuilder.sslSocketFactory(sslContext.first.socketFactory, trustManager)
            } else {
                Timber.w("sslContext is null")
            }
        } else {
            Timber.i("sslCa is empty")
        }
        val okHttpClient = okClientBuilder.build()

        Timber.d ("url is ${this.url}")
        try {
            val earlier = webSocketClient
            // newWebSocket returns at once and connects in the background, reporting through
            // onOpen or onFailure; this try catches setup errors such as a malformed url.
            val webSocket = okHttpClient.newWebSocket(Request.Builder().url(this.url).build(), webSocketObserver)
            webSocketClient = webSocket
            // A socket from an earlier open() is closed once the new one has replaced it, so its
            // callbacks no longer reach the new socket or subject.
            earlier?.close(1000, null)
            // Each open() has its own client, so its executor is shut down here; shutdown lets
            // already submitted tasks finish but refuses new ones.
            okHttpClient.dispatcher.executorService.shutdown()
        } catch (e: Exception) {
            Timber.e("Websocket Error ${e.message}")
            // A PublishSubject replays its terminal event to late subscribers, so the caller still
            // gets this Error after subscribing to the returned stream.
            subscriber?.onError(SignalingMessageHandler.Error(e, Enums.EndCode.MessageSocketFailure, e.message))
            subscriber = null
        }

        // Events are observed on the Android main thread; values emitted before the caller
        // subscribes are not replayed.
        return subject.observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Completing and clearing the stream first means the closing callbacks that follow find
     * subscriber null; the stop frame is queued before the close frame.
     */
    override fun close() {
        Timber.i("<------------ close")
        subscriber?.onComplete()
        subscriber = null
        // stopメッセージを送信
        val msg = message.stopMessage()
        Timber.i(msg)
        webSocketClient?.send(msg)

        // ソケットをクローズ
        webSocketClient?.close(1000, null)
        webSocketClient = null
        Timber.i("------------> close")
    }

    override fun sendOffer(sdp: String) {
        // offerメッセージを送信
        val msg = message.offerMessage(sdp)
        Timber.i(msg)
        webSocketClient?.send(msg)
    }

    /**
     * This and the following senders return without sending when message builds null; with no
     * socket, sends are skipped and nothing is reported to the caller.
     */
    override fun sendAnswer(sdp: String) {
        // answerメッセージを送信
        val msg = message.answerMessage(sdp)?: return
        Timber.i(msg)
        webSocketClient?.send(msg)
    }

    override fun sendDecline() {
        // declineメッセージを送信
        val msg = message.declineMessage()?: return
        Timber.i(msg)
        webSocketClient?.send(msg)
    }

    override fun sendAck() {
        // ackメッセージを送信
        val msg = message.ackMessage()?: return
        Timber.i(msg)
        webSocketClient?.send(msg)
    }

    override fun sendChangePeerQuality(bandwidth: Int) {
        // changePeerQualityメッセージを送信
        val msg = message.changePeerQualityMessage(bandwidth)?: return
        Timber.i(msg)
        webSocketClient?.send(msg)
    }

    /**
     * Input stream on the raw x509 certificate string.
     *
     * @param caString The contents of the certificate.
     */
    private fun trustedCertificatesInputStream(caString: String): InputStream{
        // The certificate text is written as UTF-8 into an in-memory buffer that is read back as a
        // stream.
        val buffer = Buffer()
        buffer.writeUtf8(caString)
        return buffer.inputStream()
    }

    /**
     * Creates an SSLContext that will validate certificates against the certificate
     * in the given string, which should contain a PEM-encoded certificate.
     */
    private fun makeSSLContext(caString: String): Pair<SSLContext, Array<TrustManager>>?{
        var certificateFactory: CertificateFactory? = null
        try {
            certificateFactory = CertificateFactory.getInstance("X.509")
        } catch (e: CertificateException) {
            Timber.w(e)
            return null
        }

        if (certificateFactory == null) {
            return null
        }

        val certStream = trustedCertificatesInputStream(caString)
        var itsCA: Certificate? = null
        try {
            // Only one certificate is read; if the string holds several, the others are ignored.
            itsCA = certificateFactory.generateCertificate(certStream)
        } catch (e: CertificateException) {
            Timber.w(e)
            return null
        } finally {
            try {
                certStream.close()
            } catch (e: IOException) {
                Timber.w(e)
                return null
            }
        }

        var keyStore: KeyStore? = null
        try {
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
        } catch (e: KeyStoreException) {
            Timber.w(e)
            return null
        }

        if (keyStore == null) {
            return null
        }

        try {
            keyStore.load(null, null)
        } catch (e: CertificateException) {
            Timber.w(e)
            return null
        } catch (e: IOException) {
            Timber.w(e)
            return null
        } catch (e: NoSuchAlgorithmException) {
            Timber.w(e)
            return null
        }

        try {
            keyStore.setCertificateEntry("ca", itsCA)
        } catch (e: KeyStoreException) {
            Timber.w(e)
            return null
        }

        var trustManagerFactory: TrustManagerFactory? = null
        try {
            trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        } catch (e: NoSuchAlgorithmException) {
            Timber.w(e)
            return null
        }

        if (trustManagerFactory == null) {
            return null
        }

        try {
            // The store was loaded empty, so trust managers built from it accept only chains that
            // lead to the given CA, not the system's default CAs.
            trustManagerFactory.init(keyStore)
        } catch (e: KeyStoreException) {
            Timber.w(e)
            return null
        }

        var sslContext: SSLContext? = null
        try {
            sslContext = SSLContext.getInstance("TLS")
        } catch (e: NoSuchAlgorithmException) {
            Timber.w(e)
            return null
        }

        if (sslContext == null) {
            return null
        }

        try {
            // No key managers are given, so no client certificate is offered; a null SecureRandom
            // uses the default.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null)
        } catch (e: KeyManagementException) {
            Timber.w(e)
            return null
        }

        // The trust managers are returned too, since OkHttp's sslSocketFactory also needs the
        // X509TrustManager.
        return Pair(sslContext, trustManagerFactory.trustManagers)
    }
}
