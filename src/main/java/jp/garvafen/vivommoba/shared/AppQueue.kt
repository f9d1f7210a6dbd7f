package jp.garvafen.vivommoba.shared

import java.util.concurrent.ArrayBlockingQueue

class AppQueue<T>(val capacity: Int) {
    private val queue: ArrayBlockingQueue<T> = ArrayBlockingQueue(capacity)

    fun size(): Int {
        return queue.size
    }

    /**
     * False instead of an exception when the queue is full or item is null, both of which make add
     * throw.
     */
    fun enqueue(item: T): Boolean {

        return try {
            queue.add(item)
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Non-blocking: null when the queue is empty.
     */
    fun dequeue(): T? {

        return try {
            queue.poll()
        } catch (e: Exception) {
            null
        }
    }
}
