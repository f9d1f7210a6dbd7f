/*
 * Returns an already-completed Single holding a CheckRejectEntity filled by makeMock, without any
 * network call.
 */
package jp.garvafen.vivommoba.repository

import io.reactivex.Single

import jp.garvafen.vivommoba.domain.entity.CheckRejectEntity

object MockAppRejectRepository: AppRejectRepository {
    override fun get(): Single<CheckRejectEntity> {
        val entity = CheckRejectEntity()
        entity.makeMock()
        return Single.just(entity)
    }
}
