/*
 * Carries out screen changes for many presenter contracts by turning each request into an Android
 * start call on the held context. It starts activities for the top screens, WebRtcService for talk
 * and incoming calls, and view intents for web pages, the store and app settings. Methods that
 * leave the current screen also finish the given activity, which does nothing when that activity
 * is null. Web pages go through openURL, which can pin a chosen browser and fall back to any
 * handler.
 */
package jp.garvafen.vivommoba.navigator

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Browser

import jp.garvafen.vivommoba.contract.ApplicationContract
import jp.garvafen.vivommoba.contract.AudioTalkContract
import jp.garvafen.vivommoba.contract.DmyAudioTalkContract
import jp.garvafen.vivommoba.contract.DmyTopContract
import jp.garvafen.vivommoba.contract.LiveStreamingContract
import jp.garvafen.vivommoba.contract.NotificationContract
import jp.garvafen.vivommoba.contract.NotificationDialogContract
import jp.garvafen.vivommoba.contract.SplashContract
import jp.garvafen.vivommoba.contract.TopContract
import jp.garvafen.vivommoba.contract.VideoTalkContract
import jp.garvafen.vivommoba.service.WebRtcService
import jp.garvafen.vivommoba.shared.BrowserScheme
import jp.garvafen.vivommoba.shared.StartUpType
import jp.garvafen.vivommoba.view.activity.DmyTopActivity
import jp.garvafen.vivommoba.view.activity.TopActivity

import timber.log.Timber

class AppNavigator(val context: Context, val activity: Activity?) :
  ApplicationContract.Navigator,
  NotificationContract.Navigator,
  SplashContract.Navigator,
  TopContract.Navigator,
  AudioTalkContract.Navigator,
  VideoTalkContract.Navigator,
  LiveStreamingContract.Navigator,
  NotificationDialogContract.Navigator,
  DmyTopContract.Navigator,
  DmyAudioTalkContract.Navigator
{
  override fun showDmyTop() {
    context.startActivity(DmyTopActivity.createIntent(context))
  }

  override fun backToDmyTop() {
    context.startActivity(DmyTopActivity.createBackIntent(context))
    activity?.finish()
  }

  override fun showTop(startUpType: StartUpType, ccid: String?) {
    context.startActivity(TopActivity.createIntent(context, startUpType, ccid))
  }

  // Talk and incoming calls both start the same service; the two differ only in the Dto passed.
  override fun showTalk(data: WebRtcService.Dto) {
    WebRtcService.startService(context, data)
  }

  override fun showIncoming(data: WebRtcService.Dto) {
    WebRtcService.startService(context, data)
  }

  override fun backToTopAndShowWebSite() {
    context.startActivity(TopActivity.createBackIntent(context))
    activity?.finish()
  }

  override fun showAppStore(storeUri: String) {
    openURL(storeUri, null)
    activity?.finish()
  }

  override fun showWebSite(site: Pair<String, BrowserScheme?>) {
    openURL(site.first, site.second)
  }

  override fun showDeviceSetting() {
    context.startActivity(createDeviceSettingIntent())
    activity?.finish()
  }

  private fun createDeviceSettingIntent(): Intent {
    val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
    // NEW_TASK is needed because Android requires it when an activity is started from a context
    // that is not an Activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    intent.data = Uri.parse("package:jp.garvafen.vivommoba")
    return intent
  }

  private fun openURL(urlString: String, browserScheme: BrowserScheme?) {
    // An empty URL is ignored without starting anything.
    if (urlString.isEmpty()) return
    val url = Uri.parse(urlString)
    val intent = Intent(Intent.ACTION_VIEW, url).apply {
      // Passing this app's package name as the application id lets the browser reuse one window
      // for links from this app.
      putExtra(Browser.EXTRA_APPLICATION_ID, context.packageName)
      addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    browserScheme?.let {
      Timber.i("appScheme = $it")
      intent.setPackage(it.packageName)
    }
      try {
        context.startActivity(intent)
      } catch (e: RuntimeException) {
        Timber.w("error on openURL $e")
        browserScheme?.let {
          Timber.i("retry openURL by no scheme")
          openURL(urlString, null)
        }
      }
  }
}
