/*
 * Implements TalkingRepository with no I/O: each call ignores its arguments and returns a Single
 * that emits a canned entity. The search and admin-comment calls build an entity and call makeMock
 * on it. The end-of-call, DTMF and ping calls emit a freshly constructed entity left as built.
 * Because it is an object, every caller shares this one instance.
 */
package jp.garvafen.vivommoba.repository

import io.reactivex.Single
import jp.garvafen.vivommoba.domain.entity.AdminCommentEntity
import jp.garvafen.vivommoba.domain.entity.SearchTalkEntity
import jp.garvafen.vivommoba.domain.entity.SendDtmfEntity
import jp.garvafen.vivommoba.domain.entity.SendPingEntity
import jp.garvafen.vivommoba.domain.entity.UpdateBeforeDisconEntity
import jp.garvafen.vivommoba.domain.valueObject.Account
import timber.log.Timber

object MockTalkingRepository : TalkingRepository {

    override fun get(account: Account, ccid: String): Single<SearchTalkEntity> {

        Timber.d(".")

        // Single.just wraps an already-built value, so makeMock runs when get is called, not when
        // the Single is subscribed.
        return Single.just(SearchTalkEntity().apply {
            makeMock()
        })
    }

    override fun getAdminComment(account: Account, ccid: String): Single<AdminCommentEntity> {

        return Single.just(AdminCommentEntity().apply { makeMock() })
    }

    override fun setEnd(account: Account, ccid: String): Single<UpdateBeforeDisconEntity> {

        Timber.d(".")

        return Single.just(UpdateBeforeDisconEntity())
    }

    override fun set(exten: String, dtmf: String): Single<SendDtmfEntity> {

        Timber.d(".")

        return Single.just(SendDtmfEntity())
    }

    override fun set(exten: String): Single<SendPingEntity> {

        Timber.d(".")

        return Single.just(SendPingEntity())
    }
}
