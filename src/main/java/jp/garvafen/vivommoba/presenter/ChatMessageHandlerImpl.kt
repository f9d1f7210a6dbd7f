/*
 * Opens a WebSocket to a fixed URL with OkHttp, optionally trusting a single CA certificate given
 * as text, and turns incoming text frames into chat entities through the ChatMessage collaborator.
 * Each open() creates a new serialized subject and socket, completing the previous stream and
 * closing the previous socket. The listener sends the start message on connect, emits parsed
 * entities, and ends the stream with an error when the current socket closes or fails. close()
 * completes the stream before sending the stop message and closing the socket. The two volatile
 * fields are shared between caller threads and OkHttp's socket threads.
 */
package jp.garvafen.vivommoba.presenter

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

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

import jp.garvafen.vivommoba.domain.entity.BaseChatEntity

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
 * メッセージの管理クラス.
 * 本クラスに対し, BaseChatEntity派生クラス毎の処理内容を知る必要はない.
 *
 * 指定されたURLに対し, WebSocketで接続する.
 * 独自のHTTP拡張ヘッダ付, SSLを利用できる.
 */
class ChatMessageHandlerImpl(private val url: String, private val sslCa: String?, private val webSocketProtocol: String, private val message: ChatMessage) : ChatMessageHandler
{
    /**
     * websocketの場合, WebSocketClientとなる.
     */
    @Volatile private var webSocketClient: WebSocket? = null
    // This is the current stream target. It is set to null after completion or an error, so later
    // socket callbacks emit nothing into an ended subject.
    // Serialized, because the socket's reader thread and the caller's thread both signal it.
    @Volatile private var subscriber: Subject<BaseChatEntity>? = null

