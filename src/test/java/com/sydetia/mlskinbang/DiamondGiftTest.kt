/*
 * Tests the diamondGift draw screen and appwrite's reward calls, each on a fresh diamondStore
 * record. device() points ANDROID_ID at a new record, counts() reads back diamonds and tickets,
 * and shown() reads the two diamond labels and the ticket label.
 */
package com.sydetia.mlskinbang

import android.net.ConnectivityManager
import android.provider.Settings
import android.widget.LinearLayout
import android.widget.TextView
import io.appwrite.Client
import io.appwrite.services.Databases
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DiamondGiftTest {
    private val app = RuntimeEnvironment.getApplication()
    private val databases = Databases(Client(app))

    private fun device(id: String, diamonds: Int, tickets: Int) {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, id)
        runBlocking { databases.createDocument("refineDB", "diamondStore", id, diaObject(diamonds, tickets, 0, 0, id)) }
    }

    /**
     * Both counts come back as some Number type and are turned into Ints, in the order diamonds,
     * tickets.
     */
    private fun counts(id: String) = runBlocking { databases.getDocument("refineDB", "diamondStore", id) }.data
        .let { listOf(it["dia_count"], it["dia_tic_count"]).map { n -> (n as Number).toInt() } }

    private fun diamondGift.shown() = listOf(R.id.txt_dia_count, R.id.txt_dia_count_2, R.id.txt_diamond_tic_count)
        .map { findViewById<TextView>(it).text.toString() }

    // Opens the diamond screen on a new record of this device, once its counts show, runs beforeDraw and draws
    private fun drawOn(id: String, diamonds: Int, tickets: Int, beforeDraw: () -> Unit = {}): diamondGift {
        device(id, diamonds, tickets)
        val activity = Robolectric.buildActivity(diamondGift::class.java).setup().get()
        // Waiting for the stored counts on screen makes sure the activity has loaded its record
        // before the draw click.
        waitUntil { activity.shown() == listOf("$diamonds", "$diamonds", "$tickets") }
        beforeDraw()
        activity.findViewById<LinearLayout>(R.id.draw).performClick()
        return activity
    }

    @Test
    fun drawSpendsATicketShowsTheItemAndAddsWhatWasWon() {
        val activity = drawOn("draw-device", 7, 3)
        val reward = activity.findViewById<TextView>(R.id.txt_reward)
        waitUntil { reward.text.isNotEmpty() }
        // The reward reads "<item> <amount>". Appending "0" keeps a second element when the text
        // has only one word, and a non-numeric amount counts as 0; "Diamond 50" gives (Diamond,
        // 50).
        val (item, amount) = (reward.text.split(" ") + "0").let { it[0] to (it[1].toIntOrNull() ?: 0) }
        // One ticket is spent. From 7 diamonds and 3 tickets, "Ticket 2" expects [7, 4], "Diamond
        // 50" expects [57, 2], and any other item expects [7, 2].
        val expected = listOf(7 + if (item == "Diamond") amount else 0, 2 + if (item == "Ticket") amount else 0)
        waitUntil { counts("draw-device") == expected && activity.shown() == listOf(expected[0], expected[0], expected[1]).map(Int::toString) }
    }

    @Test
    fun drawWithoutTicketsChangesNothing() {
        val activity = drawOn("no-ticket-device", 5, 0)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Sorry! Not enough ticket!" }
        assertEquals("", activity.findViewById<TextView>(R.id.txt_reward).text.toString())
        assertEquals(listOf(5, 0), counts("no-ticket-device"))
    }

    @Test
    fun drawWithoutNetworkSaysSoAndShowsNoItem() {
        val activity = drawOn("offline-device", 5, 3) {
            // The network is removed only after the screen has loaded, so only the draw itself
            // runs offline; it must answer with the same toast as when there are no tickets.
            shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        }
        waitUntil { ShadowToast.getTextOfLatestToast() == "Sorry! Not enough ticket!" }
        assertEquals("", activity.findViewById<TextView>(R.id.txt_reward).text.toString())
    }

    @Test
    fun rewardsAddDiamondsAndTicketsEvenAfterTheLastTicketWasDrawn() {
        device("reward-device", 1, 0)
        // getReward returns true once it has added the amount. Starting from 1 and 0, the counts
        // end at 101 and 30, and rewardTicket adds one more ticket.
        assertTrue(runBlocking { appwrite().getReward(app, "Diamond", 100) })
        assertTrue(runBlocking { appwrite().getReward(app, "Ticket", 30) })
        assertEquals(listOf(101, 30), counts("reward-device"))
        runBlocking { appwrite().rewardTicket(app) }
        assertEquals(listOf(101, 31), counts("reward-device"))

        // A device id with no record makes getReward return false.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "unknown-device")
        assertFalse(runBlocking { appwrite().getReward(app, "Diamond", 100) })
    }

    @Test
    fun drawRuleRefusesMismatchedListsAndProbabilitiesNotSummingToOne() {
        // Both lists must have the same size and the probabilities must sum to 1, or
        // IllegalArgumentException is thrown; with weights 0 and 1 the result must be "b".
        assertThrows(IllegalArgumentException::class.java) {
            diamondGift.getRandomItemWithProbability(listOf("a", "b"), listOf(1.0))
        }
        assertThrows(IllegalArgumentException::class.java) {
            diamondGift.getRandomItemWithProbability(listOf("a", "b"), listOf(0.5, 0.4))
        }
        assertEquals("b", diamondGift.getRandomItemWithProbability(listOf("a", "b"), listOf(0.0, 1.0)))
    }
}
