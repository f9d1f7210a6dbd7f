/*
 * Base activity that supplies shared screen behaviour: slide transitions on entry and finish, back
 * navigation from the action bar's home button, and the view contract's toast, progress overlay,
 * alert dialog and permission request calls. The dialog methods return Single values that emit the
 * button the user pressed. They all share one alertDialog field, so showing a new dialog dismisses
 * the current one, and onPause dismisses whatever is showing. The permission flow hands the
 * launcher's result to the emitter that showPermissionDialog stores. Disposables passed to
 * subscribe are held in one CompositeDisposable, which onDestroy disposes.
 */
package jp.garvafen.vivommoba.view.activity

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import jp.garvafen.vivommoba.R
import jp.garvafen.vivommoba.contract.BaseView
import jp.garvafen.vivommoba.extension.fullScreen
import jp.garvafen.vivommoba.navigator.AppNavigator
import jp.garvafen.vivommoba.shared.ActionCode
import jp.garvafen.vivommoba.view.shared.AppProgressBarLayout
import timber.log.Timber

abstract class BaseActivity : AppCompatActivity(), BaseView {

    protected enum class TransitionAnimation {
        Normal, Reverse, None
    }

    /**
     * Single slot for the dialog on screen; each show method dismisses the old dialog before
     * replacing it, and onPause dismisses it.
     */
    private var alertDialog: AlertDialog? = null

    /**
     * Created on the first lockScreen call and reused afterwards, so later calls only change its
     * visibility.
     */
    private var progressBarLayout: AppProgressBarLayout? = null

    /**
     * Null until subscribe is first called and again after unsubscribe.
     */
    private var subscription: CompositeDisposable? = null

    /**
     * Holds the emitter of the latest showPermissionDialog subscription, which the launcher
     * callback completes; each new subscription overwrites it.
     */
    private var permissionResultSubscriber: SingleEmitter<Boolean>? = null

    private val MANDATORY_PERMISSIONS = mutableListOf<String>(
        android.Manifest.permission.CAMERA,
        android.Manifest.permission.RECORD_AUDIO,
        android.Manifest.permission.CALL_PHONE,
        android.Manifest.permission.READ_PHONE_STATE,
        android.Manifest.permission.MODIFY_AUDIO_SETTINGS,
        android.Manifest.permission.INTERNET,
    )

