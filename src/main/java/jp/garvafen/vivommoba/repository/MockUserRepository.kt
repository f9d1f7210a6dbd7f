/*
 * Stands in for UserRepository: get ignores account and peerIdcode and emits, via Single.just, a
 * CharaViewEntity on which makeMock has run.
 */
package jp.garvafen.vivommoba.repository

import io.reactivex.Single
import jp.garvafen.vivommoba.domain.entity.CharaViewEntity
import jp.garvafen.vivommoba.domain.valueObject.Account
import timber.log.Timber

object MockUserRepository : UserRepository {

    override fun get(account: Account, peerIdcode: String): Single<CharaViewEntity> {

        Timber.d(".")

        return Single.just(CharaViewEntity().apply {
            makeMock()
        })
    }
}
