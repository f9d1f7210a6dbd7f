/*
 * Hosts the top screen and its settings screen as fragments in one activity, with a presenter
 * deciding which one is shown. The presenter is created on first use, started in onCreate,
 * notified in onResume and stopped in onDestroy, and it switches fragments through showTopFragment
 * and showSettingFragment. Each fragment announces itself through onInitView and gets its initial
 * values from a DTO the presenter returns. After that, the fragment forwards button taps and
 * entered values to the presenter.
 */
package jp.garvafen.vivommoba.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent

import jp.garvafen.vivommoba.contract.DmyTopContract
import jp.garvafen.vivommoba.extension.replace
import jp.garvafen.vivommoba.navigator.AppNavigator
import jp.garvafen.vivommoba.view.fragment.DmySettingFragment
import jp.garvafen.vivommoba.view.fragment.DmyTopFragment

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.parametersOf

import timber.log.Timber

class DmyTopActivity : BaseActivity(), DmyTopContract.View, DmyTopFragment.Event,
        DmySettingFragment.Event {

    private var settingFragment: DmySettingFragment? = null
    private var topFragment: DmyTopFragment? = null
    /**
     * Resolved lazily from the Koin scope with this activity as the view and a navigator; the
     * first access happens in onCreate.
     */
    private val presenter: DmyTopContract.Presenter by lazy {
        getKoinScope().get<DmyTopContract.Presenter> {
            parametersOf(this, AppNavigator(applicationContext, this))
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        Timber.d(".")
        when (keyCode) {
            // Back is swallowed: returning false without calling super keeps the default back
            // handling from running.
            KeyEvent.KEYCODE_BACK -> {
                return false
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun showTopFragment() {
        Timber.d(".")
        try {
            // An IllegalStateException from the transaction is logged and the current fragment
            // stays.
            supportFragmentManager.replace(DmyTopFragment.newInstance(), DmyTopFragment.TAG)
        } catch (e: IllegalStateException) {
            Timber.w(e, "{$e}")
        }
    }

    override fun showSettingFragment() {
        Timber.d(".")
        try {
            supportFragmentManager.replace(DmySettingFragment.newInstance(), DmySettingFragment.TAG)
        } catch (e: IllegalStateException) {
            Timber.w(e, "{$e}")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // stop is called on the freshly created presenter before start.
        presenter.stop()
        presenter.start(intent?.toPresenter())
    }

    override fun onResume() {
        Timber.i(".")
        super.onResume()
        presenter.onResume()
    }

    override fun onDestroy() {
        Timber.i(".")
        super.onDestroy()
        presenter.stop()
    }

    override fun onInitView(sender: DmyTopFragment) {
        Timber.d(".")
        this.topFragment = sender
        // The DTO sets the dial field's maximum length, pre-fills it with the last called number
        // and picks the keypad image from the authentication flag.
        val dto = presenter.onTopFragmentStart()
        topFragment?.let {
            it.setDialNumberMaxLength(dto.maxDialNumberLength)
            it.setDialNumber(dto.lastCallNumber)
            it.setKeypadButtonImage(dto.dmyAuthenticated)
        }
    }

    override fun onTapSetting(sender: DmyTopFragment) {
        Timber.d(".")
        presenter.tapSetting()
    }

    override fun onTapPrivacyPolicy(sender: DmyTopFragment) {
        Timber.d(".")
        presenter.tapPrivacyPolicy()
    }

    override fun onTapCall(sender: DmyTopFragment) {
        Timber.d(".")
        // The number is read from the fragment at tap time, not kept in the activity.
        val callNumber = sender.currentDialNumber()
        Timber.d("callNumber is $callNumber")
        presenter.tapCall(callNumber)
    }

    override fun onInitView(sender: DmySettingFragment) {
        Timber.d(".")
        this.settingFragment = sender
        // The DTO provides the stored id and whether the reset button is shown.
        val dto = presenter.onSettingFragmentStart()
        settingFragment?.let {
            it.setId(dto.id)
            it.setResetButtonVisibility(dto.resetButtonIsShow)
        }
    }

    /**
     * The id and pass typed in the fragment go straight to the presenter with no checks here.
     */
    override fun onTapSend(sender: DmySettingFragment, id: String, pass: String) {
        Timber.d(".")
        presenter.tapSettingSend(id, pass)
    }

    override fun onTapReset(sender: DmySettingFragment) {
        Timber.d(".")
        presenter.tapSettingReset()
    }

    override fun onTapBack(sender: DmySettingFragment) {
        Timber.d(".")
        presenter.tapSettingClose()
    }

    companion object {
        /**
         * CLEAR_TASK together with NEW_TASK removes the activities of the existing task, so this
         * activity becomes its new root.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, DmyTopActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }

        /**
         * Same task reset as createIntent, but without the transition animation.
         */
        fun createBackIntent(context: Context): Intent {
            return Intent(context, DmyTopActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            }
        }

        fun Intent.toPresenter() {
        }
    }
}
