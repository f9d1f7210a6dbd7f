/*
 * Declares one fetch of a LicomVideoUriEntity from a caller-given URL string, with account,
 * application id and token passed alongside.
 */
package jp.garvafen.vivommoba.repository

import io.reactivex.Single

import jp.garvafen.vivommoba.domain.entity.LicomVideoUriEntity
import jp.garvafen.vivommoba.domain.valueObject.Account

interface LiveServerRepository {
    fun get(urlString: String, account: Account, applicationId: String, token: String): Single<LicomVideoUriEntity>;
}
