/*
 * Runs a live broadcast end to end under Robolectric: a deep link through splash and top into
 * LiveStreamingActivity, with room r100 on the back end read back as JSON to see what the app
 * sent. goLive() is the shared start and endLive() the shared finish. The fragment helpers look up
 * views by fragment class inside live, so they need goLive() to have set it first. services.run()
 * is called before each screen is built, and its result is checked for WebRtcService. The last
 * three tests build the chat and signalling handlers directly against the back end's ports, with
 * no screens at all.
 */
package jp.garvafen.vivommoba

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import io.socket.client.Socket
import jp.co.bravino.softphone.licom.JsonUtil
import jp.co.bravino.softphone.licom.SignalingMessageHandler
import jp.co.bravino.softphone.licom.SignalingMessageHandlerImpl
import jp.garvafen.vivommoba.presenter.ChatMessageHandlerImpl
import jp.garvafen.vivommoba.presenter.ChatMessageImpl
import jp.garvafen.vivommoba.service.WebRtcService
import com.google.android.material.tabs.TabLayout
import jp.garvafen.vivommoba.shared.StartUpType
import jp.garvafen.vivommoba.view.activity.LiveStreamingActivity
import jp.garvafen.vivommoba.view.activity.SplashActivity
import jp.garvafen.vivommoba.view.activity.TopActivity
import jp.garvafen.vivommoba.view.adapter.LiveTimelineViewAdapter
import jp.garvafen.vivommoba.view.adapter.LiveViewerTableViewAdapter
import jp.garvafen.vivommoba.view.fragment.LiveStreamingFragment
import jp.garvafen.vivommoba.view.fragment.LiveTimelineFragment
import jp.garvafen.vivommoba.view.fragment.LiveViewerListTableFragment
import jp.garvafen.vivommoba.view.shared.StampImageView
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.mediasoup.droid.SendTransport
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.webrtc.MediaStream
import java.time.Duration

