/*
 * Checks what MainActivity does at start-up, on its update and info screens, and with Glide's
 * configured disk cache. Each start() builds a new activity, so settings() written beforehand take
 * effect. openInfo() clicks the info icon and waits for the navigation controller to reach the
 * info destination. banner() reads the first child of the ad slot.
 */
package com.sydetia.mlskinbang

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.preference.PreferenceManager
import android.provider.Settings
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.bumptech.glide.Glide
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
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
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.nio.file.Files
import java.nio.file.attribute.PosixFilePermission.OTHERS_EXECUTE
import java.nio.file.attribute.PosixFilePermission.OTHERS_READ
import java.nio.file.attribute.PosixFilePermissions

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun MainActivity.navController() =
        (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    private fun MainActivity.openInfo(): MainActivity {
        findViewById<ImageView>(R.id.info).performClick()
        waitUntil { navController().currentDestination!!.id == R.id.activity_info }
        return this
    }

    /**
     * Null when the ad slot is empty; the nullable cast lets tests assert that no banner was
     * added.
     */
    private fun MainActivity.banner() = findViewById<LinearLayout>(R.id.adPlace).getChildAt(0) as AdView?

    private fun settings(vararg values: Pair<String, Any>) = PreferenceManager.getDefaultSharedPreferences(app).edit().apply {
        // commit() writes synchronously, so the values are in place for the next start(); a value
        // that is not a String, Boolean or Int is skipped.
        for ((key, value) in values) when (value) {
            is String -> putString(key, value)
            is Boolean -> putBoolean(key, value)
            is Int -> putInt(key, value)
        }
    }.commit()

    @Test
    fun opensOnTheUpdateScreenAndRegistersTheDevice() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "start-device")
        val activity = start()
        assertEquals(R.id.activity_update, activity.navController().currentDestination!!.id)

        val databases = Databases(Client(app))
        var record: Map<String, Any?>? = null
        waitUntil {
            // Registration runs in the background, so the record is polled, and a read that fails
            // because the record doesn't exist yet counts as not there.
            record = runCatching { runBlocking { databases.getDocument("refineDB", "diamondStore", "start-device") } }
                .getOrNull()?.data
            record != null
        }
        assertEquals("start-device", record!!["uid"])
        // Numbers come back from the store as Double, hence 0.0.
        assertEquals(0.0, record!!["dia_tic_count"])
    }

    @Test
    fun updateInstallsTheDownloadedApkOnlyWhenItExists() {
        val activity = start()
        val update = activity.findViewById<Button>(R.id.btn_update)
        update.performClick()
        // With no downloaded file the button starts nothing.
        assertNull(shadowOf(activity).nextStartedActivity)

        val apk = File(activity.filesDir, "App/update.apk")
        apk.parentFile!!.mkdirs()
        apk.writeText("apk")
        update.performClick()
        assertEquals("Install App", ShadowToast.getTextOfLatestToast())
        val install = shadowOf(activity).nextStartedActivity
        // At the default SDK level the file is offered as a content URI under the app's provider
        // authority, so no file path is exposed.
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.action)
        assertEquals("content", install.data!!.scheme)
        assertEquals("androidx.multidex.provider", install.data!!.authority)
        assertTrue(install.data!!.path!!.endsWith("update.apk"))

        // Before Android 7 the installer reads the file itself, downloaded private as apps' files are
        Files.setPosixFilePermissions(apk.parentFile!!.toPath(), PosixFilePermissions.fromString("rwx------"))
        Files.setPosixFilePermissions(apk.toPath(), PosixFilePermissions.fromString("rw-------"))
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is final, so reflection sets it to Android 6 and the finally block puts it back,
        // which keeps later tests on the configured level.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.M)
        try {
            update.performClick()
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(Uri.fromFile(apk), view.data)
        // The old path must also open the file to other apps: read on the file and search
        // (execute) on its folder, both of which were removed just above.
        assertTrue(OTHERS_READ in Files.getPosixFilePermissions(apk.toPath()))
        assertTrue(OTHERS_EXECUTE in Files.getPosixFilePermissions(apk.parentFile!!.toPath()))
    }

    @Test
    fun infoScreenShowsTheSavedLanguageAndAPersonalisationChoiceBanner() {
        // "lenCode" es switches the texts to Spanish, "bannerAds" true allows a banner, and
        // "personalAds" 2 asks for non-personalised ads, sent as npa "1".
        settings("lenCode" to "es", "bannerAds" to true, "personalAds" to 2)
        val activity = start().openInfo()
        assertEquals("Version : 2.2.0(20200)", activity.findViewById<TextView>(R.id.app_version).text.toString())
        val feedback = activity.findViewById<Button>(R.id.feedback)
        assertEquals("Enviar comentarios", feedback.text.toString())
        assertTrue(activity.findViewById<TextView>(R.id.info_txt_1).text.startsWith("Las actualizaciones"))

        val banner = activity.banner()!!
        assertSame(AdSize.MEDIUM_RECTANGLE, banner.adSize)
        assertEquals(adconfig().bannerAds, banner.adUnitId)
        assertEquals("1", banner.adRequest!!.getNetworkExtrasBundle(AdMobAdapter::class.java)!!.getString("npa"))

        feedback.performClick()
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals("http://m.me/examplepage", page.dataString)
    }

    @Test
    fun bannerOnlyWhenBannersAreOnAndAChoiceIsSaved() {
        settings("bannerAds" to true, "personalAds" to 1)
        // personalAds 1 gives a banner with no extras bundle, 0 means no choice is saved and so no
        // banner, and bannerAds false hides it whatever the choice.
        val personal = start().openInfo().banner()!!
        assertNull(personal.adRequest!!.getNetworkExtrasBundle(AdMobAdapter::class.java))

        settings("personalAds" to 0)
        assertNull(start().openInfo().banner())

        settings("bannerAds" to false, "personalAds" to 1)
        assertNull(start().openInfo().banner())
    }

    @Test
    fun glideAppliesTheAppModulesDiskCache() {
        // The disk cache size sits in private fields several objects deep, so the test follows
        // engine, diskCacheProvider, factory and diskCacheSize by reflection, searching each class
        // and its superclasses for each name.
        var value: Any = Glide.get(app)
        for (name in listOf("engine", "diskCacheProvider", "factory", "diskCacheSize")) {
            var type: Class<*> = value.javaClass
            while (type.declaredFields.none { it.name == name }) type = type.superclass
            value = type.getDeclaredField(name).apply { isAccessible = true }.get(value)!!
        }
        // 5000 MB in bytes is 5000 × 1024 × 1024 = 5,242,880,000, beyond the Int range, hence the
        // Long arithmetic.
        assertEquals(5000L * 1024L * 1024L, value)
    }
}
