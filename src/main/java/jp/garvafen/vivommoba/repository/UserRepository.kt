/*
 * Contract: for an Account and peerIdcode, emit a CharaViewEntity.
 */
package jp.garvafen.vivommoba.repository

import io.reactivex.Single
import jp.garvafen.vivommoba.domain.entity.CharaViewEntity
import jp.garvafen.vivommoba.domain.valueObject.Account

interface UserRepository {

    fun get(account: Account, peerIdcode: String): Single<CharaViewEntity>
}
