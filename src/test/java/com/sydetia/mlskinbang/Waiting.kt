/*
 * Polls a condition, running the main looper's queued tasks before each check and sleeping 20 ms
 * between tries; after the given number of seconds (10 by default) the test fails.
 */
package com.sydetia.mlskinbang

import android.os.Looper
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

// Runs the main looper until the background work of the stand-ins has come back and the condition holds
fun waitUntil(seconds: Int = 10, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) fail("Condition not met within $seconds s")
        Thread.sleep(20)
    }
}
