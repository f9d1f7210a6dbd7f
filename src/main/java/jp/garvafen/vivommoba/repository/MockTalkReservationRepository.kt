/*
 * Fakes talk reservation. get logs and returns SIP info filled by the video mock, while set logs
 * and returns a default DmyRegSipInfoEntity. Neither method looks at its arguments, and both
 * results arrive as already-completed Singles.
 */
package jp.garvafen.vivommoba.repository

import io.reactivex.Single

import jp.garvafen.vivommoba.domain.entity.DmyRegSipInfoEntity
import jp.garvafen.vivommoba.domain.entity.GetSipInfoEntity
import jp.garvafen.vivommoba.domain.valueObject.Account

import timber.log.Timber

object MockTalkReservationRepository : TalkReservationRepository {
    override fun get(account: Account, ccid: String): Single<GetSipInfoEntity> {
        Timber.d(".")
        val entity = GetSipInfoEntity()
        entity.makeVideoMock()
        return Single.just(entity)
    }

    override fun set(account: Account, callNumber: String): Single<DmyRegSipInfoEntity> {
        Timber.d(".")
        return Single.just(DmyRegSipInfoEntity())
    }
}