    /**
     * Registered while the activity is constructed, because the Activity Result API requires
     * registration before the activity starts; the result maps each requested permission to its
     * granted flag.
     */
    private val requestPermissionsLauncher: ActivityResultLauncher<Array<String>> = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        Timber.i("RequestMultiplePermissions result is $result")
        // True only when no entry is false. For example, {CAMERA=true, RECORD_AUDIO=false} filters
        // to size 1 and gives false; an empty map gives true.
        val isAllGranted = result.filter { !it.value }.size == 0
        permissionResultSubscriber?.onSuccess(isAllGranted)
    }

    /**
     * Read by enterAnimation and exitAnimation to choose the slide direction; here it returns
     * Normal.
     */
    protected val transitionAnimation: TransitionAnimation
        get() = TransitionAnimation.Normal

    /**
     * A new AppNavigator is built on each access, bound to the application context and this
     * activity.
     */
    protected val navigator: AppNavigator
        get() = AppNavigator(applicationContext, this)

    /**
     * Called from onCreate; with Normal, the new screen slides in from the right while the
     * previous one leaves to the left.
     */
    fun enterAnimation() {
        when (transitionAnimation) {
            TransitionAnimation.Normal -> overridePendingTransition(
                R.anim.slide_in_right,
                R.anim.slide_out_left
            )
            TransitionAnimation.Reverse -> overridePendingTransition(
                R.anim.slide_in_left,
                R.anim.slide_out_right
            )
            else -> {
            }
        }
    }

    /**
     * Mirror of enterAnimation, run after finish, so the closing screen slides out to the right
     * and the previous one returns from the left.
     */
    fun exitAnimation() {
        when (transitionAnimation) {
            TransitionAnimation.Normal -> overridePendingTransition(
                R.anim.slide_in_left,
                R.anim.slide_out_right
            )
            TransitionAnimation.Reverse -> overridePendingTransition(
                R.anim.slide_in_right,
                R.anim.slide_out_left
            )
            else -> {
            }
        }
    }

    /**
     * Requests the permission list and emits true when all are granted; otherwise it shows a
     * one-button explanation dialog and emits false once that button is pressed.
     */
    override fun showPermissionDialog(fullScreen: Boolean): Single<Boolean> {
        Timber.i(".")

        // POST_NOTIFICATIONS is a runtime permission only from API 33, so it is requested only
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            MANDATORY_PERMISSIONS.add(android.Manifest.permission.POST_NOTIFICATIONS)
        }

        // The request is launched only when the Single is subscribed, and the emitter is stored
        // first so the launcher callback can complete it.
        return Single.create<Boolean> { subscriber ->
            permissionResultSubscriber = subscriber
            requestPermissionsLauncher.launch(MANDATORY_PERMISSIONS.toTypedArray())
        }.flatMap { isAuthorized: Boolean ->
            Timber.i("authorized = $isAuthorized")
            if (isAuthorized) {
                Single.just(true)
            } else {
                val title = getString(R.string.permission_off_dialog_title)
                val message = getString(R.string.permission_off_dialog_message)
                val buttonTitle = getString(R.string.permission_off_dialog_positive)
                // map turns the dialog's ActionCode into false, so the caller still receives the
                // denial after the user acknowledges it.
                showDialogWithAction(title, message, buttonTitle, fullScreen).map { false }
            }
        }
    }

    /**
     * true shows the overlay and false hides it with GONE, so it takes no layout space.
     */
    override fun lockScreen(lock: Boolean) {
        if (progressBarLayout == null) {
            progressBarLayout = AppProgressBarLayout(this)
            progressBarLayout?.set(this)
        }
        progressBarLayout?.visibility = if (lock) View.VISIBLE else View.GONE
    }

    override fun showToast(message: CharSequence) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).apply {
            this.setGravity(android.view.Gravity.CENTER, 1, 1)
            this.show()
        }
    }

    /**
     * Plain information dialog: OK only closes it, and nothing is reported back.
     */
    override fun showDialog(title: CharSequence, message: CharSequence, fullScreen: Boolean) {
        if (alertDialog != null) alertDialog?.dismiss()
        alertDialog = AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(getString(R.string.action_ok)) { _, _ -> }
            .setOnDismissListener { onDismissDialog() }
            .create()
        alertDialog?.show()
        if (fullScreen) {
            alertDialog?.window?.fullScreen()
        }
    }

    override fun showDialogWithAction(
        title: CharSequence,
        message: CharSequence,
        positiveTitle: CharSequence,
        fullScreen: Boolean
    ): Single<ActionCode> {
        // The previous dialog is dismissed at call time, but the new one is built only on
        // subscribe. Because it is not cancelable, the Single succeeds only through the positive
        // button.
        if (alertDialog != null) alertDialog?.dismiss()
        return Single.create { subscriber ->
            alertDialog = AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveTitle) { _, _ -> subscriber.onSuccess(ActionCode.Positive) }
                .setOnDismissListener { onDismissDialog() }
                .create()
            alertDialog?.show()
            if (fullScreen) {
                alertDialog?.window?.fullScreen()
            }
        }
    }

    override fun showDialogWithAction(
        title: CharSequence,
        message: CharSequence,
        positiveTitle: CharSequence,
        cancelTitle: CharSequence,
        fullScreen: Boolean
    ): Single<ActionCode> {
        // Both the negative button and a cancel from code report Negative; the positive button
        // reports Positive.
        if (alertDialog != null) alertDialog?.dismiss()
        return Single.create { subscriber ->
            alertDialog = AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveTitle) { _, _ -> subscriber.onSuccess(ActionCode.Positive) }
                .setNegativeButton(cancelTitle) { _, _ -> subscriber.onSuccess(ActionCode.Negative) }
                .setOnCancelListener { subscriber.onSuccess(ActionCode.Negative) }
                .setOnDismissListener { onDismissDialog() }
                .create()
            alertDialog?.show()
            if (fullScreen) {
                alertDialog?.window?.fullScreen()
            }
        }
    }

    override fun showDialogWithActionAndTimeLimit(
        title: CharSequence,
        message: CharSequence,
        positiveTitle: CharSequence,
        cancelTitle: CharSequence,
        limitSec: Int,
        fullScreen: Boolean
    ): Single<ActionCode> {
        // Builds the same dialog as the two-button version, plus a main-thread timer that cancels
        // it after limitSec seconds; the cancel listener then reports Negative.
        if (alertDialog != null) alertDialog?.dismiss()
        return Single.create<ActionCode> { subscriber ->
            alertDialog = AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveTitle) { _, _ -> subscriber.onSuccess(ActionCode.Positive) }
                .setNegativeButton(cancelTitle) { _, _ -> subscriber.onSuccess(ActionCode.Negative) }
                .setOnCancelListener { subscriber.onSuccess(ActionCode.Negative) }
                .setOnDismissListener { onDismissDialog() }
                .create()
            alertDialog?.show()
            if (fullScreen) {
                alertDialog?.window?.fullScreen()
            }
            val handler = Handler(Looper.getMainLooper())
            val dialog = alertDialog
            // Cancels the dialog once the time limit has passed
            val timeLimitRunnable = Runnable {
                Timber.i("timeLimitRunnable run")
                // Only this dialog is cancelled, not one shown after it.
                dialog?.let {
                    // If the activity is already destroyed, the runnable returns without touching
                    // the dialog.
                    if (isDestroyed) {
                        Timber.i("activity is Destroyed")
                        return@Runnable
                    }
                    try {
                        Timber.i("alertCancel")
                        // cancel fires the cancel listener, which emits Negative, and then
                        // dismisses the dialog.
                        it.cancel()
                    } catch (e: IllegalArgumentException) {
                        Timber.e("IllegalArgumentException")
                        Timber.e(e)
                    }
                } ?: run {
                    Timber.i("alertDialog is null")
                }
            }
            Timber.i("showAlertDialog")
            // The delay is in milliseconds, so limitSec 10 gives 10000; the product is computed as
            // an Int before it is widened to Long.
            handler.postDelayed(timeLimitRunnable, (limitSec * 1000).toLong())
            // The timer is removed once the dialog is answered or the subscription disposed.
            subscriber.setCancellable { handler.removeCallbacks(timeLimitRunnable) }
        }
    }

    internal fun onDismissDialog() {
    }

    /**
     * The home arrow enabled by initBackActionBar acts like back, and super's result is still
     * returned for every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * exitAnimation runs after super.finish so that its transition override applies to this
     * closing activity.
     */
    override fun finish() {
        super.finish()
        exitAnimation()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs after super.onCreate, so the transition applies to this activity's opening, and
        // supportActionBar reflects the theme's bar when it is read.
        enterAnimation()
        initBackActionBar(supportActionBar)
    }

    override fun onPause() {
        super.onPause()
        // Dismissing a dialog emits nothing through the Singles, because the dismiss listener only
        // calls onDismissDialog.
        alertDialog?.dismiss()
    }

    override fun onDestroy() {
        // Disposes every collected subscription before super.onDestroy, so their callbacks stop
        // before teardown.
        unsubscribe()
        super.onDestroy()
    }

    /**
     * Safe calls let this run when the activity has no action bar; onCreate passes
     * supportActionBar.
     */
    fun initBackActionBar(actionBar: ActionBar?) {
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowHomeEnabled(true)
        actionBar?.setDisplayShowTitleEnabled(true)
        actionBar?.setHomeButtonEnabled(true)
    }

    /**
     * Collects disposables so they can be released together by unsubscribe, which onDestroy calls.
     */
    fun subscribe(disposable: Disposable) {
        if (subscription == null) {
            subscription = CompositeDisposable()
        }
        subscription?.add(disposable)
    }

    fun unsubscribe() {
        subscription?.dispose()
        // The disposed composite is dropped so the next subscribe creates a fresh one; adding to a
        // disposed CompositeDisposable would dispose the new item immediately.
        subscription = null
    }
}
