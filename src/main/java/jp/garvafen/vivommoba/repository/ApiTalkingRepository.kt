/*
 * Serves talk data by passing each call straight to one of three API clients and returning that
 * client's Single unchanged, with no caching, mapping or error handling here. Talk lookup and the
 * pre-disconnect update go through the main client. The admin comment comes from the management
 * client, and DTMF and ping go through the SIP client.
 */
package jp.garvafen.vivommoba.repository

import io.reactivex.Single

import jp.garvafen.vivommoba.domain.entity.AdminCommentEntity
import jp.garvafen.vivommoba.domain.entity.SearchTalkEntity
import jp.garvafen.vivommoba.domain.entity.SendDtmfEntity
import jp.garvafen.vivommoba.domain.entity.SendPingEntity
import jp.garvafen.vivommoba.domain.entity.UpdateBeforeDisconEntity
import jp.garvafen.vivommoba.domain.valueObject.Account
import jp.garvafen.vivommoba.infrastructure.api.MainApiClient
import jp.garvafen.vivommoba.infrastructure.api.ManagementApiClient
import jp.garvafen.vivommoba.infrastructure.api.SipApiClient
import jp.garvafen.vivommoba.infrastructure.api.shared.AppApiHelper

object ApiTalkingRepository : TalkingRepository {
    /**
     * The three clients are fetched from AppApiHelper once, when this object is first touched.
     * Every call then shares them for the life of the process.
     */
    private val managementApiClient: ManagementApiClient = AppApiHelper.managementApiClient()
    private val mainApiClient: MainApiClient = AppApiHelper.mainApiClient()
    private val sipApiClient: SipApiClient = AppApiHelper.sipApiClient()

    override fun get(account: Account, ccid: String): Single<SearchTalkEntity> =
            mainApiClient.searchTalk(account, ccid)

    override fun getAdminComment(account: Account, ccid: String): Single<AdminCommentEntity> =
            managementApiClient.adminComment(account, ccid)

    override fun setEnd(account: Account, ccid: String): Single<UpdateBeforeDisconEntity> =
            mainApiClient.updateBeforeDiscon(account, ccid)

    override fun set(exten: String, dtmf: String): Single<SendDtmfEntity> =
            sipApiClient.sendDtmf(exten, dtmf)

    override fun set(exten: String): Single<SendPingEntity> =
            sipApiClient.sendPing(exten)
}
