/*
 * Declares one call that fetches the reject-check result as an RxJava Single.
 */
package jp.garvafen.vivommoba.repository

import io.reactivex.Single

import jp.garvafen.vivommoba.domain.entity.CheckRejectEntity

interface AppRejectRepository {
    fun get(): Single<CheckRejectEntity>
}
