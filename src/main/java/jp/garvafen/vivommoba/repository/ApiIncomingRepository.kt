/*
 * Sends the main API calls for an incoming talk named by a ccid: it fetches the waiting info,
 * checks that the info belongs to that ccid, and reports Accept or Decline through stateChange.
 */
package jp.garvafen.vivommoba.repository

import io.reactivex.Single
import jp.garvafen.vivommoba.domain.entity.GetWaitingInfoEntity
import jp.garvafen.vivommoba.domain.entity.StateChangeEntity
import jp.garvafen.vivommoba.domain.valueObject.Account
import jp.garvafen.vivommoba.infrastructure.api.shared.AppApiHelper

object ApiIncomingRepository : IncomingRepository {
    private val mainApiClient = AppApiHelper.mainApiClient()

    override fun get(account: Account): Single<GetWaitingInfoEntity> {
        return mainApiClient.getWaitingInfo(account)
    }

    /**
     * Emits Unit only when the waiting info's cti_com_id equals ccid. For example, a server value
     * "12" with ccid "13" gives an error Single carrying an Error whose message names both values.
     * An error from the fetch itself passes through flatMap unchanged.
     */
    override fun exists(account: Account, ccid: String): Single<Unit> {
        return mainApiClient.getWaitingInfo(account).flatMap { waitingInfo ->
            if (waitingInfo.cti_com_id != ccid) {
                Single.error<Unit>(Error("ccid(${waitingInfo.cti_com_id}) is not $ccid"))
            } else {
                Single.just(Unit)
            }
        }
    }

    override fun setAccept(account: Account, ccid: String): Single<StateChangeEntity> {
        return mainApiClient.stateChange(account, ccid, StateChangeEntity.TalkState.Accept)
    }

    override fun setDecline(account: Account, ccid: String): Single<StateChangeEntity> {
        return mainApiClient.stateChange(account, ccid, StateChangeEntity.TalkState.Decline)
    }
}
