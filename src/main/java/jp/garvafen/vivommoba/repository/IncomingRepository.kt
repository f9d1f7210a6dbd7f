/*
 * Declares the calls that handle an incoming call. They fetch waiting info for an account, check
 * whether a given ccid still exists, and accept or decline it. Each result arrives as an RxJava
 * Single.
 */
package jp.garvafen.vivommoba.repository

import io.reactivex.Single

import jp.garvafen.vivommoba.domain.entity.GetWaitingInfoEntity
import jp.garvafen.vivommoba.domain.entity.StateChangeEntity
import jp.garvafen.vivommoba.domain.valueObject.Account

import kotlin.Unit

interface IncomingRepository {
    fun get(account: Account): Single<GetWaitingInfoEntity>;
    fun exists(account: Account, ccid: String): Single<Unit>;
    fun setAccept(account: Account, ccid: String): Single<StateChangeEntity>;
    fun setDecline(account: Account, ccid: String): Single<StateChangeEntity>;
}
