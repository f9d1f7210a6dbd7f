/*
 * Checks ChatMessageImpl, which builds the subscribe and unsubscribe frames and turns each
 * incoming JSON frame into the entity for its action. It also checks ChatQueueController, which
 * hands entities to an Event listener. Comments, admin warnings and room info are in the
 * listener's list as soon as enqueue returns. Stamps and sounds come later from pool threads,
 * within per-second limits. After stop, nothing more is delivered and those threads end.
 */
package jp.garvafen.vivommoba

import jp.garvafen.vivommoba.domain.entity.BaseChatEntity
import jp.garvafen.vivommoba.domain.entity.ChatAdminWarningEntity
import jp.garvafen.vivommoba.domain.entity.ChatCommentEntity
import jp.garvafen.vivommoba.domain.entity.ChatRoomInfoEntity
import jp.garvafen.vivommoba.domain.entity.ChatStampEntity
import jp.garvafen.vivommoba.domain.entity.ChatTipEntity
import jp.garvafen.vivommoba.presenter.ChatMessageImpl
import jp.garvafen.vivommoba.shared.ChatQueueController
import org.json.JSONException
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList

/** The chat rules: how chat frames are read, and what the queue lets through per second. */
@RunWith(RobolectricTestRunner::class)
class ChatQueueTest {
    /**
     * A frame carrying idcode 800002 is read as the app's own comment, and live_r100 is the
     * channel named in the subscribe frame.
     */
    private val chat = ChatMessageImpl("800002", listOf("live_r100"))

    @After
    fun tearDown() = endProcess()

    /**
     * more is pasted before the closing brace, so it must begin with a comma; message is "m" plus
     * the action, e.g. "mcomment".
     */
    private fun frame(action: String, idcode: String = "1002", more: String = "") = chat.onMessage("""{"action":"$action","comment_id":7,
        "idcode":"$idcode","nickname":"ゆうき","time_stamp_unix":1700000000,"message":"m$action","sound":0,"sound_file":"","sound_only":0$more}""")

