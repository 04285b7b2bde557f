/*
 * Buffers arbitrary items in a 300-slot blocking queue and drains them on a background thread,
 * passing each item to the handler in arrival order. enQueue starts a worker thread only when the
 * volatile flag shows none is running.
 */
package com.evrovan.scannersdk.support.utils

import java.util.concurrent.ArrayBlockingQueue

class WorkQueue(private val doWorkCall: UserWorkEventHandler) {
    internal val queueSize = 300
    private val list = ArrayBlockingQueue<Any>(queueSize)
    @Volatile
    private var isWorking = false

    fun clear() {
        list.clear()
    }

    @Suppress("unused")
    fun QueueEmpty(): Boolean {
        return list.isEmpty()
    }

    @Throws(InterruptedException::class)
    fun enQueue(o: Any) {
        // Blocks while all 300 slots are full.
        list.put(o)
        startWorker()
    }

    private fun startWorker() {
        if (!isWorking) {
            isWorking = true
            Thread { doWork() }.start()
        }
    }

    @Throws(InterruptedException::class)
    fun deQueue(): Any? {
        // Returns null instead of blocking when the queue is empty.
        return if (list.isNotEmpty()) {
            list.take()
        } else null

    }

    @Suppress("unused")
    fun QueueLength(): Int {
        return list.size
    }

    /**
     * Synchronized, so if two workers are started they drain one at a time.
     */
    @Synchronized
    private fun doWork() {
        var work: Any? = null
        try {
            while (list.size > 0) {
                work = deQueue()
                doWorkCall.doWork(work!!)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Cleared even after a handler throws. An item put after the loop's last check, or
            // left behind by a handler that threw, gets a fresh worker here.
            isWorking = false
            if (list.isNotEmpty()) startWorker()
        }

    }
}
