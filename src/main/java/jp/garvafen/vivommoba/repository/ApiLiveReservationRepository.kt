/*
 * Looks up the server for a progRoomId by returning the live API's roomId2Server result for the
 * account, using a client created once when the object is first used.
 */
package jp.garvafen.vivommoba.repository

import io.reactivex.Single
import jp.garvafen.vivommoba.domain.entity.RoomId2ServerEntity
import jp.garvafen.vivommoba.domain.valueObject.Account
import jp.garvafen.vivommoba.infrastructure.api.shared.AppApiHelper

object ApiLiveReservationRepository : LiveReservationRepository {
    private val liveApiClient = AppApiHelper.liveApiClient()

    override fun get(account: Account, progRoomId: String): Single<RoomId2ServerEntity> {
        return liveApiClient.roomId2Server(account, progRoomId)
    }
}
