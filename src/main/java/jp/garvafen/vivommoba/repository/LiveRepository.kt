/*
 * Declares the calls made against a live room. Each call is keyed by an account and a room id.
 * They cover switching on-air state, ending the room, posting comments, removing a user and
 * reading back an admin comment or the viewer history. All seven return an RxJava Single, and the
 * calls that change state yield only a BaseEntity.
 */
package jp.garvafen.vivommoba.repository

import io.reactivex.Single

import jp.garvafen.vivommoba.domain.entity.AdminCommentEntity
import jp.garvafen.vivommoba.domain.entity.BaseEntity
import jp.garvafen.vivommoba.domain.entity.LiveViewerHistoryEntity
import jp.garvafen.vivommoba.domain.valueObject.Account

interface LiveRepository {
    fun setOnAir(account: Account, progRoomId: String, isOnAir: Boolean): Single<BaseEntity>;
    fun setEnd(account: Account, progRoomId: String): Single<BaseEntity>;
    fun getAdminComment(account: Account, progRoomId: String, commentId: Int): Single<AdminCommentEntity>;
    fun setComment(account: Account, progRoomId: String, comment: String): Single<BaseEntity>;
    fun setAppealComment(account: Account, progRoomId: String, comment: String): Single<BaseEntity>;
    fun kickOutUser(account: Account, progRoomId: String, targetUserId: String): Single<BaseEntity>;
    fun getViewerHistory(account: Account, progRoomId: String): Single<LiveViewerHistoryEntity>;
}
