/*
 * Sends talk-reservation calls to the main API: it reads SIP info for a ccid and registers SIP
 * info for a call number.
 */
package jp.garvafen.vivommoba.repository

import io.reactivex.Single
import jp.garvafen.vivommoba.domain.entity.DmyRegSipInfoEntity
import jp.garvafen.vivommoba.domain.entity.GetSipInfoEntity
import jp.garvafen.vivommoba.domain.valueObject.Account
import jp.garvafen.vivommoba.infrastructure.api.shared.AppApiHelper

object ApiTalkReservationRepository : TalkReservationRepository {
    private val mainApiClient = AppApiHelper.mainApiClient()

    override fun get(account: Account, ccid: String): Single<GetSipInfoEntity> {
        return mainApiClient.getSipInfo(account, ccid)
    }

    /**
     * Keyed by callNumber, unlike get, which is keyed by ccid.
     */
    override fun set(account: Account, callNumber: String): Single<DmyRegSipInfoEntity> {
        return mainApiClient.dmyRegSipInfo(account, callNumber)
    }
}
