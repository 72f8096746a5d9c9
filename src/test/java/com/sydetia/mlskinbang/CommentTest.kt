/*
 * Drives the comment activity over the Firestore collection "commt". Stored comments must be
 * listed oldest first. A submitted comment is added under the signed-in user and the field is
 * cleared. Nothing is stored while signed out, and the list stops updating once the activity is
 * destroyed. rows() reads each visible row as "user: text".
 */
package com.sydetia.mlskinbang

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class CommentTest {
    private fun RecyclerView.rows(): List<String> {
        // Without a measure and layout pass the RecyclerView creates no child rows; the 5000-pixel
        // height leaves room for every row in this test.
        measure(0, 0)
        layout(0, 0, 1080, 5000)
        return (0 until childCount).map {
            val row = getChildAt(it)
            row.findViewById<TextView>(R.id.username).text.toString() + ": " +
                row.findViewById<TextView>(R.id.comment_text).text
        }
    }

    @Test
    fun listsCommentsOldestFirstAddsTheSubmittedOneAndStopsListeningWhenClosed() {
        val comments = FirebaseFirestore.getInstance().collection("commt")
        // Stored newest first, so the expected order can only come from sorting by timestamp and
        // not from insertion order.
        comments.add(commt("later", "user-b", Date(2_000)))
        comments.add(commt("earlier", "user-a", Date(1_000)))

        val screen = Robolectric.buildActivity(comment::class.java).setup()
        val activity = screen.get()
        val list = activity.findViewById<RecyclerView>(R.id.comment_recycler_view)
        waitUntil { list.adapter!!.itemCount == 2 }
        assertEquals(listOf("user-a: earlier", "user-b: later"), list.rows())

        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val field = activity.findViewById<EditText>(R.id.commentEditText)
        field.setText("Nice skins")
        activity.findViewById<Button>(R.id.submitCommentButton).performClick()
        assertEquals("User ID : $uid", ShadowToast.getTextOfLatestToast())
        waitUntil { field.text.isEmpty() && list.adapter!!.itemCount == 3 }
        assertEquals("$uid: Nice skins", list.rows()[2])

        // Without a signed-in user, Submit keeps the comment in the field and stores nothing
        FirebaseAuth.getInstance().signOut()
        field.setText("Not yet")
        activity.findViewById<Button>(R.id.submitCommentButton).performClick()
        // A condition that is already true just runs the main looper's pending work once, so
        // whatever the click or a write posted has happened before the asserts.
        waitUntil { true }
        assertEquals("Not yet", field.text.toString())
        assertEquals(3, list.adapter!!.itemCount)

        screen.destroy()
        comments.add(commt("after closing", "user-c", Date(3_000)))
        waitUntil { true }
        assertEquals(3, list.adapter!!.itemCount)
    }
}