    // If creating the socket throws, the subject is already terminated with that error. A
    // PublishSubject passes its terminal event to late subscribers, so the caller still receives
    // the error when it subscribes to the returned Observable.
    override fun open() : Observable<BaseChatEntity>
    {
        Timber.i(".")

        // 開始時にすでにサブスクライバがある場合, 一旦送りを終了する.
        subscriber?.onComplete()
        // The old socket stays open until the new one has been created and assigned, and is closed
        // only after that.
        val earlier = webSocketClient

        val subject = PublishSubject.create<BaseChatEntity>().toSerialized()
        subscriber = subject

        val builder = OkHttpClient.Builder()
        // header情報を独自に変更するinterceptorを登録.
        builder.addInterceptor(interceptor)

        // Without a CA string, or when building the context fails, OkHttp keeps its default TLS
        // trust; a bad CA is only logged and never reaches the stream.
        if (!sslCa.isNullOrEmpty()) {
            val keyStoreInfo = makeSSLContext(sslCa)
            val sslContext = keyStoreInfo?.first
            // Only the first trust manager is used, and only if it is an X509TrustManager, because
            // sslSocketFactory needs both the factory and a matching manager.
            val trustManager = keyStoreInfo?.second?.get(0) as? X509TrustManager
            if (sslContext == null || trustManager == null) {
                Timber.w("sslContext is null")
            }
            else
            {
                Timber.i("set sslContext")
                builder.sslSocketFactory(sslContext.socketFactory, trustManager)
            }
        }
        else
        {
            Timber.i("sslCa is empty")
        }

        val client = builder.build()

        Timber.d( "url is $url")
        try {
            webSocketClient = client.newWebSocket(Request.Builder().url(url).build(), webSocketObserver)
            // The executor stops accepting new tasks, while the connection already queued by
            // newWebSocket keeps running. Each open() builds its own client, so the next call is
            // unaffected.
            client.dispatcher.executorService.shutdown()
            // A socket left open by an earlier open() is closed once the new one has replaced it,
            // so it no longer feeds the new stream.
            earlier?.close(1000, null)
        } catch (e: Exception) {
            Timber.e("Websocket Error ${e.message}")
            subscriber?.onError(e)
            subscriber = null
        }

        // Observers receive entities on the Android main thread, whichever OkHttp thread emitted
        // them.
        return subject.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    // The subscriber is completed and cleared first, so the onClosing or onFailure callbacks
    // caused by this close find no subscriber and emit nothing. The stop message is queued before
    // the close frame with code 1000. With no socket, close() only completes the stream.
    override fun close()
    {
        Timber.i("<------------ close")
        // すでにサブスクライバがある場合, 一旦送りを終了する.
        subscriber?.onComplete()
        subscriber = null

        // stopメッセージを送る.
        val str = message.stopMessage()
        Timber.i( str )
        webSocketClient?.send(str)

        // サーバーとの切断.
        webSocketClient?.close(1000, null)
        webSocketClient = null

        Timber.i("------------> close")
    }

    /**
     * header情報を上書きする.
     * [Sec-WebSocket-Protocol]を設定することで, WebSocketのプロトコルを変更できる.
     */
    private val interceptor = object : Interceptor
    {
        // Adds the configured value to every request this client builds, including the WebSocket
        // upgrade request.
        override fun intercept(chain: Interceptor.Chain): Response {
            return chain.proceed(chain.request().newBuilder()
                    .addHeader("Sec-WebSocket-Protocol", webSocketProtocol)
                    .build())
        }
    }

    private val webSocketObserver = object : WebSocketListener()
    {
        // 接続済みのWebSocketを閉じる際のステータスコード.
        private val NORMAL_CLOSURE_STATUS = 1000

        override fun onOpen(webSocket: WebSocket, response: Response)
        {
            Timber.i(".")
            val str = message.startMessage()
            Timber.i( str )
            webSocket.send(str)
        }

        override fun onMessage(webSocket: WebSocket, text: String)
        {
            Timber.v(".")
            // Callbacks of a socket that open() has since replaced leave the new socket and its
            // stream alone.
            if (webSocketClient != null && webSocket != webSocketClient) return
            try
            {
                val result = message.onMessage(text)
                Timber.v( "result is $result" )

                // When the subscriber is null, after close() or a terminal event, the parsed
                // entity is dropped.
                subscriber?.onNext(result)
            }
            catch (e: Error)
            {
                Timber.w( e, "error $e" )
                // After onError the subject is terminated, so the field is cleared to keep later
                // frames from reaching it.
                subscriber?.onError(e)
                // エラーになったので止める.
                subscriber = null
            }
        }

        // Binary frames are logged as hex and never reach the stream.
        override fun onMessage(webSocket: WebSocket, bytes: ByteString)
        {
            Timber.d(bytes.hex())
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String)
        {
            Timber.i("code = $code, reason = $reason")
            // Answers the peer's close with code 1000 before the stale check, so even a replaced
            // socket completes its close handshake.
            webSocket.close(NORMAL_CLOSURE_STATUS, null)
            if (webSocketClient != null && webSocket != webSocketClient) return
            webSocketClient = null

            // A close started by the server on the current socket ends the stream with an error
            // carrying the server's reason text.
            subscriber?.onError(Error("socket closing by $reason"))
            subscriber = null
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?)
        {
            Timber.w("${t.localizedMessage}")
            // A failure on the current socket clears it and passes the Throwable to the stream. A
            // failure of a socket replaced by a later open() is only logged.
            if (webSocketClient != null && webSocket != webSocketClient) return
            webSocketClient = null

            subscriber?.onError(t)
            subscriber = null
        }
    }

    private fun trustedCertificatesInputStream(caString: String): InputStream {
        val buffer = Buffer()
        buffer.writeUtf8(caString)
        return buffer.inputStream()
    }

    /**
     * CAファイルをもとに, SSLContextを作成する.
     */
    private fun makeSSLContext(caString: String) : Pair<SSLContext, Array<TrustManager>>?
    {
        // The certificate text is parsed as X.509 and put into a fresh, empty key store under the
        // alias "ca". A default-algorithm trust manager factory is then initialized from that
        // store, so the TLS context trusts only that certificate. Every failing step logs and
        // returns null, which open() treats as keeping the default trust.
        val certificateFactory = try { CertificateFactory.getInstance("X.509") }
        catch (e: CertificateException) { Timber.w(e); return null }
        if (certificateFactory == null) {
            return null
        }

        val inputStream = trustedCertificatesInputStream(caString)

        var certificate: Certificate? = null
        try
        {
            certificate = certificateFactory.generateCertificate(inputStream)
        }
        catch (e: CertificateException)
        {
            Timber.w(e)
            return null
        }
        finally
        {
            try
            {
                inputStream.close()
            } catch (e: IOException)
            {
                Timber.w(e)
                return null
            }
        }

        val keystoreType = KeyStore.getDefaultType()
        val keyStore = try { KeyStore.getInstance(keystoreType) }
        catch (e: KeyStoreException) { Timber.w(e); return null }
        if (keyStore == null) {
            return null
        }

        try
        {
            // Loading with a null stream and a null password creates an empty store to hold the
            // single entry.
            keyStore.load(null, null)
        } catch (e: CertificateException)
        {
            Timber.w(e)
            return null
        } catch (e: IOException)
        {
            Timber.w(e)
            return null
        } catch (e: NoSuchAlgorithmException)
        {
            Timber.w(e)
            return null
        }

        try
        {
            keyStore.setCertificateEntry("ca", certificate)
        } catch (e: KeyStoreException)
        {
            Timber.w(e)
            return null
        }

        val trustManagerFactoryAlgorithm = TrustManagerFactory.getDefaultAlgorithm()
        val trustManagerFactory = try { TrustManagerFactory.getInstance(trustManagerFactoryAlgorithm) }
        catch (e: NoSuchAlgorithmException) { Timber.w(e); return null }
        if (trustManagerFactory == null) {
            return null
        }

        try
        {
            trustManagerFactory.init(keyStore)
        } catch (e: KeyStoreException)
        {
            Timber.w(e)
            return null
        }

        val sslContext = try { SSLContext.getInstance("TLS") }
        catch (e: NoSuchAlgorithmException) { Timber.w(e); return null }
        if (sslContext == null) {
            return null
        }

        try
        {
            sslContext.init(null, trustManagerFactory.trustManagers, null)
        } catch (e: KeyManagementException)
        {
            Timber.w(e)
            return null
        }

        // The same trust manager array goes into both the context and the pair, so open() can hand
        // OkHttp a manager that matches the socket factory.
        return Pair(sslContext, trustManagerFactory.trustManagers)
    }
}
