/*
 * Contract for call-related operations, each returning a Single: a search, an admin comment and an
 * end-of-call update keyed by Account and ccid, plus DTMF and ping sends keyed by exten.
 */
package jp.garvafen.vivommoba.repository

import io.reactivex.Single
import jp.garvafen.vivommoba.domain.entity.AdminCommentEntity
import jp.garvafen.vivommoba.domain.entity.SearchTalkEntity
import jp.garvafen.vivommoba.domain.entity.SendDtmfEntity
import jp.garvafen.vivommoba.domain.entity.SendPingEntity
import jp.garvafen.vivommoba.domain.entity.UpdateBeforeDisconEntity
import jp.garvafen.vivommoba.domain.valueObject.Account

interface TalkingRepository {

    fun get(account: Account, ccid: String): Single<SearchTalkEntity>

    fun getAdminComment(account: Account, ccid: String): Single<AdminCommentEntity>

    fun setEnd(account: Account, ccid: String): Single<UpdateBeforeDisconEntity>

    /**
     * The two set overloads differ only in arity: passing exten and dtmf selects the DTMF send,
     * while exten alone selects the ping.
     */
    fun set(exten: String, dtmf: String): Single<SendDtmfEntity>

    fun set(exten: String): Single<SendPingEntity>
}
