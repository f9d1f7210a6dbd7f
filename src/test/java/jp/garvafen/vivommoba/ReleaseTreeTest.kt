/*
 * Launches the app through SplashActivity with a linked account's deep link, then reads the log
 * batches the back end stored under device_logs. A warn line written between two flushes must
 * arrive in a batch of its own that ends with the flush line, and the debug line written with it
 * must never arrive. Each batch that a flush did not close must hold exactly ten lines, and every
 * line must carry a tag of at least 2.
 */
package jp.garvafen.vivommoba

import android.content.Intent
import android.net.Uri
import jp.garvafen.vivommoba.infrastructure.logger.ReleaseTree
import jp.garvafen.vivommoba.view.activity.SplashActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import timber.log.Timber

/** The app's log lines reach device_log of the replacement back end. */
@RunWith(RobolectricTestRunner::class)
class ReleaseTreeTest {

    @Before
    fun setUp() = Backend.start()

    @After
    fun tearDown() = endProcess()

    /**
     * Reads device_logs afresh on each call, so a later call also sees batches that arrived after
     * an earlier one.
     */
    private fun batches() = Backend.state().getJSONArray("device_logs").let { all -> List(all.length()) { all.getJSONObject(it) } }

    private fun lines(batch: JSONObject) = batch.getJSONArray("logs").let { logs -> List(logs.length()) { logs.getJSONObject(it) } }

    @Test
    fun startLinesGoInTensAtInfoAndAboveAndFlushSendsTheRest() {
        val app = RuntimeEnvironment.getApplication()
        val uri = "vivo://open?type=memb&prog_id=10&idcode=500001&pass=pw-500001&idcode_e=e7a1c500001&pass_e=p9f3d500001"
        val splash = Robolectric.buildActivity(SplashActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(app, SplashActivity::class.java)).setup().get()
        answerPermissions(splash, true)
        waitFor { nextStarted(splash) }

        val marker = "marker-${System.nanoTime()}"
        // Holding the tree's lock keeps the app's other threads from logging between these lines.
        synchronized(Timber.forest().single { it is ReleaseTree }) {
            // The first flush sends whatever the tree had already buffered, so the next batch can
            // hold only the marker lines and the second flush's own line.
            ReleaseTree.flush()
            Timber.d("$marker debug")
            Timber.w("$marker warn")
            ReleaseTree.flush()
        }
        val flushed = waitFor {
            // Messages are compared only up to " <<<", so anything appended after the text is
            // ignored; the expected pair shows the debug line was dropped and that a flush adds a
            // line reading flush.
            batches().firstOrNull { batch -> lines(batch).map { it.getString("message").substringBefore(" <<<") } == listOf("$marker warn", "flush") }
        }
        // The batch carries the idcode of the account from the deep link.
        assertEquals("500001", flushed.getString("idcode"))
        val all = batches()
        assertTrue(all.size > 1)
        for (batch in all) {
            val lines = lines(batch)
            // A batch whose last message starts with flush was cut short by a flush; any other
            // must have been sent on reaching ten lines.
            if (!lines.last().getString("message").startsWith("flush")) assertEquals(10, lines.size)
            for (line in lines) {
                assertTrue(line.getInt("tag") >= 2)
                assertTrue(!line.getString("message").startsWith("$marker debug"))
            }
        }
    }
}
