/*
 * Builds Retrofit service proxies and keeps one lazily created API client per backend. Each
 * companion accessor returns its cached client when present. Otherwise it makes a new helper, an
 * OkHttpClient from provideHttpClient and a Retrofit proxy with RxJava2 and Gson support for that
 * client's ApiService interface, then stores and returns the client. All OkHttpClients share one
 * disk cache held in the companion, but each client gets its own OkHttpClient and so its own
 * connection pool.
 */
package jp.garvafen.vivommoba.infrastructure.api.shared

import android.content.Context

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.io.File

import jp.garvafen.vivommoba.MyApplication
import jp.garvafen.vivommoba.infrastructure.api.LicomApiClient
import jp.garvafen.vivommoba.infrastructure.api.LiveApiClient
import jp.garvafen.vivommoba.infrastructure.api.LoggerApiClient
import jp.garvafen.vivommoba.infrastructure.api.MainApiClient
import jp.garvafen.vivommoba.infrastructure.api.ManagementApiClient
import jp.garvafen.vivommoba.infrastructure.api.SipApiClient

import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class AppApiHelper {

    internal val CACHE_FILE_NAME = "okhttp.cache"
    /**
     * 4 * 1024 * 1024 = 4,194,304 bytes, the size the disk cache may reach before OkHttp evicts
     * entries.
     */
    internal val MAX_CACHE_SIZE = 4 * 1024 * 1024L
    internal val LOG_LEVEL = HttpLoggingInterceptor.Level.BODY

    /**
     * Date fields in responses must match this pattern, year first with a 24-hour clock; another
     * layout makes conversion fail, and that failure reaches the caller as an error after the
     * retries.
     */
    private fun createGson(): Gson {
        return GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss").create()
    }

    /**
     * Each call creates a new OkHttpClient. All of them share one Cache object, since OkHttp allows
     * only one live cache on a directory.
     */
    fun provideHttpClient(context: Context): OkHttpClient {
        // The first call fixes the cache location from that call's context; later calls reuse the
        // cache and ignore the context they are given.
        val cache = sharedCache ?: Cache(File(context.cacheDir, CACHE_FILE_NAME), MAX_CACHE_SIZE).also { sharedCache = it }
        // ロギング用インターセプターは生成のみで、クライアントには追加していない
        HttpLoggingInterceptor().level = LOG_LEVEL
        return OkHttpClient.Builder()
            .cache(cache)
            .build()
    }

    /**
     * Retrofit requires baseUrl to end with a slash, and the relative paths in each ApiService are
     * resolved against it.
     */
    fun <T> provideAppApiService(
        service: Class<T>,
        okHttpClient: OkHttpClient,
        baseUrl: String
    ): T {
        return Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(baseUrl)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(createGson()))
            .build()
            .create(service)
    }

    companion object {
        /**
         * Set on the first provideHttpClient call and never cleared in this class.
         */
        private var sharedCache: Cache? = null
        // 生成済みのクライアントを使い回す
        private var _managementApiClient: ManagementApiClient? = null
        /**
         * Returns the same instance on every later call, so the values ManagementApiClient reads
         * at construction are captured only once.
         */
        fun managementApiClient(): ManagementApiClient {
            _managementApiClient?.let {
                return it
            }
            // The helper holds nothing but constants, so a fresh one per accessor changes nothing;
            // the shared state lives in the companion.
            val helper = AppApiHelper()
            val apiService = helper.provideAppApiService(
                ManagementApiClient.ApiService::class.java,
                helper.provideHttpClient(MyApplication.instance),
                "https://service.example/api/api_for_app_talk.php/"
            )
            _managementApiClient = ManagementApiClient(apiService)
            return _managementApiClient!!
        }

        private var _mainApiClient: MainApiClient? = null
        fun mainApiClient(): MainApiClient {
            _mainApiClient?.let {
                return it
            }
            val helper = AppApiHelper()
            val apiService = helper.provideAppApiService(
                MainApiClient.ApiService::class.java,
                helper.provideHttpClient(MyApplication.instance),
                "https://livechat-api.service.example/api/api_sip/api_main2024.php/"
            )
            _mainApiClient = MainApiClient(apiService)
            return _mainApiClient!!
        }

        private var _sipApiClient: SipApiClient? = null
        fun sipApiClient(): SipApiClient {
            _sipApiClient?.let {
                return it
            }
            val helper = AppApiHelper()
            val apiService = helper.provideAppApiService(
                SipApiClient.ApiService::class.java,
                helper.provideHttpClient(MyApplication.instance),
                "https://sip.service.example/api/"
            )
            _sipApiClient = SipApiClient(apiService)
            return _sipApiClient!!
        }

        private var _liveApiClient: LiveApiClient? = null
        fun liveApiClient(): LiveApiClient {
            _liveApiClient?.let {
                return it
            }
            val helper = AppApiHelper()
            val apiService = helper.provideAppApiService(
                LiveApiClient.ApiService::class.java,
                helper.provideHttpClient(MyApplication.instance),
                "https://service.example/module/live_api.php/"
            )
            _liveApiClient = LiveApiClient(apiService)
            return _liveApiClient!!
        }

        private var _licomApiClient: LicomApiClient? = null
        /**
         * urlString is used only when the client is first built. Once the client is cached, later
         * calls return it whatever URL they pass, so a second call naming a different host still
         * reaches the first one.
         */
        fun licomApiClient(urlString: String): LicomApiClient {
            _licomApiClient?.let {
                return it
            }
            val helper = AppApiHelper()
            val apiService = helper.provideAppApiService(
                LicomApiClient.ApiService::class.java,
                helper.provideHttpClient(MyApplication.instance),
                urlString
            )
            _licomApiClient = LicomApiClient(apiService)
            return _licomApiClient!!
        }

        private var _loggerApiClient: LoggerApiClient? = null
        fun loggerApiClient(): LoggerApiClient {
            _loggerApiClient?.let {
                return it
            }
            val helper = AppApiHelper()
            val apiService = helper.provideAppApiService(
                LoggerApiClient.ApiService::class.java,
                helper.provideHttpClient(MyApplication.instance),
                "https://api.logger.example/sphone/api/sp_api.php/"
            )
            _loggerApiClient = LoggerApiClient(apiService)
            return _loggerApiClient!!
        }
    }
}
