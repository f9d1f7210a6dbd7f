/*
 * Returns a RoomId2ServerEntity filled by makeMock in an already-completed Single, whatever
 * account and room id are passed.
 */
package jp.garvafen.vivommoba.repository

import io.reactivex.Single

import jp.garvafen.vivommoba.domain.entity.RoomId2ServerEntity
import jp.garvafen.vivommoba.domain.valueObject.Account

object MockLiveReservationRepository : LiveReservationRepository {
    override fun get(account: Account, progRoomId: String): Single<RoomId2ServerEntity> {
        val entity = RoomId2ServerEntity()
        entity.makeMock()
        return Single.just(entity)
    }
}
