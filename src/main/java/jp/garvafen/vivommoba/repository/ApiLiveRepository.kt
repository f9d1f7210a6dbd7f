/*
 * Sends live-room actions for an account and progRoomId: appeal and normal comments, on-air state,
 * ending the room, kicking out a user and reading viewer history. These go through the live API
 * client. Admin comments are read through the management client instead. Each method returns its
 * client's Single without changing it. Both clients are created once, when the object is first
 * used.
 */
package jp.garvafen.vivommoba.repository

import io.reactivex.Single
import jp.garvafen.vivommoba.domain.entity.AdminCommentEntity
import jp.garvafen.vivommoba.domain.entity.BaseEntity
import jp.garvafen.vivommoba.domain.entity.LiveViewerHistoryEntity
import jp.garvafen.vivommoba.domain.valueObject.Account
import jp.garvafen.vivommoba.infrastructure.api.LiveApiClient
import jp.garvafen.vivommoba.infrastructure.api.ManagementApiClient
import jp.garvafen.vivommoba.infrastructure.api.shared.AppApiHelper
import timber.log.Timber

object ApiLiveRepository : LiveRepository {
    private val managementApiClient: ManagementApiClient = AppApiHelper.managementApiClient()
    private val liveApiClient: LiveApiClient = AppApiHelper.liveApiClient()

    /**
     * Separate from setComment: it calls sendAppealComment, not sendLiveComment, with the same
     * arguments.
     */
    override fun setAppealComment(
        account: Account,
        progRoomId: String,
        comment: String
    ): Single<BaseEntity> {
        Timber.d(".")
        return liveApiClient.sendAppealComment(account, progRoomId, comment)
    }

    override fun setComment(account: Account, progRoomId: String, comment: String): Single<BaseEntity> {
        Timber.d(".")
        return liveApiClient.sendLiveComment(account, progRoomId, comment)
    }

    override fun setOnAir(account: Account, progRoomId: String, isOnAir: Boolean): Single<BaseEntity> {
        Timber.d(".")
        return liveApiClient.sendLiveOnAir(account, progRoomId, isOnAir)
    }

    override fun setEnd(account: Account, progRoomId: String): Single<BaseEntity> {
        Timber.d(".")
        return liveApiClient.sendLiveEnd(account, progRoomId)
    }

    /**
     * The only method here that uses the management client; it always passes true along with
     * commentId.
     */
    override fun getAdminComment(
        account: Account,
        progRoomId: String,
        commentId: Int
    ): Single<AdminCommentEntity> {
        return managementApiClient.adminComment(account, progRoomId, true, commentId)
    }

    override fun kickOutUser(account: Account, progRoomId: String, targetUserId: String): Single<BaseEntity> {
        Timber.d(".")
        return liveApiClient.kickOutUser(account, progRoomId, targetUserId)
    }

    override fun getViewerHistory(account: Account, progRoomId: String): Single<LiveViewerHistoryEntity> {
        Timber.d(".")
        return liveApiClient.getViewerHistory(account, progRoomId)
    }
}
