/*
 * Routes chat entities to an Event listener, passing some on at once and pacing others through
 * queues. Admin warnings, comments and room info are handed on directly in enqueue, on the
 * caller's thread. Stamps, and comments that carry sound, go into their own AppQueue and are
 * released one at a time by a worker thread that sleeps between items. A single-thread executor
 * per queue decides whether to start a worker. A running flag, guarded by the controller's
 * monitor, lets only one drain loop work a queue at a time. Workers hold the controller only
 * through a WeakReference, and stop() ends all further delivery.
 */
package jp.garvafen.vivommoba.shared

import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

import jp.garvafen.vivommoba.domain.entity.BaseChatEntity
import jp.garvafen.vivommoba.domain.entity.ChatAdminWarningEntity
import jp.garvafen.vivommoba.domain.entity.ChatCommentEntity
import jp.garvafen.vivommoba.domain.entity.ChatRoomInfoEntity
import jp.garvafen.vivommoba.domain.entity.ChatStampEntity

import timber.log.Timber

/**
 * A per-second limit of zero or less falls back to a queue argument of 1 and a one-second wait, so
 * pacing never runs without a delay.
 */
class ChatQueueController(val maxSoundPerSec: Int, val maxStampPerSec: Int, private val event: Event?) {
    /**
     * The comment, admin and room-info callbacks run inside enqueue on the caller's thread. The
     * stamp and sound callbacks run on a drain worker thread, so listeners must not assume one
     * thread for all five.
     */
    interface Event {
        fun onDequeueComment(sender: ChatQueueController, entity: ChatCommentEntity)
        fun onDequeueAdminComment(sender: ChatQueueController, entity: ChatAdminWarningEntity)
        fun onDequeueStamp(sender: ChatQueueController, entity: ChatStampEntity)
        fun onDequeueSound(sender: ChatQueueController, entity: ChatCommentEntity)
        fun onDequeueRoomInfo(sender: ChatQueueController, entity: ChatRoomInfoEntity)
    }

    /**
     * Used when a limit is non-positive or above 1000, where integer division gives 0.
     */
    private val defaultWaitMilliSec = 1000.toLong()
    private val soundQueue: AppQueue<ChatCommentEntity>
    private val soundExecutor: ScheduledExecutorService
    private val stampQueue: AppQueue<ChatStampEntity>
    private val stampExecutor: ScheduledExecutorService
    private val waitSoundMilliSec:Long
    private val waitStampMilliSec:Long
    /**
     * These flags are true while a drain loop owns the queue. They are only read and written under
     * synchronized(this).
     */
    private var runningSound: Boolean = false
    private var runningStamp: Boolean = false
    private var stopped: Boolean = false
    /**
     * While set, room-info entities passed to enqueue are dropped outright. They are not held for
     * later.
     */
    private var pendingRoomInfo: Boolean = false

    init {
        this.soundQueue = if (this.maxSoundPerSec > 0) AppQueue(this.maxSoundPerSec) else AppQueue(1)
        this.soundExecutor = Executors.newSingleThreadScheduledExecutor()
        this.stampQueue = if (this.maxStampPerSec > 0) AppQueue(this.maxStampPerSec) else AppQueue(1)
        this.stampExecutor = Executors.newSingleThreadScheduledExecutor()
        // Example: a limit of 4 gives 1000 / 4 = 250 ms between sounds. A limit of 2000 gives 0,
        // so the 1000 ms default is used instead.
        val soundWait = if(this.maxSoundPerSec > 0) 1000 / this.maxSoundPerSec else 0
        this.waitSoundMilliSec = if (soundWait > 0) soundWait.toLong() else this.defaultWaitMilliSec
        val stampWait = if(this.maxStampPerSec > 0) 1000 / this.maxStampPerSec else 0
        this.waitStampMilliSec = if (stampWait > 0) stampWait.toLong() else this.defaultWaitMilliSec
        Timber.i("waitSoundMilliSec "+soundWait)
        Timber.i("waitStampMilliSec "+stampWait)
    }

    fun pendEnqueueRoomInfo(isPending:Boolean) {
        this.pendingRoomInfo = isPending
    }

