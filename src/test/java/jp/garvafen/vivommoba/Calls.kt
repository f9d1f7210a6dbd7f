package jp.garvafen.vivommoba

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import jp.garvafen.vivommoba.service.WebRtcService
import jp.garvafen.vivommoba.view.activity.SplashActivity
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.net.URL

/** The call tests' user: permissions granted, a locked phone, and each screen the app opens built in turn. */
class Phone {
    val app = RuntimeEnvironment.getApplication()!!
    val services = Services(app)
    val webRtc get() = services[WebRtcService::class.java]

    init {
        Backend.start()
        grantPermissionsOnALockedPhone(app)
    }

    /** Opens the app from the deep link, or from the launcher when there is none. */
    fun launch(uri: String? = null): Activity {
        val intent = Intent(app, SplashActivity::class.java)
        uri?.let { intent.setAction(Intent.ACTION_VIEW).data = Uri.parse(it) }
        return Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
    }

    /** Runs the services the app starts until it opens its next screen, and opens that screen. */
    fun next(from: Activity): Activity {
        val intent = waitFor { services.run(); nextStarted(from) }
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }
}

fun callLink(id: String, type: String = "memb", idcode: String = "500001") =
    "vivo://open?type=$type&prog_id=10&idcode=$idcode&pass=pw-$idcode&idcode_e=e7a1c$idcode&pass_e=p9f3d$idcode&call=1&id=$id"

fun Activity.hasFragment(tag: String) = (this as AppCompatActivity).supportFragmentManager.findFragmentByTag(tag) != null

/** A view of the fragment shown under the tag, once it is there. */
fun <T : View> Activity.inFragment(tag: String, id: Int): T =
    waitFor { (this as AppCompatActivity).supportFragmentManager.findFragmentByTag(tag)?.view?.findViewById<T>(id) }

fun Activity.text(tag: String, id: Int) = inFragment<TextView>(tag, id).text.toString()

/** Answers the dialog now showing and returns its message. */
fun answerDialog(positive: Boolean = true): String {
    val dialog = waitFor { (ShadowDialog.getLatestDialog() as AlertDialog?)?.takeIf { it.isShowing } }
    val message = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
    dialog.getButton(if (positive) DialogInterface.BUTTON_POSITIVE else DialogInterface.BUTTON_NEGATIVE).performClick()
    return message
}

fun points(idcode: String) = Backend.state().getJSONArray("accounts").let { all ->
    (0 until all.length()).map { all.getJSONObject(it) }.first { it.getString("idcode") == idcode }.getInt("points") }

fun shownPoints(text: String) = text.removeSuffix("pt").replace(",", "").toInt()

/** The back end's record of a talk, and its log. */
fun talk(id: String): JSONObject = Backend.state().getJSONArray("talks").let { all ->
    (0 until all.length()).map { all.getJSONObject(it) }.first { it.getString("id") == id } }

fun talkLog(id: String) = talk(id).getJSONArray("log").let { log -> (0 until log.length()).map { log.getString(it) } }

/** Sends a MAIN API command as the other party's app would. */
fun peer(cmd: String, params: String): JSONObject {
    val connection = URL("https://livechat-api.service.example/api/api_sip/api_main2024.php/?cmd=$cmd").openConnection()
    connection.doOutput = true
    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
    connection.outputStream.use { it.write(params.toByteArray()) }
    return JSONObject(connection.inputStream.bufferedReader().readText())
}

/** A private field of the object. */
fun Any.field(name: String): Any? = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)

/** The call client that the service's presenter runs, once it has one. */
fun WebRtcService.client() = (field("presenter\$delegate") as Lazy<*>).value!!.field("client")
