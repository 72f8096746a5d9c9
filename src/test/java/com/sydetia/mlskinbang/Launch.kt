/*
 * start() builds and resumes the activity by class name and idles the main looper for about a
 * second so that posted loads can fill the views. It then hands the window's root view to show(),
 * which walks the views depth first.
 */
package com.sydetia.mlskinbang

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

// Starts the app in Robolectric and prints the texts on its screen: MainActivity, or the activity that
// -Dactivity names (comment, diamondGift). Not a test: surefire runs it only when asked by name (README).
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun start() {
        val name = System.getProperty("activity") ?: "MainActivity"
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName("com.sydetia.mlskinbang.$name") as Class<out Activity>
        val activity = Robolectric.buildActivity(type).setup().get()
        val end = System.currentTimeMillis() + 1000
        waitUntil { System.currentTimeMillis() > end }
        println("== $name ==")
        show(activity.window.decorView)
    }

    private fun show(view: View) {
        // A hidden view is skipped together with all its children; an empty EditText prints its
        // hint in brackets instead.
        if (!view.isShown) return
        if (view is EditText) println("[${view.text.ifEmpty { view.hint ?: "" }}]")
        else if (view is TextView && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i))
    }
}
