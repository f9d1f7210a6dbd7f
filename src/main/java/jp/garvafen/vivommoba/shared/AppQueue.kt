package jp.garvafen.vivommoba.shared

import java.util.concurrent.ArrayBlockingQueue

class AppQueue<T>(val capacity: Int) {
    private val queue: ArrayBlockingQueue<T> = ArrayBlockingQueue(capacity)

    fun size(): Int {
        return queue.size
    }

    /**
     * False instead of an exception when the queue is full or obj is null, both of which make add
     * throw.
     */
    fun enqueue(obj: T): Boolean {

        return try {
            queue.add(obj)
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Non-blocking: null when the queue is empty.
     */
    fun dequeue(): T? {

        val obj: T? = try {
            queue.poll()
        } catch (e: Exception) {
            null
        }

        return obj
    }
}
