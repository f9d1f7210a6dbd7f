/*
 * Asks a licom server for a video URI, passing the account, applicationId and token.
 */
package jp.garvafen.vivommoba.repository

import io.reactivex.Single
import jp.garvafen.vivommoba.domain.entity.LicomVideoUriEntity
import jp.garvafen.vivommoba.domain.valueObject.Account
import jp.garvafen.vivommoba.infrastructure.api.shared.AppApiHelper

object ApiLiveServerRepository : LiveServerRepository {

    override fun get(
        urlString: String,
        account: Account,
        applicationId: String,
        token: String
    ): Single<LicomVideoUriEntity> {
        // A new client is built from urlString on every call, so each request can go to a
        // different server.
        return AppApiHelper.licomApiClient(
            urlString
        ).licomVideoUri(account, applicationId, token)
    }
}
