package jp.garvafen.vivommoba

import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * Starts the replacement back end (stubs/backend) once per test JVM, in a JVM of its own, and
 * reads or changes its state through its admin port.
 */
object Backend {
    private const val ADMIN = "http://localhost:18080"

    fun start() {
        if (runCatching { state() }.isSuccess) return
        val keystore = System.getProperty("backend.keystore")
        val log = File(File(keystore).parentFile, "backend.log")
        val java = File(System.getProperty("java.home"), "bin/java").path
        val classPath = System.getProperty("surefire.test.class.path") ?: System.getProperty("java.class.path")
        val process = ProcessBuilder(java, "-Dbackend.keystore=$keystore", "-cp", classPath,
            "stub.backend.Main", "stubs/backend/seed.json").redirectErrorStream(true).redirectOutput(log).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val deadline = System.currentTimeMillis() + 60_000
        while (!log.readText().contains("BACKEND READY")) {
            check(process.isAlive && System.currentTimeMillis() < deadline) { log.readText() }
            Thread.sleep(100)
        }
    }

    fun state() = JSONObject(URL("$ADMIN/_state").readText())

    fun push(body: String): JSONObject {
        val connection = URL("$ADMIN/_push").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(body.toByteArray()) }
        return JSONObject(connection.inputStream.bufferedReader().readText())
    }
}

/** Runs the main looper until the condition holds, while the app's background threads work. */
fun <T> waitFor(seconds: Int = 20, condition: () -> T?): T {
    val deadline = System.currentTimeMillis() + seconds * 1000L
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()?.let { if (it != false) return it }
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(50)
    }
}

/**
 * The phone a call reaches: every permission the app asks for granted, and the keyguard locked, which
 * the talk screens ask to dismiss.
 */
fun grantPermissionsOnALockedPhone(app: Application) {
    shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
    shadowOf(app.getSystemService(android.app.KeyguardManager::class.java)).setKeyguardLocked(true)
}

/** Answers the activity's pending permission request as a user would. */
fun answerPermissions(activity: Activity, grant: Boolean) {
    val request = shadowOf(activity).lastRequestedPermission ?: return
    if (grant) shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
    val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        IntArray(request.requestedPermissions.size) { result })
}

/** The next activity intent the app started, past the permission requests. */
fun nextStarted(activity: Activity): Intent? {
    var intent = shadowOf(activity.application).nextStartedActivity
    while (intent?.action == PackageManager.ACTION_REQUEST_PERMISSIONS) intent = shadowOf(activity.application).nextStartedActivity
    return intent
}

/**
 * What a new process would give the next test: no Koin, log trees, Prefs or local broadcasts left from this one,
 * and no timers of the app's screens left to post into its start.
 */
fun endProcess() {
    repeat(5) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
    io.reactivex.schedulers.Schedulers.shutdown()
    io.reactivex.schedulers.Schedulers.start()
    org.koin.core.context.stopKoin()
    timber.log.Timber.uprootAll()
    jp.garvafen.vivommoba.shared.Prefs::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
    androidx.localbroadcastmanager.content.LocalBroadcastManager::class.java.getDeclaredField("mInstance")
        .apply { isAccessible = true }.set(null, null)
}

/**
 * Android's part for services: runs each service the app starts, hands a later start to the
 * running one, binds it, and destroys it when the app stops it.
 */
class Services(private val app: Application) {
    private val running = mutableMapOf<String, ServiceController<out Service>>()

    /** Returns the names of the services started since the last call. */
    fun run(): List<String> {
        val started = mutableListOf<String>()
        while (true) {
            val stopped = shadowOf(app).nextStoppedService ?: break
            running.remove(stopped.component!!.className)?.destroy()
        }
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return started
            val name = intent.component!!.className
            val controller = running.getOrPut(name) {
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create()
                    .also { shadowOf(app).setComponentNameAndServiceForBindService(intent.component, it.get().onBind(intent)) }
            }
            // Robolectric records a bind as a start too; a bind carries no extras and starts nothing.
            if (intent.extras != null) {
                started += name
                controller.withIntent(intent).startCommand(0, 1)
            }
        }
    }

    operator fun <T : Service> get(type: Class<T>): T? = type.cast(running[type.name]?.get())
}
