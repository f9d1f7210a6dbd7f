/*
 * Looks up a peer's user profile by forwarding the account and peer id code to the management API
 * client, which is obtained once when the object is first used. The returned Single is passed back
 * as is.
 */
package jp.garvafen.vivommoba.repository

import io.reactivex.Single

import jp.garvafen.vivommoba.domain.entity.CharaViewEntity
import jp.garvafen.vivommoba.domain.valueObject.Account
import jp.garvafen.vivommoba.infrastructure.api.ManagementApiClient
import jp.garvafen.vivommoba.infrastructure.api.shared.AppApiHelper

object ApiUserRepository : UserRepository {
    private val managementApiClient: ManagementApiClient = AppApiHelper.managementApiClient()

    override fun get(account: Account, peerIdcode: String): Single<CharaViewEntity> =
            managementApiClient.charaView(account, peerIdcode)
}
