/*
 * Returns the management API's reject check unchanged, using a client that is created once, when
 * the object is first used.
 */
package jp.garvafen.vivommoba.repository

import io.reactivex.Single
import jp.garvafen.vivommoba.domain.entity.CheckRejectEntity
import jp.garvafen.vivommoba.infrastructure.api.shared.AppApiHelper
import timber.log.Timber

object ApiAppRejectRepository : AppRejectRepository {
    private val managementApiClient = AppApiHelper.managementApiClient()

    override fun get(): Single<CheckRejectEntity> {
        Timber.d(".")
        return managementApiClient.checkReject()
    }
}
