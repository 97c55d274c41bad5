/*
 * Holds one shared set of three executors. Disk work goes to a single thread, so database tasks
 * run one at a time in the order they are submitted. Network work goes to a three-thread pool. A
 * third executor hands tasks back to the main looper.
 */
package com.zenvera.lich.vannien.database

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Global executor pools for the whole application.
 */
class AppExecutors private constructor(private val diskIO: Executor, private val networkIO: Executor, private val mainThread: Executor) {

    fun diskIO(): Executor = diskIO

    fun mainThread(): Executor = mainThread

    fun networkIO(): Executor = networkIO

    private class MainThreadExecutor : Executor {
        private val mainThreadHandler = Handler(Looper.getMainLooper())

        override fun execute(command: Runnable) {
            // The command is queued on the main thread's message queue, so it runs later even when
            // execute is called from the main thread.
            mainThreadHandler.post(command)
        }
    }

    companion object {
        private val LOCK = Any()
        @Volatile
        private var sInstance: AppExecutors? = null

        fun getInstance(): AppExecutors {
            if (sInstance == null) {
                synchronized(LOCK) {
                    // Double-checked creation: the volatile field lets other threads see the
                    // finished instance once it is assigned.
                    if (sInstance == null) sInstance = AppExecutors(Executors.newSingleThreadExecutor(),
                            Executors.newFixedThreadPool(3),
                            MainThreadExecutor())
                }
            }
            return sInstance!!
        }
    }
}
