/*
 * Declares the account operations the app depends on: reading and issuing an account, storing a
 * device token or scheme data, resolving a transition site and its browser scheme, and a
 * dmy-authenticated flag.
 */
package jp.garvafen.vivommoba.repository

import io.reactivex.Single
import jp.garvafen.vivommoba.domain.valueObject.Account
import jp.garvafen.vivommoba.domain.valueObject.AppScheme
import jp.garvafen.vivommoba.shared.BrowserScheme

interface AccountRepository {
    fun get(): Account
    fun issue(): Single<Account>
    fun set(token: String)
    fun set(entity: AppScheme?)
    /**
     * A null result lets callers tell that no transition URL is stored; the overload that takes a
     * uriString always returns a pair.
     */
    fun getTransitionWebSite(): Pair<String, BrowserScheme?>?
    fun getTransitionWebSite(uriString: String): Pair<String, BrowserScheme?>
    fun setDmyAuthenticated(authenticated: Boolean)
}
