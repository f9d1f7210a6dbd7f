/*
 * Declares one call that fetches the version-check result as an RxJava Single.
 */
package jp.garvafen.vivommoba.repository

import io.reactivex.Single

import jp.garvafen.vivommoba.domain.entity.CheckVersionEntity

interface AppVersionRepository {
    fun get(): Single<CheckVersionEntity>
}
