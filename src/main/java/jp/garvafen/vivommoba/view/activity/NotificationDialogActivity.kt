/*
 * Shows a single notification as a screen that can appear over the lock screen. createIntent
 * stores an AppNotificationEntity as a serializable extra under DATA. onCreate first sets up the
 * window so it shows while locked, turns the screen on and asks to dismiss the keyguard. It then
 * reads the entity back and passes it to the injected presenter through start. The presenter
 * closes the screen through finishActivity, and stop is called once the activity is destroyed.
 */
package jp.garvafen.vivommoba.view.activity

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import jp.garvafen.vivommoba.contract.NotificationDialogContract
import jp.garvafen.vivommoba.domain.entity.AppNotificationEntity
import jp.garvafen.vivommoba.navigator.AppNavigator
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import timber.log.Timber

class NotificationDialogActivity : BaseActivity(), NotificationDialogContract.View {
    companion object {
        private const val DATA = "data"

        fun createIntent(context: Context, entity: AppNotificationEntity): Intent {
            Timber.d("entity=$entity")

            return Intent(context, NotificationDialogActivity::class.java).apply {
                // Required when context is not an Activity, such as a service or receiver;
                // otherwise startActivity throws.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra(DATA, entity)
            }
        }

        /**
         * Returns null if the extra is missing or is not an AppNotificationEntity, and in that
         * case onCreate never calls presenter.start.
         */
        private fun Intent.toPresenter(): AppNotificationEntity? {
            /** Bundleからパラメーター取得 */
            return this.getSerializableExtra(DATA) as? AppNotificationEntity
        }
    }

    /**
     * Resolved lazily on first access, which happens in onCreate after super.onCreate, so
     * applicationContext is already available for the AppNavigator.
     */
    val presenter: NotificationDialogContract.Presenter by inject { parametersOf(this, AppNavigator(applicationContext, this)) }

    // -------------------------------------------------------------------------
    // ライフサイクル
    // -------------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        Timber.i(".")

        super.onCreate(savedInstanceState)
        // Runs before the presenter starts, so the lock-screen and screen-on settings apply before
        // any dialog content appears.
        initWindow()

        intent?.toPresenter()?.also {
            Timber.d("entity=$it")
            presenter.start(it)
        }
    }

    override fun onDestroy() {
        Timber.i(".")

        super.onDestroy()
        // Called even when start was skipped because the intent had no usable entity.
        presenter.stop()
    }

    // -------------------------------------------------------------------------
    // public
    // -------------------------------------------------------------------------

    override fun finishActivity() {
        finish()
    }

    // -------------------------------------------------------------------------
    // private
    // -------------------------------------------------------------------------

    private fun initWindow() {
        setShowWhenLocked(true)
        setTurnScreenOn(true)
        val keyguardManager = getSystemService(KEYGUARD_SERVICE) as? KeyguardManager
        // Uses a null callback, so the result of the dismiss request is ignored, and the whole
        // call is skipped if the service cast fails.
        keyguardManager?.requestDismissKeyguard(this, null)
    }
}
