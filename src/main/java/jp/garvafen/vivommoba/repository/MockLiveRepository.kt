/*
 * Fakes every live room call with an already-completed Single and no network access. The calls
 * that change state log a debug line and return a fresh BaseEntity, ignoring all arguments. Viewer
 * history is a default LiveViewerHistoryEntity. Only the admin comment lookup fills its entity
 * through makeMock.
 */
package jp.garvafen.vivommoba.repository

import io.reactivex.Single

import jp.garvafen.vivommoba.domain.entity.AdminCommentEntity
import jp.garvafen.vivommoba.domain.entity.BaseEntity
import jp.garvafen.vivommoba.domain.entity.LiveViewerHistoryEntity
import jp.garvafen.vivommoba.domain.valueObject.Account

import timber.log.Timber

object MockLiveRepository : LiveRepository {
    override fun setOnAir(account: Account, progRoomId: String, isOnAir: Boolean): Single<BaseEntity> {
        Timber.d(".")
        return Single.just(BaseEntity())
    }

    override fun setEnd(account: Account, progRoomId: String): Single<BaseEntity> {
        Timber.d(".")
        return Single.just(BaseEntity())
    }

    /**
     * Unlike the other methods, this one logs nothing, and commentId has no effect on the result.
     */
    override fun getAdminComment(account: Account, progRoomId: String, commentId: Int): Single<AdminCommentEntity> {
        val entity = AdminCommentEntity()
        entity.makeMock()
        return Single.just(entity)
    }

    override fun setComment(account: Account, progRoomId: String, comment: String): Single<BaseEntity> {
        Timber.d(".")
        return Single.just(BaseEntity())
    }

    override fun setAppealComment(account: Account, progRoomId: String, comment: String): Single<BaseEntity> {
        Timber.d(".")
        return Single.just(BaseEntity())
    }

    override fun kickOutUser(account: Account, progRoomId: String, targetUserId: String): Single<BaseEntity> {
        Timber.d(".")
        return Single.just(BaseEntity())
    }

    /**
     * Returned without makeMock, so it carries only the entity's default values.
     */
    override fun getViewerHistory(account: Account, progRoomId: String): Single<LiveViewerHistoryEntity> {
        Timber.d(".")
        return Single.just(LiveViewerHistoryEntity())
    }
}
