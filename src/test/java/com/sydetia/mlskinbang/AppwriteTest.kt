/*
 * Checks the appwrite calls with Robolectric against the refineDB database, which the helpers read
 * and write directly through Databases. device() sets the ANDROID_ID that the calls use as this
 * device's document id, and viewWith() wraps one TextView, carrying the id the code under test
 * looks up, in a parent. Suspend calls run inside runBlocking, and waitUntil lets posted updates
 * reach the views.
 */
package com.sydetia.mlskinbang

import android.provider.Settings
import android.widget.FrameLayout
import android.widget.TextView
import com.google.firebase.firestore.FirebaseFirestore
import io.appwrite.Client
import io.appwrite.services.Databases
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppwriteTest {
    private val app = RuntimeEnvironment.getApplication()
    private val databases = Databases(Client(app))
    private val appwrite = appwrite()

    private fun create(collection: String, id: String, data: Any) =
        runBlocking { databases.createDocument("refineDB", collection, id, data) }

    private fun update(collection: String, id: String, data: Any) =
        runBlocking { databases.updateDocument("refineDB", collection, id, data) }

    /**
     * Reads one field as an Int and accepts whatever Number type the store hands back; a missing
     * document or field throws, which the last test catches with runCatching.
     */
    private fun number(collection: String, id: String, field: String) =
        (runBlocking { databases.getDocument("refineDB", collection, id) }.data[field] as Number).toInt()

    private fun viewWith(id: Int): Pair<FrameLayout, TextView> {
        val text = TextView(app).apply { this.id = id }
        return FrameLayout(app).apply { addView(text) } to text
    }

    private fun device(id: String) = Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, id)

    @Test
    fun signedInUserReadsEveryRecordOfACollection() {
        create("skins", "a", mapOf("name" to "Alucard"))
        create("skins", "b", mapOf("name" to "Layla"))
        val records = runBlocking {
            appwrite.userSignIn(app)
            appwrite.getWithField(app, "skins")
        }!!
        assertEquals(listOf("Alucard", "Layla"), records.map { JSONObject(it).getString("name") })
    }

    @Test
    fun mostDownloadedAreTheTop25ByCount() {
        // Values 1001 to 1030 are stored; the top 25, highest first, are 1030 down to 1006.
        for (i in 1..30) create("DownTime", "top-$i", mapOf("count" to 1000 + i))
        val records = runBlocking { appwrite.getMostDownList(app) }!!
        assertEquals((1030 downTo 1006).toList(), records.map { JSONObject(it).getInt("count") })
    }

    @Test
    fun downloadTimeStartsAtOneThenCountsAndStaysLive() {
        val (view, times) = viewWith(R.id.txt_times)
        // The first call must create the count at 1; the second raises it to 2 in the store and,
        // without another read, on screen.
        runBlocking { appwrite.addDownloadTime(app, view, "Layla-New-") }
        waitUntil { times.text.toString() == "1" }
        runBlocking { appwrite.addDownloadTime(app, view, "Layla-New-") }
        assertEquals(2, number("DownTime", "Layla-New-", "count"))
        waitUntil { times.text.toString() == "2" }
    }

    @Test
    fun diamondCountIsShownAndStaysLive() {
        device("count-device")
        // Four diamonds for this device; the later change to 9 must reach the view with no further
        // call, so getDiamondCount has to keep listening.
        create("diamondStore", "count-device", diaObject(4, 0, 0, 0, "count-device"))
        val (view, diamonds) = viewWith(R.id.txt_dia_count)
        runBlocking { appwrite.getDiamondCount(app, view) }
        waitUntil { diamonds.text.toString() == "4" }
        update("diamondStore", "count-device", mapOf("dia_count" to 9))
        waitUntil { diamonds.text.toString() == "9" }
    }

    @Test
    fun addUIDCreatesTheRecordOnceAndKeepsAnExistingOne() {
        device("uid-device")
        // The first addUID creates the record with dia_count 0; after it is set to 3, a second
        // addUID must keep the 3 instead of recreating the record.
        runBlocking { appwrite.addUID(app) }
        assertEquals(0, number("diamondStore", "uid-device", "dia_count"))
        update("diamondStore", "uid-device", mapOf("dia_count" to 3))
        runBlocking { appwrite.addUID(app) }
        assertEquals(3, number("diamondStore", "uid-device", "dia_count"))
    }

    @Test
    fun firestoreDownloadCountsAreCopiedUnderTheIdWithoutTheAppName() {
        // The Firestore id loses its first dash-separated part and gains a trailing dash, so
        // "…-Miya-Skin" becomes "Miya-Skin-", with times 7 copied as count 7.
        FirebaseFirestore.getInstance().collection("data").document("DownTime").collection("DownCollect")
            .document("Refine Bang Bang-Miya-Skin").set(mapOf("times" to 7L))
        appwrite.copyallfromfirestore(app)
        // The copy is not awaited, so the test polls for up to 15 s, and a read of a record not
        // yet written counts as null rather than a failure.
        waitUntil(15) { runCatching { number("DownTime", "Miya-Skin-", "count") }.getOrNull() == 7 }
    }
}
