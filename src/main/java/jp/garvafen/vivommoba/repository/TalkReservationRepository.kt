/*
 * Contract for two single-emission calls taking an Account: get looks up by ccid for a
 * GetSipInfoEntity, and set takes a callNumber for a DmyRegSipInfoEntity.
 */
package jp.garvafen.vivommoba.repository

import io.reactivex.Single
import jp.garvafen.vivommoba.domain.entity.DmyRegSipInfoEntity
import jp.garvafen.vivommoba.domain.entity.GetSipInfoEntity
import jp.garvafen.vivommoba.domain.valueObject.Account

interface TalkReservationRepository {

    fun get(account: Account, ccid: String): Single<GetSipInfoEntity>

    fun set(account: Account, callNumber: String): Single<DmyRegSipInfoEntity>
}
