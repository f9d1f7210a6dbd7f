/*
 * Launch screen that keeps the system splash visible and hands the launching Intent, parsed into
 * an AppScheme, to the presenter. The keep-on-screen condition is always true, so the splash never
 * dismisses itself and only the presenter's navigation moves the user on. createRestartIntent
 * brings an existing instance back through onNewIntent. Each time, the presenter is stopped and
 * started again with the original launch Intent.
 */
package jp.garvafen.vivommoba.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import jp.garvafen.vivommoba.contract.SplashContract
import jp.garvafen.vivommoba.databinding.ActivitySplashBinding
import jp.garvafen.vivommoba.domain.valueObject.AppScheme
import jp.garvafen.vivommoba.navigator.AppNavigator
import timber.log.Timber
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class SplashActivity : BaseActivity(), SplashContract.View {
    private lateinit var binding: ActivitySplashBinding

    private val presenter: SplashContract.Presenter by inject { parametersOf(this, AppNavigator(applicationContext, this)) }

    companion object {
        /**
         * With CLEAR_TOP and SINGLE_TOP together, an instance already in the task has the
         * activities above it removed and receives onNewIntent instead of being recreated.
         */
        fun createRestartIntent(context: Context): Intent {
            return Intent(context, SplashActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            }
        }

        private fun Intent.toPresenter(): AppScheme? {
            // May be null when the Intent does not match a scheme, and the null is passed straight
            // to presenter.start.
            val scheme = AppScheme.getInstance(this)
            Timber.i("AppScheme is $scheme ${scheme?.startUpType()} ${scheme?.getProgIssuedCommunicationId()}")

            return scheme
        }
    }

    // -------------------------------------------------------------------------
    // ライフサイクル
    // -------------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        Timber.i(".")

        // スプラッシュ画面設定
        val splashScreen = installSplashScreen()

        super.onCreate(savedInstanceState)

        binding = ActivitySplashBinding.inflate(layoutInflater).also {
            setContentView(it.root)
        }

        // スプラッシュ画面表示継続
        splashScreen.setKeepOnScreenCondition { true }

        // Stop always precedes start here and in onNewIntent, so a start never follows another
        // start without a stop between them.
        presenter.stop()

        presenter.start(intent?.toPresenter())
    }

    override fun onNewIntent(intent: Intent?) {
        Timber.i(".")

        super.onNewIntent(intent)

        presenter.stop()
        // 起動時のIntentで再開する
        presenter.start(this.intent?.toPresenter())
    }

    override fun onDestroy() {
        Timber.i(".")

        super.onDestroy()
        presenter.stop()
    }
}
