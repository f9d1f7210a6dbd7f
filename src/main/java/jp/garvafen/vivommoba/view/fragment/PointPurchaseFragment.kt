/*
 * Shows a dialog with a WebView for buying points that back presses and outside touches do not
 * dismiss; only its close button does. If the hosting activity implements Event, it is told once
 * the view exists and then loads a page through loadUrl. Navigations with the "vivo" scheme are
 * not loaded. Instead, their query is parsed into a PointAddWebEvent and passed to the activity,
 * while other URLs load normally.
 */
package jp.garvafen.vivommoba.view.fragment

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.fragment.app.DialogFragment

import jp.garvafen.vivommoba.databinding.DialogAppCreditPointPurchaseBinding
import jp.garvafen.vivommoba.shared.PointAddWebEvent

import timber.log.Timber

class PointPurchaseFragment : DialogFragment() {
    // region public

    companion object {

        val TAG: String = javaClass.name

        fun newInstance(): PointPurchaseFragment {
            return PointPurchaseFragment()
        }
    }

    // 親Activityへのイベント通知用のインターフェース
    interface Event {

        fun onInitView(sender: PointPurchaseFragment)

        fun onWebViewRequest(sender: PointPurchaseFragment, event: PointAddWebEvent)
    }

    // endregion public

    // region LifecycleEvents

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Timber.i(".")

        _binding = DialogAppCreditPointPurchaseBinding.inflate(inflater, container, false)

        binding.buttonClose.setOnClickListener {
            this.dismiss()
        }

        // Makes back presses and outside touches leave the dialog open, so buttonClose's dismiss
        // is the way to close it.
        this.setCancelable(false)

        this.setupWebView(binding.webviewPointPurchase)

        return binding.root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Timber.i(".")

        val dialog = super.onCreateDialog(savedInstanceState)
        // The transparent window background removes the default dialog backdrop, so only the
        // inflated layout is drawn.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Timber.i(".")

        super.onViewCreated(view, savedInstanceState)

        this.event = activity as? Event

        // Sent after setupWebView has run, so the activity can call loadUrl from this callback.
        this.event?.onInitView(this)
    }

    override fun onDestroyView() {
        Timber.i(".")

        super.onDestroyView()
        _binding = null
    }

    // endregion LifecycleEvents

    // region Public

    fun loadUrl(url: String) {
        Timber.i(url)
        // Throws if called before onCreateView or after onDestroyView, since binding is then null.
        binding.webviewPointPurchase.loadUrl(url)
    }

    // endregion Public

    // region Private

    private var _binding: DialogAppCreditPointPurchaseBinding? = null
    private val binding get() = _binding!!

    private var event: Event? = null


    private fun setupWebView(webView: WebView) {
        Timber.i(".")

        webView.settings.javaScriptEnabled = true
        // LOAD_NO_CACHE makes each page load go to the network instead of the cache.
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                Timber.i(request.url.toString())

                // webviewのURLリダイレクト用に独自のスキームで対応している
                val scheme = request.url.scheme
                val host = request.url.host
                val path = request.url.path

                Timber.i("scheme is $scheme")
                Timber.i("host is $host")
                Timber.i("path is $path")

                if(scheme != "vivo") {
                    // 独自スキームではないのでデフォルトのリクエストを行う
                    return false
                }

                val event = PointAddWebEvent.from(request.url.query ?: "") ?: PointAddWebEvent.Undefined

                this@PointPurchaseFragment.event?.onWebViewRequest(this@PointPurchaseFragment, event)

                // True stops the WebView from loading the custom-scheme URL, even when no listener
                // received the event.
                return true
            }
        }
    }

    // endregion Private
}
