/*
 * Fetches a video URI entity with a GET to videoUri; licomVideoUri builds the request through the
 * nested ApiService, wraps the Single in the inherited retry, then composes applyResultTransform.
 */
package jp.garvafen.vivommoba.infrastructure.api

import io.reactivex.Single
import jp.co.bravino.softphone.licom.LicomClient
import jp.garvafen.vivommoba.domain.entity.LicomVideoUriEntity
import jp.garvafen.vivommoba.domain.valueObject.Account
import jp.garvafen.vivommoba.infrastructure.api.shared.AppApiClient
import retrofit2.http.GET
import retrofit2.http.Query

class LicomApiClient(private val apiService: ApiService) : AppApiClient() {
    fun licomVideoUri(account: Account, applicationId: String, token: String): Single<LicomVideoUriEntity> {
        // The version query always carries LicomClient.VERSION_CODE and ignoreVersionCheck is
        // always 1; only applicationId and token come from the caller.
        return this.retry(this.apiService.licomVideoUri(applicationId, token, LicomClient.VERSION_CODE, 1)).compose(applyResultTransform())
    }

    interface ApiService {
        @GET("videoUri")
        fun licomVideoUri(@Query("applicationId") applicationId: String,
                          @Query("token") token: String,
                          @Query("version") version: Int,
                          @Query("ignoreVersionCheck") ignoreVersionCheck: Int): Single<LicomVideoUriEntity>
    }
}
