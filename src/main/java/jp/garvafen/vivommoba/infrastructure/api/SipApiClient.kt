/*
 * Posts DTMF digits and pings for a SIP extension, each as a single-attempt form request.
 */
package jp.garvafen.vivommoba.infrastructure.api

import io.reactivex.Single

import jp.garvafen.vivommoba.domain.entity.SendDtmfEntity
import jp.garvafen.vivommoba.domain.entity.SendPingEntity
import jp.garvafen.vivommoba.infrastructure.api.shared.AppApiClient

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

class SipApiClient(private val apiService: ApiService) : AppApiClient() {

    /**
     * Each call names its form fields in the annotations, sending exten, plus dtmf for sendDtmf.
     */
    interface ApiService {
        @FormUrlEncoded
        @POST("sip_dtmf.php")
        fun sendDtmf(@Field("exten") exten: String, @Field("dtmf") dtmf: String): Single<SendDtmfEntity>

        @FormUrlEncoded
        @POST("sip_ping.php")
        fun sendPing(@Field("exten") exten: String): Single<SendPingEntity>
    }

    /**
     * A retryCount of 0 sends each request once and never retries it.
     */
    fun sendDtmf(exten: String, dtmf: String): Single<SendDtmfEntity> {
        // Neither method here applies applyResultTransform, so results are not checked or turned
        // into ApiError, and the caller picks the threads for subscription and delivery.
        return retry(apiService.sendDtmf(exten, dtmf), 0)
    }

    fun sendPing(exten: String): Single<SendPingEntity> {
        return retry(apiService.sendPing(exten), 0)
    }
}
