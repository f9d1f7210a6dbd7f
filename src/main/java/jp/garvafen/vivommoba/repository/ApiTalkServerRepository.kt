/*
 * Finds the talk server for a ccid and fetches the account's point data, then returns both as one
 * pair.
 */
package jp.garvafen.vivommoba.repository

import io.reactivex.Single
import jp.garvafen.vivommoba.domain.entity.Ccid2ServerNewEntity
import jp.garvafen.vivommoba.domain.entity.PoNowEntity
import jp.garvafen.vivommoba.domain.valueObject.Account
import jp.garvafen.vivommoba.infrastructure.api.shared.AppApiHelper

object ApiTalkServerRepository : TalkServerRepository {
    private val managementApiClient = AppApiHelper.managementApiClient()
    private val mainApiClient = AppApiHelper.mainApiClient()

    override fun get(account: Account, ccid: String): Single<Pair<Ccid2ServerNewEntity, PoNowEntity>> {
        // The calls run one after another: point is requested only after ccid2Server succeeds, and
        // an error from either call fails the whole Single without producing a pair.
        return mainApiClient.ccid2Server(
            account, ccid
        ).flatMap { server ->
            managementApiClient.point(account).map { point ->
                return@map Pair(server, point)
            }
        }
    }
}
