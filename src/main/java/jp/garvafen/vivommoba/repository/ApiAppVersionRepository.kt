/*
 * Returns the management API's version check unchanged, using a client that is created once, when
 * the object is first used.
 */
package jp.garvafen.vivommoba.repository

import io.reactivex.Single
import jp.garvafen.vivommoba.domain.entity.CheckVersionEntity
import jp.garvafen.vivommoba.infrastructure.api.shared.AppApiHelper
import timber.log.Timber

object ApiAppVersionRepository: AppVersionRepository {
    private val managementApiClient = AppApiHelper.managementApiClient()

    override fun get(): Single<CheckVersionEntity> {
        Timber.d(".")
        return managementApiClient.checkVersion()
    }

}
