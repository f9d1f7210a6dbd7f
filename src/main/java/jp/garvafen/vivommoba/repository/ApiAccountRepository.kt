/*
 * Keeps the app's account in Prefs, plus a device token held only in memory, and sends both to the
 * server through membAuth. set(entity), set(token) and issue() each write their state first and
 * then call registerToken(get()), so registration sees the values just written. registerToken
 * stores the last idcode/token pair the server accepted and skips a request that would repeat it.
 * Because this is a singleton object, its token fields are shared by every caller in the process.
 */
package jp.garvafen.vivommoba.repository

import android.text.TextUtils
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import jp.garvafen.vivommoba.MyApplication
import jp.garvafen.vivommoba.domain.valueObject.Account
import jp.garvafen.vivommoba.domain.valueObject.AppScheme
import jp.garvafen.vivommoba.infrastructure.api.MainApiClient
import jp.garvafen.vivommoba.infrastructure.api.ManagementApiClient
import jp.garvafen.vivommoba.infrastructure.api.shared.AppApiHelper
import jp.garvafen.vivommoba.infrastructure.logger.ReleaseTree
import jp.garvafen.vivommoba.shared.BrowserScheme
import jp.garvafen.vivommoba.shared.Prefs
import timber.log.Timber

object ApiAccountRepository : AccountRepository {
    private val managementApiClient: ManagementApiClient
    private val mainApiClient: MainApiClient
    /**
     * Holds every membAuth subscription that registerToken starts.
     */
    private val disposable = CompositeDisposable()

    /**
     * Not persisted, so it is empty after each process start until set(token) is called; get()
     * copies it into a9SessionId.
     */
    private var deviceToken: String = ""
    /**
     * The (idcode, token) pair from the last successful membAuth; it starts as two empty strings.
     */
    private var updatedDeviceToken: Pair<String, String> = Pair("", "")

    /**
     * Runs once, on first access of the object, so both clients are created then and reused by
     * every call.
     */
    init {
        Timber.i("init AccountRepository")
        managementApiClient = AppApiHelper.managementApiClient()
        mainApiClient = AppApiHelper.mainApiClient()
    }

    override fun get(): Account {
        // Built from Prefs on each call, so it reflects any writes made just before.
        val account = Account(Prefs.get(MyApplication.instance))
        account.a9SessionId = deviceToken
        return account
    }

    override fun set(entity: AppScheme?) {
        // A null entity leaves Prefs untouched and sends no registration.
        if (null == entity) return
        // A missing field is stored as "" and overwrites the earlier value, unlike tranUrl below.
        Prefs.get(MyApplication.instance).userType = entity.type ?: ""
        Prefs.get(MyApplication.instance).progId = entity.progId ?: ""
        Prefs.get(MyApplication.instance).idcode = entity.idcode ?: ""
        Prefs.get(MyApplication.instance).idcodeE = entity.idcodeE ?: ""
        Prefs.get(MyApplication.instance).pass = entity.pass ?: ""
        Prefs.get(MyApplication.instance).passE = entity.passE ?: ""
        // A null or empty tranUrl keeps the stored one, so an entity without a URL does not erase
        // a pending transition.
        if (!entity.tranUrl.isNullOrEmpty()) {
            Prefs.get(MyApplication.instance).tranUrl = entity.tranUrl
        }
        Prefs.get(MyApplication.instance).browseScheme = entity.appScheme ?: ""
        // True only when both values are non-empty; for example, idcode "a" with pass null gives
        // false.
        Prefs.get(MyApplication.instance).linkedVivoProgram =
            !TextUtils.isEmpty(entity.idcode) && !TextUtils.isEmpty(entity.pass)
        ReleaseTree.setUpUser()
        // Registers with the values just written and the current in-memory token.
        registerToken(get())
    }

    override fun set(token: String) {
        // The token must be assigned before get(), because get() reads deviceToken into the
        // account.
        deviceToken = token
        registerToken(get())
    }

    override fun issue(): Single<Account> {
        // The Prefs writes run inside map, so they happen only when dmyRegAccount emits a success;
        // an error reaches the caller with nothing stored.
        return managementApiClient.dmyRegAccount().map { entity ->
            Timber.i("success dmyRegAccount")
            Prefs.get(MyApplication.instance).userType = entity.type
            Prefs.get(MyApplication.instance).idcode = entity.idcode
            Prefs.get(MyApplication.instance).pass = entity.pw
            Prefs.get(MyApplication.instance).idcodeE = entity.idcode_e
            Prefs.get(MyApplication.instance).passE = entity.pw_e
            registerToken(get())
            // A second get() returns a fresh Account read from the Prefs that were just written.
            return@map get()
        }
    }

    override fun getTransitionWebSite(): Pair<String, BrowserScheme?>? {
        val uriString = Prefs.get(MyApplication.instance).tranUrl
        // Returns null for a null or empty stored URL, whatever scheme is stored.
        if (uriString.isNullOrEmpty()) return null
        val browseScheme = Prefs.get(MyApplication.instance).browseScheme ?: ""
        Timber.i("uriString = $uriString")
        Timber.i("browseScheme = $browseScheme")
        return Pair(uriString, BrowserScheme.from(browseScheme))
    }

    /**
     * Uses the URL it is given instead of the stored tranUrl, so it never returns null; the scheme
     * still comes from Prefs.
     */
    override fun getTransitionWebSite(uriString: String): Pair<String, BrowserScheme?> {
        val browseScheme = Prefs.get(MyApplication.instance).browseScheme ?: ""
        Timber.i("uriString = $uriString")
        Timber.i("browseScheme = $browseScheme")
        return Pair(uriString, BrowserScheme.from(browseScheme))
    }

    override fun setDmyAuthenticated(authenticated: Boolean) {
        Prefs.get(MyApplication.instance).dmyAuthenticated = authenticated
    }

    private fun registerToken(account: Account) {
        // An account that is not issued is never sent; set(token) before issue() just keeps the
        // token for a later call.
        if (!account.issued) {
            Timber.w("account insufficient ")
            return
        }
        val token = deviceToken
        // An empty token never matches the check below, so it is always sent.
        val idcode = account.getIdcode(true)

        // Skip the request when this account and token were already registered
        if (token.isNotEmpty() && idcode == updatedDeviceToken.first && token == updatedDeviceToken.second) {
            Timber.i("same token")
            return
        }

        val subscription = mainApiClient.membAuth(account, token).subscribe({ entity ->
            Timber.i("update token " + entity)
            // Recorded only on success, so after a failed request the next call with the same pair
            // sends it again.
            updatedDeviceToken = Pair(idcode, token)
        }) { e ->
            Timber.w("cannot update token $e")
        }
        disposable.add(subscription)
    }
}