    /**
     * Once the controller is stopped, or either executor is shut down, every entity is ignored. A
     * comment can both show at once and be queued as sound.
     */
    fun enqueue(entity: BaseChatEntity) {
        if(this.stopped || this.soundExecutor.isShutdown || this.soundExecutor.isTerminated || this.stampExecutor.isShutdown || this.stampExecutor.isTerminated) return
        if(entity is ChatAdminWarningEntity) {
            // サウンドのみの場合のみイベントを発行しない
            if (!entity.getSoundOnly())
                this.event?.onDequeueAdminComment(this, entity)
        }
        // A sound-only stamp is neither queued nor delivered.
        if(entity is ChatStampEntity) {
            // サウンドのみの場合のみイベントを発行しない
            if (!entity.getSoundOnly())
                this.enqueueStamp(entity)
        }
        if(entity is ChatCommentEntity) {
            // サウンドのみの場合のみイベントを発行しない
            if (!entity.getSoundOnly())
                this.event?.onDequeueComment(this, entity)
            // The sound path ignores the sound-only flag: a sound-only comment is not shown but is
            // still queued for sound.
            if(entity.isSound()) {
                this.enqueueSound(entity)
            }
        }
        if(entity is ChatRoomInfoEntity) {
            if(!this.pendingRoomInfo) {
                this.event?.onDequeueRoomInfo(this, entity)
            }
        }
    }

    /**
     * The item is added to the queue on the caller's thread before the start check runs. The
     * executor is single-threaded, so start checks run one after another in the order they were
     * submitted.
     */
    private fun enqueueSound(entity: ChatCommentEntity) {
        this.soundQueue.enqueue(entity)
        val weakSelf = WeakReference(this)
        this.soundExecutor.execute {
            val self = weakSelf.get()?:return@execute
            // A drain thread is already running and will pick up the item just queued, so no
            // second thread is started. The flag is checked and set under the same lock as the
            // drain thread clears it, so an item queued just as the drain ends is not left behind.
            synchronized(self) {
                if (self.runningSound) {
                    return@execute
                }
                Timber.d("soundQueue started")
                self.runningSound = true
            }
            val wait = self.waitSoundMilliSec
            // the worker thread only holds the weak reference
            val thread = Thread(Runnable {
                var running = false
                do {
                    // The wait comes before each item, so items are dequeued no faster than the
                    // per-second limit.
                    Thread.sleep(wait)
                    // The worker exits if the controller has been garbage-collected or its flag
                    // has been cleared.
                    if(weakSelf.get()?.runningSound != true) break
                    val controller = weakSelf.get() ?: break
                    if(controller.stopped) break
                    // dequeue can return null. In that case no callback fires, but the loop still
                    // re-checks the size.
                    val item = controller.soundQueue.dequeue()
                    if (item != null) {
                        // The callback runs outside the lock, so a listener that enqueues from
                        // here does not deadlock with the size check below.
                        controller.event?.onDequeueSound(controller, item)
                    }
                    // Example: with a 250 ms wait and three queued sounds, callbacks come at about
                    // 250, 500 and 750 ms. The size then reads 0, the flag is cleared and the loop
                    // ends.
                    synchronized(controller) {
                        running = controller.soundQueue.size() > 0
                        controller.runningSound = running
                    }
                }while(running)
                Timber.d("soundQueue stopped")
            })
            thread.start()

        }
    }

    /**
     * This works like enqueueSound but uses the stamp queue, flag, executor and wait. Even when
     * the queue was idle, a new stamp is delivered only after one full wait.
     */
    private fun enqueueStamp(entity: ChatStampEntity) {
        this.stampQueue.enqueue(entity)
        val weakSelf = WeakReference(this)
        this.stampExecutor.execute {
            val self = weakSelf.get()?:return@execute
            synchronized(self) {
                if (self.runningStamp) {
                    return@execute
                }
                Timber.d("stampQueue started")
                self.runningStamp = true
            }
            val wait = self.waitStampMilliSec
            // the worker thread only holds the weak reference
            val thread = Thread(Runnable {
                var running = false
                do {
                    Thread.sleep(wait)
                    if(weakSelf.get()?.runningStamp != true) break
                    val controller = weakSelf.get() ?: break
                    if(controller.stopped) break
                    val item = controller.stampQueue.dequeue()
                    if (item != null) {
                        controller.event?.onDequeueStamp(controller, item)
                    }
                    synchronized(controller) {
                        running = controller.stampQueue.size() > 0
                        controller.runningStamp = running
                    }
                }while(running)
                Timber.d("stampQueue stopped")
            })
            thread.start()
        }

    }

    /**
     * Stopping is one-way. The executors cannot be restarted, so later enqueue calls return early
     * and items already queued are never delivered.
     */
    fun stop(){
        // Sets the flag and shuts both executors down, so their threads end; an active drain
        // thread exits at its next check.
        this.stopped = true
        this.soundExecutor.shutdown()
        this.stampExecutor.shutdown()
    }
}
