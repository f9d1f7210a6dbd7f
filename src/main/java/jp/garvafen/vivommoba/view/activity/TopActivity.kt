/*
 * Home screen that shows the app version and an end button. createIntent and createBackIntent both
 * clear the task and start this screen as its new root. They carry a StartUpType and, for
 * createIntent, an optional reservation id. onCreate reads and strips those extras and passes them
 * to presenter.start. Resumes and end-button taps go to the presenter, while onNewIntent only
 * logs, so Intents delivered to a live instance never reach the presenter.
 */
package jp.garvafen.vivommoba.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import jp.garvafen.vivommoba.contract.TopContract
import jp.garvafen.vivommoba.databinding.ActivityTopBinding
import jp.garvafen.vivommoba.navigator.AppNavigator
import jp.garvafen.vivommoba.shared.AppUtil
import jp.garvafen.vivommoba.shared.StartUpType
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import timber.log.Timber

class TopActivity : BaseActivity(), TopContract.View {
    private lateinit var binding: ActivityTopBinding

    private val presenter: TopContract.Presenter by inject { parametersOf(this, AppNavigator(applicationContext, this)) }

    companion object {

        private const val START_UP_TYPE = "startUpType"
        private const val RESERVATION_ID = "reservationId"


        /**
         * ccid is stored under RESERVATION_ID and may be null. CLEAR_TASK only takes effect
         * together with NEW_TASK.
         */
        fun createIntent(context: Context, startUpType: StartUpType, ccid: String?): Intent {
            return Intent(context, TopActivity::class.java).apply {
                putExtra(START_UP_TYPE, startUpType)
                putExtra(RESERVATION_ID, ccid)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }

        /**
         * No reservation id is added, so toPresenter yields (ReturnWebSite, null). NO_ANIMATION
         * suppresses the transition.
         */
        fun createBackIntent(context: Context): Intent {
            return Intent(context, TopActivity::class.java).apply {
                putExtra(START_UP_TYPE, StartUpType.ReturnWebSite)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            }
        }

        /**
         * A missing or wrongly typed start-up extra falls back to Undefined. The reservation id is
         * read as a Serializable, which works because String implements it.
         */
        fun Intent.toPresenter(): Pair<StartUpType, String?> {
            val startUpType =
                this.getSerializableExtra(START_UP_TYPE) as? StartUpType ?: StartUpType.Undefined
            val reservationId = this.getSerializableExtra(RESERVATION_ID) as? String

            // Because the extras are removed, calling toPresenter again on this same Intent object
            // returns (Undefined, null).
            this.removeExtra(START_UP_TYPE)
            this.removeExtra(RESERVATION_ID)

            return Pair(startUpType, reservationId)
        }
    }

    // -------------------------------------------------------------------------
    // ライフサイクル
    // -------------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        Timber.i(".")

        super.onCreate(savedInstanceState)

        binding = ActivityTopBinding.inflate(layoutInflater).also {
            setContentView(it.root)
        }

        // バージョン名表示
        binding.versionTextView.text = "version ${AppUtil.getVersionName(this)}"

        // 終了ボタン
        binding.endButton.setOnClickListener {
            presenter.tapReturn()
        }

        presenter.stop()

        // A null Intent gives a null Pair, which is passed on unchanged.
        presenter.start(intent?.toPresenter())
    }

    override fun onNewIntent(intent: Intent?) {
        Timber.i(".")
        super.onNewIntent(intent)
    }

    override fun onResume() {
        Timber.i(".")
        super.onResume()

        // Runs on every resume, including the first one right after onCreate has called start.
        presenter.onResume()
    }

    override fun onDestroy() {
        Timber.i(".")

        super.onDestroy()
        presenter.stop()
    }
}
