/*
 * On start, asks Firebase Messaging for the device's registration token asynchronously. When the
 * task succeeds with a non-empty token, it stores the token through the account repository; a
 * failed task or an empty token is only logged. Stopping only logs.
 */
package jp.garvafen.vivommoba.presenter

import com.google.firebase.messaging.FirebaseMessaging

import jp.garvafen.vivommoba.contract.ApplicationContract
import jp.garvafen.vivommoba.repository.AccountRepository

import timber.log.Timber

class ApplicationPresenter(private val accountRepository: AccountRepository) : ApplicationContract.Presenter
{
    override fun start()
    {
        Timber.i(".")
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful)
            {
                Timber.w("can not register FCM: " + task.exception)
                return@addOnCompleteListener
            }

            val token = task.result
            // task.result may be null here, so both null and "" end the callback without saving
            // anything.
            if (token.isNullOrEmpty())
            {
                Timber.w("token is null")
                return@addOnCompleteListener
            }

            Timber.d("save token(FCM/GCM)")
            // デバイストークンを保存する.
            accountRepository.set(token)
        }
    }

    override fun stop()
    {
        Timber.i(".")
    }

}