/** Live streaming from the deep link of the account that owns room r100, against the replacement back end. */
@RunWith(RobolectricTestRunner::class)
class LiveStreamingTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Shared by open() and the service lookups, so the same Services instance sees every screen
     * this class opens.
     */
    private val services = Services(app)
    /**
     * Set only by goLive(); a test that reads it earlier gets
     * UninitializedPropertyAccessException.
     */
    private lateinit var live: LiveStreamingActivity

    @Before
    fun setUp() {
        Backend.start()
        grantPermissionsOnALockedPhone(app)
    }

    @After
    fun tearDown() = endProcess()

    /**
     * Throws NoSuchElementException if the back end has no room r100; with duplicates the first
     * one wins.
     */
    private fun room(): JSONObject = Backend.state().getJSONArray("rooms").let { rooms ->
        (0 until rooms.length()).map { rooms.getJSONObject(it) }.first { it.getString("id") == "r100" }
    }

    /**
     * Puts the room key first in the pushed object: {"type":"comment"} becomes
     * {"room":"r100","type":"comment"}. Only the first brace is touched, so nested objects keep
     * their shape.
     */
    private fun push(json: String) = Backend.push(json.replaceFirst("{", "{\"room\":\"r100\","))


    /**
     * The class to build comes from the started intent's component, so this opens whichever screen
     * the previous one asked for.
     */
    private fun open(intent: Intent): Activity {
        services.run()
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    /** From the deep link to the live screen, until the back end has both producers and the chat has said room_info. */
    private fun goLive() {
        // The transport id from before the deep link is kept, so the wait below needs a new
        // transport and not one left from earlier state.
        val before = room().getJSONObject("live").optString("transportId")
        val uri = "vivo://open?type=ope&prog_id=10&idcode=800002&pass=pw-800002&idcode_e=e7a1c800002&pass_e=p9f3d800002&live=1&prog_room_id=r100"
        val splash = Robolectric.buildActivity(SplashActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(app, SplashActivity::class.java)).setup().get()
        val top = open(waitFor { nextStarted(splash) })
        // The live screen is taken from top only after WebRtcService appears in services.run().
        waitFor { services.run().contains(WebRtcService::class.java.name) }
        live = open(waitFor { nextStarted(top) }) as LiveStreamingActivity
        // Both a new transportId and two producers in the room's live record; the first test then
        // finds an audio and a video track on the local stream.
        waitFor { room().getJSONObject("live").let { it.optString("transportId") != before && it.getJSONObject("producers").length() == 2 } }
        // root() is null until the fragment has a view, which keeps the wait going; a viewer count
        // other than the zero text shows room info has reached the screen.
        waitFor { root<LiveStreamingFragment>()?.let { text<LiveStreamingFragment>(R.id.viewerCountTextView) != "0人" } }
    }

    /**
     * First attached fragment of type F; null if there is none or its view is not made yet.
     */
    private inline fun <reified F : Fragment> root(): View? = live.supportFragmentManager.fragments.firstOrNull { it is F }?.view

    private inline fun <reified F : Fragment> text(id: Int) = root<F>()!!.findViewById<TextView>(id).text.toString()

    private inline fun <reified F : Fragment> click(id: Int) {
        root<F>()!!.findViewById<View>(id).performClick()
        waitFor { true }
    }

    /**
     * Only a dialog that is showing counts, since the latest dialog may be one already dismissed.
     */
    private fun confirm() {
        val dialog = waitFor { (ShadowDialog.getLatestDialog() as AlertDialog?)?.takeIf { it.isShowing } }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /**
     * Every test that goes live finishes here: the end button, its confirmation, then TopActivity
     * with startUpType ReturnWebSite.
     */
    private fun endLive() {
        click<LiveStreamingFragment>(R.id.endCallButton)
        confirm()
        val back = waitFor { nextStarted(live) }
        assertEquals(TopActivity::class.java.name, back.component!!.className)
        assertEquals(StartUpType.ReturnWebSite, back.getSerializableExtra("startUpType"))
    }

    private fun icon(id: Int) = shadowOf(root<LiveStreamingFragment>()!!.findViewById<ImageView>(id).drawable).createdFromResId

    /**
     * The adapter's own list, which is what the timeline assertions search.
     */
    private fun timeline() = (root<LiveTimelineFragment>()!!.findViewById<RecyclerView>(R.id.chatRecyclerView).adapter as LiveTimelineViewAdapter).list

    /**
     * identifier() of each row, compared below with memb_id strings from history.
     */
    private fun viewers(list: RecyclerView) = (list.adapter as LiveViewerTableViewAdapter).list.map { it.identifier() }

    /**
     * An empty list when the room has no history entries.
     */
    private fun history() = room().getJSONArray("history").let { h -> (0 until h.length()).map { h.getJSONObject(it) } }

    @Test
    fun goingLiveProducesBothTracksShowsThePreviewAndEndingSendsLiveEndAndStop() {
        goLive()
        val session = room().getJSONObject("live")
        // Status 2 with a connected transport, and appData carrying the deep link's prog_room_id.
        assertTrue(room().getInt("status") == 2 && session.getBoolean("transportConnected"))
        assertEquals("r100", JSONObject(session.getString("appData")).getString("prog_room_id"))
        // At least two checkAlives must reach the back end while the live runs.
        waitFor { room().getJSONObject("live").getInt("checkAlives") >= 2 }

        val service = services[WebRtcService::class.java]!!
        // field() reads private members by name, so renaming localMediaStream or produceTransport
        // breaks these lines.
        val stream = service.field("localMediaStream") as MediaStream
        val transport = service.client()!!.field("produceTransport") as SendTransport
        // The preview: main_video_view must be among the local video track's sinks.
        assertTrue((stream.videoTracks[0].field("sinks") as List<*>).contains(root<LiveStreamingFragment>()!!.findViewById(R.id.main_video_view)))
        // Each toggle must both disable the track and switch its icon to the off art.
        click<LiveStreamingFragment>(R.id.microphoneButton)
        assertEquals(false, stream.audioTracks[0].enabled())
        assertEquals(R.drawable.icon_mic_off_white, icon(R.id.microphoneButton))
        click<LiveStreamingFragment>(R.id.videoButton)
        assertEquals(false, stream.videoTracks[0].enabled())
        assertEquals(R.drawable.icon_video_off_white, icon(R.id.videoButton))

        endLive()
        waitFor { room().getJSONObject("live").getString("endReason") == "userOnStop" }
        // After endLive the send transport is closed, the room status is 9 and WebRtcService has
        // stopped itself.
        assertEquals("closed", transport.connectionState)
        assertEquals(9, room().getInt("status"))
        assertTrue(live.isFinishing && shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun chatShowsRoomInfoCommentsStampsTipsAndAdminWarningsAndReconnects() {
        goLive()
        val state = room()
        // The four texts must match the room's viewer count, points, appeal comment and the state
        // text of a room not yet on air; 407 shows the on-air text.
        assertEquals(listOf("${state.getJSONArray("viewers").length()}人", "${state.getInt("po_girl_sum")}pt", state.getString("stream_comment"), "休憩中"),
            listOf(R.id.viewerCountTextView, R.id.pointTextView, R.id.appealCommentInputTextView, R.id.liveStateTextView).map { text<LiveStreamingFragment>(it) })
        // takeIf makes the block null while the timer reads zero, so the wait ends once it has
        // ticked.
        waitFor { text<LiveStreamingFragment>(R.id.elapsedSecTextView).takeIf { it != "00:00:00" } }

        push("""{"type":"comment","memb_id":1002,"message":"こんばんは"}""")
        waitFor { timeline().any { it.message == "こんばんは" && it.type == LiveTimelineViewAdapter.CellType.Comment } }
        // The comment count must follow the back end's comment_cnt after the new comment.
        waitFor { text<LiveTimelineFragment>(R.id.commentCountTextView) == "コメント ${room().getInt("comment_cnt")}件" }

        val stamps = mutableListOf<String>()
        // Stamps are drawn as StampImageView children of the content view; the listener logs each
        // one added and removed.
        live.findViewById<ViewGroup>(android.R.id.content).setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View, child: View) { if (child is StampImageView) stamps += "shown" }
            override fun onChildViewRemoved(parent: View, child: View) { if (child is StampImageView) stamps += "gone" }
        })
        push("""{"type":"stamp","memb_id":1002,"message":"","stamp_sec":1,
            "stamp_img":"android.resource://jp.garvafen.vivommoba/drawable/noimage"}""")
        // The stamp must also appear as a Stamp cell in the timeline.
        waitFor { timeline().any { it.type == LiveTimelineViewAdapter.CellType.Stamp } }
        // Picasso's batching and the fade run on the looper clock, which only the test moves on.
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); stamps == listOf("shown", "gone") }

        push("""{"type":"tip","memb_id":1001,"message":"チップ","points":100}""")
        waitFor { timeline().any { it.message == "チップ" && it.type == LiveTimelineViewAdapter.CellType.Tip } }
        // A tip must raise the point text to the room's new po_girl_sum.
        waitFor { text<LiveStreamingFragment>(R.id.pointTextView) == "${room().getInt("po_girl_sum")}pt" }

        push("""{"type":"admin_warning","comment":"顔を映してください","view_sec":2,"acc_grp":1}""")
        val warning = root<LiveStreamingFragment>()!!.findViewById<TextView>(R.id.adminCommentTextview)
        waitFor { warning.visibility == View.VISIBLE && warning.text == "顔を映してください" }
        // The warning has a view_sec of 2, and this wait is allowed up to 10 for it to hide again.
        waitFor(10) { warning.visibility != View.VISIBLE }

        // After chat_drop a viewer_join must still move the viewer count, so the chat keeps
        // getting room events after the drop.
        push("""{"type":"chat_drop"}""")
        push("""{"type":"viewer_join","memb_id":1003,"viewer":{"nickname":"さとし"}}""")
        waitFor { text<LiveStreamingFragment>(R.id.viewerCountTextView) == "${room().getJSONArray("viewers").length()}人" }
        endLive()
    }

    @Test
    fun commentAppealOnAirViewerListAndKickReachTheServer() {
        goLive()
        click<LiveStreamingFragment>(R.id.chatButton)
        root<LiveTimelineFragment>()!!.findViewById<TextView>(R.id.chatEditText).text = "見てくれてありがとう"
        click<LiveTimelineFragment>(R.id.chatSendButton)
        waitFor { timeline().any { it.message == "見てくれてありがとう" } }
        val comments = room().getJSONArray("comments")
        // The sent comment is stored under 800002, the idcode from the deep link.
        assertEquals("800002", comments.getJSONObject(comments.length() - 1).getString("idcode"))

        click<LiveStreamingFragment>(R.id.appealCommentEditStartButton)
        root<LiveStreamingFragment>()!!.findViewById<TextView>(R.id.appealCommentEditText).text = "今夜は雑談です"
        click<LiveStreamingFragment>(R.id.appealCommentSendButton)
        // The appeal text must reach the room's stream_comment.
        waitFor { room().getString("stream_comment") == "今夜は雑談です" }

        click<LiveStreamingFragment>(R.id.liveOnAirWrappedView)
        // On air sets is_onair to 1, switches the state text, and turns the toggle's label to the
        // break action.
        waitFor { room().getInt("is_onair") == 1 && text<LiveStreamingFragment>(R.id.liveStateTextView) == "配信中" }
        assertEquals("休憩する", text<LiveStreamingFragment>(R.id.liveOnAirTextView))

        click<LiveStreamingFragment>(R.id.viewerCountWrappedView)
        val table = root<LiveViewerListTableFragment>()!!
        val viewing = table.findViewById<RecyclerView>(R.id.viewingListTableRecyclerView)
        // Tapping the viewer count opens the viewer table with the viewing list shown.
        assertEquals(View.VISIBLE, table.findViewById<View>(R.id.viewingListWrappedView).visibility)
        val tabs = table.findViewById<TabLayout>(R.id.tabLayout)
        tabs.getTabAt(1)!!.select()
        // The history tab's rows must list each history memb_id in the same order.
        waitFor { viewers(table.findViewById(R.id.viewerHistoryListTableRecyclerView)) == history().map { it.getString("memb_id") } }
        tabs.getTabAt(0)!!.select()
        // The first viewing row is kicked; after confirm the back end marks that member
        // kick_enabled 1 and the row leaves the viewing list.
        val id = viewers(viewing).first()
        waitFor { viewing.findViewHolderForAdapterPosition(0) }.itemView.findViewById<View>(R.id.kickButtonWrappedView).performClick()
        confirm()
        waitFor { history().first { it.getString("memb_id") == id }.getInt("kick_enabled") == 1 && id !in viewers(viewing) }
        endLive()
    }

    @Test
    fun serverStopEndsTheLiveAndReturnsToTop() {
        goLive()
        // A server live_stop returns to top with no end dialog, stops the service and leaves
        // status 3.
        push("""{"type":"live_stop","reason":"userOnPacketTimeout"}""")
        assertEquals(TopActivity::class.java.name, waitFor { nextStarted(live) }.component!!.className)
        assertTrue(live.isFinishing && shadowOf(services[WebRtcService::class.java]).isStoppedBySelf)
        assertEquals(3, room().getInt("status"))
    }

    @Test
    fun unansweredCheckAliveEndsTheLiveAfterThePingTimeout() {
        goLive()
        // The app first holds the produced rates of an answer, so that only the ping timeout can end the live.
        val answered = room().getJSONObject("live").getInt("checkAlives")
        // Two checkAlives past the count seen after goLive, before the stall is pushed.
        waitFor { room().getJSONObject("live").getInt("checkAlives") >= answered + 2 }
        push("""{"type":"live_stall"}""")
        // Up to 30 is allowed here for the ping timeout to end the live; the recorded end reason
        // must name it.
        assertEquals(TopActivity::class.java.name, waitFor(30) { nextStarted(live) }.component!!.className)
        assertEquals("userOnPingTimeout", room().getJSONObject("live").getString("endReason"))
    }

    @Test
    fun chatHandlerOpenedAgainKeepsOnlyItsNewSocketAndStream() {
        // The back end's own ws port, so the handler talks to it with no screens involved.
        val ws = Backend.state().getJSONObject("ports").getInt("ws")
        // "reopen" is one of the handler's channels, and sockets() counts back end socket records
        // containing it, which picks out this handler's connections.
        val handler = ChatMessageHandlerImpl("ws://localhost:$ws/chat", null, "", ChatMessageImpl("t", listOf("live_r100", "reopen")))
        fun sockets() = Backend.state().getJSONArray("sockets").let { all -> (0 until all.length()).count { all.getJSONObject(it).toString().contains("reopen") } }
        val got = mutableListOf<String>()
        // Each subscription adds its name per event, or "name error" on failure, so the list shows
        // which streams are still fed.
        fun open(name: String) = handler.open().subscribe({ got += name }, { got += "$name error" })
        open("first")
        waitFor { "first" in got }
        open("second")
        // Opening a second time while open must still leave one socket for this handler.
        waitFor { "second" in got && sockets() == 1 }
        handler.close()
        open("third")
        // After close and a new open there is again exactly one socket.
        waitFor { "third" in got && sockets() == 1 }
        // A room_info to every subscriber, which reaches the third stream only while its socket is kept.
        push("""{"type":"viewer_leave","memb_id":0}""")
        // The third stream must get a second event, from the push, so its socket is the one kept.
        waitFor { got.count { it == "third" } >= 2 }
        // No stream, old or new, may end in an error.
        assertTrue(got.none { it.endsWith("error") })
        handler.close()
    }

    @Test
    fun licomSignallingFallsBackToTheNextUriAndFailsWhenNoneAnswers() {
        val room = room()
        val port = Backend.state().getJSONObject("ports").getInt("live")
        // connect() returns whichever comes first, an event or an error, then closes the handler.
        fun connect(vararg uris: String): Any {
            val handler = SignalingMessageHandlerImpl(uris.toList(), room.getString("token"), room.getString("licom_room_id"), null, null, null)
            var first: Any? = null
            handler.open().subscribe({ first = first ?: it.event }, { first = first ?: it })
            return waitFor { first }.also { handler.close() }
        }
        // Port 1 is tried first; the back end's live port listed next must give Start.
        assertEquals(SignalingMessageHandler.EventCode.Start, connect("http://localhost:1/socket.io", "http://localhost:$port/socket.io"))
        // Neither port 1 nor port 2 answers, so the error names all uris as invalid.
        val error = connect("http://localhost:1/socket.io", "http://localhost:2/socket.io") as SignalingMessageHandler.Error
        assertEquals("all uri is invalid", error.description)
    }

    @Test
    fun licomJoinAndStopWithoutTheirFieldsStillReachTheClientAndNegativeDecimalsKeepTheirFraction() {
        val room = room()
        val port = Backend.state().getJSONObject("ports").getInt("live")
        val handler = SignalingMessageHandlerImpl(listOf("http://localhost:$port/socket.io"), room.getString("token"), room.getString("licom_room_id"), null, null, null)
        val events = mutableListOf<SignalingMessageHandler.Message>()
        handler.open().subscribe { events += it }
        waitFor { events.isNotEmpty() }
        val socket = handler.field("socket") as Socket
        // Calls the socket's own listeners with empty JSON objects, as if the server sent
        // joinProducer and stop with none of their fields.
        for (event in listOf("joinProducer", "stop")) socket.listeners(event).forEach { it.call(JSONObject()) }
        waitFor { events.any { it.event == SignalingMessageHandler.EventCode.Stop } }
        handler.close()
        // Both events must reach the subscriber, each with an empty message rather than being
        // dropped.
        assertEquals(listOf("", ""), events.filter { it.event in listOf(SignalingMessageHandler.EventCode.Join, SignalingMessageHandler.EventCode.Stop) }.map { it.message })
        // A negative decimal must parse to -1.5, not lose its fraction.
        assertEquals(-1.5, JsonUtil.toObject<Map<String, Any>>("""{"bitrate":-1.5}""")!!["bitrate"])
    }
}
