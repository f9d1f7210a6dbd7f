/*
 * Stands in for the account store without contacting any server. Every method logs a debug line,
 * the setters do nothing, and the web-site transition lookups return empty results. issue() builds
 * a mock registration entity and copies its fields into the shared preferences. It then reads the
 * account back through get(), so the Account it emits reflects what was just saved.
 */
package jp.garvafen.vivommoba.repository

import io.reactivex.Single

import jp.garvafen.vivommoba.MyApplication
import jp.garvafen.vivommoba.domain.entity.DmyRegAccountEntity
import jp.garvafen.vivommoba.domain.valueObject.Account
import jp.garvafen.vivommoba.domain.valueObject.AppScheme
import jp.garvafen.vivommoba.shared.BrowserScheme
import jp.garvafen.vivommoba.shared.Prefs

import kotlin.Pair

import timber.log.Timber

object MockAccountRepository : AccountRepository {
    override fun get(): Account {
        Timber.d(".")
        return Account(Prefs.get(MyApplication.instance))
    }

    override fun set(entity: AppScheme?) {
        Timber.d(".")
    }

    override fun set(token: String) {
        Timber.d(".")
    }

    override fun issue(): Single<Account> {
        Timber.d(".")
        val entity = DmyRegAccountEntity()
        entity.makeMock()
        return Single.just(entity)
                .map { entity ->
                    Timber.i("success dmyRegAccount $entity")
                    // These preference writes must run before this.get() below. get() builds the
                    // Account from the same Prefs instance, so reordering them would return the
                    // previous values.
                    Prefs.get(MyApplication.instance).userType = entity.type
                    Prefs.get(MyApplication.instance).idcode = entity.idcode
                    Prefs.get(MyApplication.instance).pass = entity.pw
                    Prefs.get(MyApplication.instance).idcodeE = entity.idcode_e
                    Prefs.get(MyApplication.instance).passE = entity.pw_e
                    this.get()
                }
    }

    override fun getTransitionWebSite(): Pair<String, BrowserScheme?>? {
        Timber.d(".")
        return null
    }

    override fun getTransitionWebSite(uriString: String): Pair<String, BrowserScheme?> {
        Timber.d(".")
        // Always an empty string with no scheme, whatever uriString holds.
        return Pair("", null)
    }

    override fun setDmyAuthenticated(authenticated: Boolean) {
        Timber.d(".")
    }
}
