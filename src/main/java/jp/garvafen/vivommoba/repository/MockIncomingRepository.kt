/*
 * Fakes incoming-call handling with fixed results. Waiting info comes from a video mock entity,
 * and accept and decline return default StateChangeEntity objects. exists succeeds until its
 * counter passes five.
 */
package jp.garvafen.vivommoba.repository

import io.reactivex.Single

import jp.garvafen.vivommoba.domain.entity.GetWaitingInfoEntity
import jp.garvafen.vivommoba.domain.entity.StateChangeEntity
import jp.garvafen.vivommoba.domain.valueObject.Account

import kotlin.Unit

import timber.log.Timber

object MockIncomingRepository : IncomingRepository {
    /**
     * Counts exists calls since the last reset. The object is a singleton, so the count carries
     * over between callers.
     */
    private var counter = 0

    override fun get(account: Account): Single<GetWaitingInfoEntity> {
        Timber.d(".")
        val entity = GetWaitingInfoEntity()
        entity.makeVideoMock()
        return Single.just(entity)
    }

    override fun exists(account: Account, ccid: String): Single<Unit> {
        Timber.d(".")
        Timber.i("counter is ${++counter}")
        // Calls one to five succeed. The sixth sees counter 6, resets it to 0 and emits an error,
        // so the next call starts again at one.
        if (counter > 5) {
            counter = 0
            return Single.error<Unit>(Error("incoming timeout"))
        } else {
            return Single.just(Unit)
        }
    }

    override fun setAccept(account: Account, ccid: String): Single<StateChangeEntity> {
        Timber.d(".")
        return Single.just(StateChangeEntity())
    }

    override fun setDecline(account: Account, ccid: String): Single<StateChangeEntity> {
        Timber.d(".")
        return Single.just(StateChangeEntity())
    }

}
