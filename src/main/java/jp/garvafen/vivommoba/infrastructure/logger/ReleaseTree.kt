/*
 * Buffers release log entries and sends them in JSON batches to a remote logging API. Each
 * accepted log call adds a map of tag code, time, caller frame and message to a shared list. Once
 * ten entries have built up, or on the first entry after flush(), emitLog serialises the list,
 * clears it and sends it with the stored idcode. The idcode and flush flag live in the companion,
 * so every instance shares them.
 */
package jp.garvafen.vivommoba.infrastructure.logger

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import jp.co.bravino.softphone.licom.JsonUtil
import jp.garvafen.vivommoba.MyApplication
import jp.garvafen.vivommoba.infrastructure.api.LoggerApiClient
import jp.garvafen.vivommoba.infrastructure.api.shared.AppApiHelper
import jp.garvafen.vivommoba.shared.Prefs

import timber.log.Timber

class ReleaseTree : Timber.DebugTree() {

  private val CALLER_INFO_FORMAT = " <<< at %s@%s(%s:%s)"
  private val client: LoggerApiClient
  private val disposable: CompositeDisposable
  private val logList: ArrayList<Map<String, Any>>

  init {
    disposable = CompositeDisposable()
    client = AppApiHelper.loggerApiClient()
    logList = ArrayList()
    setUpUser()
  }

  override fun isLoggable(tag: String?, priority: Int): Boolean {
    // Only INFO and above pass: Log.DEBUG is 3, so VERBOSE and DEBUG are dropped while INFO (4),
    // WARN, ERROR and ASSERT are kept.
    return priority > android.util.Log.DEBUG
  }

  // Log calls come from any thread; the list is shared, so adding and sending take turns.
  @Synchronized
  override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
    val stackElement = getStack(Throwable().stackTrace)
    val callerInfo = if (stackElement == null) "-" else stackElement.formatForLogCat
    val logMap = HashMap<String, Any>()
    logMap["tag"] = loggerTag(priority)
    logMap["time"] = System.currentTimeMillis()
    logMap["class"] = stackElement?.fileName ?: ""
    logMap["method"] = stackElement?.methodName ?: ""
    logMap["line"] = stackElement?.lineNumber ?: 0
    logMap["message"] = "$message$callerInfo"

    logList.add(logMap)

    // flush() itself logs "flush" at INFO, so that very entry arrives here with the flag set and
    // sends the batch at once, even with fewer than ten entries.
    if (shouldFlush) {
      shouldFlush = false
      emitLog()
    } else if (logList.size >= logPerRequest) {
      emitLog()
    }
  }

  private fun getStack(stacks: Array<StackTraceElement>?): StackTraceElement? {
    // The frame at index 5 of a stack captured inside log is taken as the caller; a stack of fewer
    // than five frames yields null, and the caller info becomes "-".
    return if (stacks?.size ?: 0 < 5) null else stacks?.get(5)
  }

  private val StackTraceElement.formatForLogCat: String
    get() {
      val callerClassName = this.className
      // For className "a.b.Foo" the part before the last dot, "a.b", is used; a class name without
      // a dot gives an empty string.
      val index = callerClassName.lastIndexOf(".")
      val packageName = if (index == -1) "" else callerClassName.substring(0, index)
      return String.format(CALLER_INFO_FORMAT, this.methodName, packageName, this.fileName, this.lineNumber)
    }

  private fun emitLog() {
    val json = JsonUtil.toJsonString(logList)
    // The list is cleared before sending, so a failed send drops that batch; both results are
    // ignored, and the finished send leaves the composite.
    logList.clear()
    lateinit var disposable: Disposable
    disposable = client.sendDeviceLog(idcode, json)
      .delay(logFlushIntervalMillis, TimeUnit.MILLISECONDS)
      .subscribe({ _ -> this.disposable.delete(disposable) }, { _ -> this.disposable.delete(disposable) })
    this.disposable.add(disposable)
  }

  /**
   * Maps Android priorities to 0..5 for the server, e.g. WARN becomes 3; any unlisted priority,
   * such as ASSERT, becomes 5.
   */
  private fun loggerTag(priority: Int): Int {
    return when (priority) {
      android.util.Log.VERBOSE -> 0
      android.util.Log.DEBUG -> 1
      android.util.Log.INFO -> 2
      android.util.Log.WARN -> 3
      android.util.Log.ERROR -> 4
      else -> 5
    }
  }

  companion object {

    private var shouldFlush = false
    private const val logPerRequest = 10
    private const val logFlushIntervalMillis = (1 * 1000).toLong()
    private var idcode: String = ""

    fun setUpUser() {
      idcode = Prefs.get(MyApplication.instance).idcode ?: ""
    }

    fun flush() {
      shouldFlush = true
      Timber.i("flush")
    }
  }
}
