/*
 * Contract with one call: for an Account and ccid, emit a Pair holding a Ccid2ServerNewEntity and
 * a PoNowEntity together.
 */
package jp.garvafen.vivommoba.repository

import io.reactivex.Single
import jp.garvafen.vivommoba.domain.entity.Ccid2ServerNewEntity
import jp.garvafen.vivommoba.domain.entity.PoNowEntity
import jp.garvafen.vivommoba.domain.valueObject.Account
import kotlin.Pair

interface TalkServerRepository {

    fun get(account: Account, ccid: String): Single<Pair<Ccid2ServerNewEntity, PoNowEntity>>
}
