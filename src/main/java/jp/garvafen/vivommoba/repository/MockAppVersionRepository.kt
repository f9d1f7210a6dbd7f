/*
 * Returns an already-completed Single holding a CheckVersionEntity filled by makeMock, without any
 * network call.
 */
package jp.garvafen.vivommoba.repository

import io.reactivex.Single

import jp.garvafen.vivommoba.domain.entity.CheckVersionEntity

object MockAppVersionRepository: AppVersionRepository {
    override fun get(): Single<CheckVersionEntity> {
        val entity = CheckVersionEntity()
        entity.makeMock()
        return Single.just(entity)
    }
}
