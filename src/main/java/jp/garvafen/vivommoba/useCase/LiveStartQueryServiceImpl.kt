/*
 * Builds the live start parameters in steps: it reads the account, fetches the reservation for the
 * room, then queries the live server using the reservation's API URL, application id and token.
 * The server call starts only after the reservation arrives. Its uriList feeds the message
 * parameter, and the other fields come from the reservation and the account.
 */
package jp.garvafen.vivommoba.useCase

import io.reactivex.Single

import jp.garvafen.vivommoba.repository.AccountRepository
import jp.garvafen.vivommoba.repository.LiveReservationRepository
import jp.garvafen.vivommoba.repository.LiveServerRepository

class LiveStartQueryServiceImpl(private val accountRepository: AccountRepository,
                                private val liveReservationRepository: LiveReservationRepository,
                                private val liveServerRepository: LiveServerRepository
                                ) : LiveStartQueryService {
    override fun get(progRoomId: String): Single<LiveStartQueryService.Dto> {
        // Read eagerly when get is called, before anything subscribes. It is shared by both
        // lookups and by the chat local id.
        val account = accountRepository.get()
        return liveReservationRepository.get(account, progRoomId).flatMap{ reservation ->
            liveServerRepository.get(reservation.licomApiUrl(), account, reservation.applicationId, reservation.token).map {
                LiveStartQueryService.Dto(
                    reservation.messageParameter(it.uriList),
                    reservation.peerConnectionClientParameter,
                    progRoomId,
                    reservation.status,
                    reservation.ws_endpoint,
                    account.getIdcode(true),
                    reservation.channel,
                    reservation.chatMaxSoundPerSec(),
                    reservation.chatMaxStampPerSec()
                )
            }
        }
    }
}
