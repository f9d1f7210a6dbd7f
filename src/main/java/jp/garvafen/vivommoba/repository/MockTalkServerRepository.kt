/*
 * Returns the same kind of pair for any account and ccid. The pair holds a server entity filled by
 * its video mock and a point entity left at its defaults, wrapped in an already-completed Single.
 */
package jp.garvafen.vivommoba.repository

import io.reactivex.Single

import jp.garvafen.vivommoba.domain.entity.Ccid2ServerNewEntity
import jp.garvafen.vivommoba.domain.entity.PoNowEntity
import jp.garvafen.vivommoba.domain.valueObject.Account

import kotlin.Pair

import timber.log.Timber

object MockTalkServerRepository : TalkServerRepository {
    override fun get(account: Account, ccid: String): Single<Pair<Ccid2ServerNewEntity, PoNowEntity>> {
        Timber.d(".")
        val server = Ccid2ServerNewEntity()
        server.makeVideoMock()
        val point = PoNowEntity()

        return Single.just(Pair(server, point))
    }
}
