/*
 * Declares one lookup that takes an account and a room id and returns a RoomId2ServerEntity as a
 * Single.
 */
package jp.garvafen.vivommoba.repository

import io.reactivex.Single

import jp.garvafen.vivommoba.domain.entity.RoomId2ServerEntity
import jp.garvafen.vivommoba.domain.valueObject.Account

interface LiveReservationRepository {
    fun get(account: Account, progRoomId: String): Single<RoomId2ServerEntity>;
}
