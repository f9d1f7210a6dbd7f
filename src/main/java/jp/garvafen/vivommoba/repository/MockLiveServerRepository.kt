/*
 * Ignores the URL, account, application id and token, and returns a LicomVideoUriEntity filled by
 * makeMock in an already-completed Single.
 */
package jp.garvafen.vivommoba.repository

import io.reactivex.Single

import jp.garvafen.vivommoba.domain.entity.LicomVideoUriEntity
import jp.garvafen.vivommoba.domain.valueObject.Account

object MockLiveServerRepository : LiveServerRepository {
    override fun get(urlString: String, account: Account, applicationId: String, token: String): Single<LicomVideoUriEntity> {
        val entity = LicomVideoUriEntity()
        entity.makeMock()
        return Single.just(entity)
    }
}