    @Test
    fun chatFramesBecomeTheirEntitiesAndTheAppsOwnCommentsAreMarked() {
        val start = JSONObject(chat.startMessage())
        assertEquals(listOf("subscribe", "live_r100"), listOf(start.getString("action"), start.getJSONArray("channel").getString(0)))
        assertEquals("unsubscribe", JSONObject(chat.stopMessage()).getString("action"))

        val info = chat.onMessage("""{"action":"room_info","status":2,"viewer_list":[{"memb_id":1001,"kick_enabled":1}],"po_girl_sum":25,
            "comment_cnt":3,"uptime_sec":3725,"is_onair":1,"stream_comment":"ようこそ"}""") as ChatRoomInfoEntity
        // kick_enabled 1 reads as true, uptime_sec 3725 reads as 3725L, and status 2 with is_onair
        // 1 reads as able to go on air and on air; status 1 on the next line gives false.
        assertEquals(listOf("1001", true, 25, 3, 3725L, true, true, "ようこそ"), listOf(info.viewerList[0].identifier(), info.viewerList[0].kicked(),
            info.totalPoint, info.commentCount, info.liveSec(), info.canOnAir(), info.isOnAir(), info.appealComment()))
        assertEquals(false, (chat.onMessage("""{"action":"room_info","status":1}""") as ChatRoomInfoEntity).canOnAir())
        // A viewer is the same viewer in the next room_info, also in a set.
        val again = chat.onMessage("""{"action":"room_info","viewer_list":[{"memb_id":1001}]}""") as ChatRoomInfoEntity
        // Equality and hash follow the viewer, so two parsed copies of viewer 1001 collapse to one
        // set element.
        assertEquals(1, setOf(info.viewerList[0], again.viewerList[0]).size)

        assertEquals(listOf(false, true), listOf(frame("comment"), frame("comment", "800002")).map { (it as ChatCommentEntity).myComment })
        val stamp = frame("stamp", more = ""","stamp_img":"s.png","stamp_width_ratio":0.25,"stamp_sec":2""") as ChatStampEntity
        assertEquals(listOf("s.png", 0.25, 2.0), listOf(stamp.stamp_img, stamp.stamp_width_ratio, stamp.stamp_sec))
        assertEquals("t.png", (frame("tip", more = ""","stamp_img":"t.png"""") as ChatTipEntity).stamp_img)
        assertEquals(7, (frame("admin_warning") as ChatAdminWarningEntity).comment_id)
        // An action with no entity of its own gives the base class itself, not a subclass.
        assertEquals(BaseChatEntity::class.java, frame("room_status_change").javaClass)
        assertTrue(runCatching { chat.onMessage("not json") }.exceptionOrNull() is JSONException)
    }

    @Test
    fun queuePassesCommentsAtOnceAndKeepsStampsAndSoundsWithinTheirPerSecondLimits() {
        // A copy-on-write list is used because stamp and sound callbacks arrive on the queue's
        // threads while the test thread reads.
        val got = CopyOnWriteArrayList<String>()
        val queue = ChatQueueController(1, 2, object : ChatQueueController.Event {
            override fun onDequeueComment(sender: ChatQueueController, entity: ChatCommentEntity) { got += entity.message }
            override fun onDequeueAdminComment(sender: ChatQueueController, entity: ChatAdminWarningEntity) { got += "admin" }
            override fun onDequeueStamp(sender: ChatQueueController, entity: ChatStampEntity) { got += "stamp" }
            override fun onDequeueSound(sender: ChatQueueController, entity: ChatCommentEntity) { got += "sound" }
            override fun onDequeueRoomInfo(sender: ChatQueueController, entity: ChatRoomInfoEntity) { got += "room ${entity.commentCount}" }
        })
        val sound = ""","sound":1,"sound_file":"https://sounds.example/a.mp3""""
        repeat(5) { queue.enqueue(frame("stamp")) }
        listOf(frame("comment", more = sound), frame("tip", more = sound), frame("comment", more = "$sound,\"sound_only\":1"), frame("admin_warning"))
            .forEach { queue.enqueue(it) }
        // A room_info enqueued while pending is set never reaches the listener, even after pending
        // is cleared: only "room 2" is ever recorded.
        queue.pendEnqueueRoomInfo(true)
        queue.enqueue(chat.onMessage("""{"action":"room_info","comment_cnt":1}"""))
        queue.pendEnqueueRoomInfo(false)
        queue.enqueue(chat.onMessage("""{"action":"room_info","comment_cnt":2}"""))
        // Stamps and tips are comments too, and an admin warning is both, as the controller's type checks say.
        val atOnce = List(5) { "mstamp" } + listOf("mcomment", "mtip", "admin", "madmin_warning", "room 2")
        // This is checked with no wait after the enqueues. The sound_only comment gives no comment
        // call, and the admin warning calls the admin callback before the comment callback.
        assertEquals(atOnce, got.toList())
        Thread.sleep(2500)
        // After 2.5 s, the limits (1, 2) have let out two stamps and one sound; sorting removes
        // the order between the two kinds.
        assertEquals(listOf("sound", "stamp", "stamp"), got.drop(atOnce.size).sorted())

        queue.stop()
        // Even a comment, which is normally passed at once, is not delivered after stop, and the
        // three stamps still pending never come: the count is the same 1.5 s later.
        queue.enqueue(frame("comment", more = sound))
        Thread.sleep(1500)
        assertEquals(atOnce.size + 3, got.size)
    }

    @Test
    fun queueSpacesStampsAndSoundsOverTheSecondAndStopEndsItsThreads() {
        // This snapshot of the threads alive before the queue exists lets the threads it starts be
        // told apart.
        val before = Thread.getAllStackTraces().keys
        val got = CopyOnWriteArrayList<Pair<String, Long>>()
        val queue = ChatQueueController(2, 2, object : ChatQueueController.Event {
            override fun onDequeueComment(sender: ChatQueueController, entity: ChatCommentEntity) {}
            override fun onDequeueAdminComment(sender: ChatQueueController, entity: ChatAdminWarningEntity) {}
            override fun onDequeueStamp(sender: ChatQueueController, entity: ChatStampEntity) { got += "stamp" to System.nanoTime() }
            override fun onDequeueSound(sender: ChatQueueController, entity: ChatCommentEntity) { got += "sound" to System.nanoTime() }
            override fun onDequeueRoomInfo(sender: ChatQueueController, entity: ChatRoomInfoEntity) {}
        })
        repeat(2) { listOf(frame("stamp"), frame("comment", more = ""","sound":1,"sound_file":"https://sounds.example/a.mp3"""")).forEach { queue.enqueue(it) } }
        // waitFor treats false as not yet done, so it polls until all four callbacks have come.
        waitFor { got.size == 4 }
        // Two a second: half a second between the two of each kind, not both at once after one wait.
        for (kind in listOf("stamp", "sound")) {
            val (first, second) = got.filter { it.first == kind }.map { it.second }
            // 400 ms in nanoseconds, which is half a second less 100 ms of slack; nanoTime is used
            // because it only moves forward.
            assertTrue(second - first >= 400_000_000L)
        }

        // "pool-" is the name prefix of threads made by the default Executors thread factory, and
        // at least one such thread must be new.
        val executors = Thread.getAllStackTraces().keys.filter { it !in before && it.name.startsWith("pool-") }
        assertTrue(executors.isNotEmpty())
        queue.stop()
        waitFor { executors.none { it.isAlive } }
    }
}
