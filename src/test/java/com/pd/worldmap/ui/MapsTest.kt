/*
 * Robolectric tests drive the Maps activity end to end: each test builds a fresh activity, clicks
 * real views and drains the main looper before asserting. Helpers read the attached RecyclerView
 * rows as titles or as star drawable ids, and read whichever MapItemFragment sits in the
 * container. Star state is checked across two activity instances, so it must outlive one activity.
 * Install tests set permissions and the package manager through shadows, then check the files dir,
 * the started intents and the permission requests.
 */
package com.pd.worldmap.ui

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.pd.worldmap.R
import com.pd.worldmap.ui.adapters.MapsAdapter
import com.pd.worldmap.ui.fragments.GuideFragment
import com.pd.worldmap.ui.fragments.MapItemFragment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlinx.android.synthetic.main.activity_maps.*
import kotlinx.android.synthetic.main.fragment_map_item.view.*
import kotlinx.android.synthetic.main.item_map.view.*
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MapsTest {

    /**
     * Titles in the order the Maps tab lists them; assertions compare whole lists, so order
     * matters.
     */
    private val all = listOf("Sky Castle", "Desert Temple", "Parkour Tower")

    // FileProvider keeps its roots in a static cache, made for one process; each test has a new files dir
    @Before
    fun clearFileProviderCache() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * setup() drives the activity through create, start, resume and visible, so rows are laid out
     * on return.
     */
    private fun start() = Robolectric.buildActivity(Maps::class.java).setup().get()

    /**
     * Runs work queued on the main looper, so clicks, fragment transactions and filter results
     * take effect.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // Looked up anew each time: the tabs replace the fragment that holds the list
    private fun Maps.list() = findViewById<RecyclerView>(R.id.rvMaps)

    /**
     * childCount counts attached row views rather than adapter items, so an empty list yields an
     * empty result.
     */
    private fun Maps.titles() = (0 until list().childCount).map { list().getChildAt(it).tv_title.text.toString() }

    /**
     * Maps each row's star to the drawable resource id recorded when the drawable was created,
     * e.g. ic_star_active for a starred row.
     */
    private fun Maps.stars() = (0 until list().childCount).map { shadowOf(list().getChildAt(it).iv_star.drawable).createdFromResId }

    private fun Maps.tap(view: View) {
        view.performClick()
        idle()
    }

    /**
     * Throws ClassCastException if the container holds another fragment such as GuideFragment.
     */
    private fun Maps.page() = (supportFragmentManager.findFragmentById(R.id.container) as MapItemFragment).requireView()

    private fun grant(vararg permissions: String) = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)

    // Opens the first map's page and taps its Install button
    private fun Maps.install() {
        tap(list().getChildAt(0))
        tap(page().install)
    }

    /**
     * Adapter filtering runs off the main thread and its listener is posted to the main looper, so
     * the loop idles up to 500 times with 10 ms sleeps (about five seconds) until done flips. The
     * final idle lets the rows for the results be laid out. Whatever rows exist are returned even
     * if the wait runs out.
     */
    private fun Maps.filter(text: String): List<String> {
        var done = false
        (list().adapter as MapsAdapter).filter.filter(text) { done = true }
        for (i in 1..500) if (!done) { Thread.sleep(10); idle() }
        idle()
        return titles()
    }

    @Test
    fun startShowsEveryMapOnMapsTab() {
        val maps = start()

        assertEquals(all, maps.titles())
        assertEquals(View.VISIBLE, maps.cv_maps_active.visibility)
        assertEquals(View.GONE, maps.cv_maps.visibility)
    }

    @Test
    fun tappingRowOpensMapPageAndBackArrowReturns() {
        val maps = start()
        maps.tap(maps.list().getChildAt(1))

        val page = maps.page()
        assertEquals("Desert Temple", page.item_title.text.toString())
        assertEquals("Find the treasure of the temple and escape its traps.", page.item_description.text.toString())
        assertEquals(3, page.vpSlider.adapter!!.count)
        assertNotNull((page.vpSlider.getChildAt(0) as ImageView).drawable)
        assertEquals(View.VISIBLE, page.install.visibility)

        val toolbar = page.toolbar
        // The toolbar's first ImageButton child is taken as the back arrow; tapping it returns to
        // the full list.
        maps.tap((0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton })
        assertEquals(all, maps.titles())
    }

    @Test
    fun starMarksMapAcrossRestartAndSecondTapClearsIt() {
        // Stars Sky Castle in one activity, then a second start() checks that the star was kept
        // outside that activity.
        start().run { tap(list().getChildAt(0).iv_star) }
        val maps = start()
        assertEquals(listOf(R.drawable.ic_star_active, R.drawable.ic_star_deactive, R.drawable.ic_star_deactive), maps.stars())

        maps.tap(maps.list().getChildAt(0).iv_star)
        assertEquals(List(3) { R.drawable.ic_star_deactive }, maps.stars())
    }

    @Test
    fun starredTabShowsOnlyStarredMaps() {
        val maps = start()
        maps.tap(maps.list().getChildAt(0).iv_star)
        maps.tap(maps.list().getChildAt(2).iv_star)

        // Switching to Starred lists only rows 0 and 2, and the inactive cv_maps card becomes
        // visible beside the active starred card.
        maps.tap(maps.ll_starred)
        assertEquals(listOf("Sky Castle", "Parkour Tower"), maps.titles())
        assertEquals(View.VISIBLE, maps.cv_starred_active.visibility)
        assertEquals(View.VISIBLE, maps.cv_maps.visibility)

        // On the Starred tab row 1 is Parkour Tower; unstarring it drops it from the list at once.
        maps.tap(maps.list().getChildAt(1).iv_star)
        assertEquals(listOf("Sky Castle"), maps.titles())

        maps.tap(maps.ll_maps)
        assertEquals(all, maps.titles())
        assertEquals(View.VISIBLE, maps.cv_maps_active.visibility)
    }

    @Test
    fun guideTabShowsGuide() {
        val maps = start()
        maps.tap(maps.ll_guide)

        // The Guide tab puts GuideFragment in the container, and its root view is itself the
        // TextView showing guide_text.
        val guide = maps.supportFragmentManager.findFragmentById(R.id.container) as GuideFragment
        assertEquals(maps.getString(R.string.guide_text), (guide.requireView() as TextView).text.toString())
        assertEquals(View.VISIBLE, maps.cv_guide_active.visibility)
        assertEquals(View.GONE, maps.cv_guide.visibility)
    }

    @Test
    fun filterShowsMatchingTitlesAndEmptyTextShowsAll() {
        val maps = start()

        // Matching ignores case: "ER" hits the "er" in Desert and Tower but nothing in Sky Castle.
        assertEquals(listOf("Desert Temple", "Parkour Tower"), maps.filter("ER"))
        assertEquals(all, maps.filter(""))
    }

    @Test
    fun noStarredMapsAndUnmatchedFilterGiveEmptyLists() {
        val maps = start()
        maps.tap(maps.ll_starred)
        assertEquals(emptyList<String>(), maps.titles())

        maps.tap(maps.ll_maps)
        assertEquals(emptyList<String>(), maps.filter("zzz"))
    }

    @Test
    fun installCopiesWorldFileAndHandsItToMinecraft() {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val maps = start()
        maps.install()

        val world = maps.assets.open("files/sky_castle.mcworld").readBytes()
        assertArrayEquals(world, File(maps.filesDir, "sky_castle.mcworld").readBytes())
        val intent = shadowOf(maps).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("com.mojang.minecraftpe", intent.`package`)
        assertEquals("*/*", intent.type)
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.flags)
        // The same content Uri is set as both data and EXTRA_STREAM. Reading it back through the
        // resolver relies on the cache that clearFileProviderCache empties.
        assertEquals(intent.data, intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        assertArrayEquals(world, maps.contentResolver.openInputStream(intent.data!!)!!.readBytes())
    }

    @Test
    fun installAsksForEachMissingPermissionAndCopiesNothing() {
        val maps = start()
        maps.install()
        // With nothing granted, only the read permission is requested first, under code 103.
        assertEquals(103, shadowOf(maps).lastRequestedPermission.requestCode)
        assertArrayEquals(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), shadowOf(maps).lastRequestedPermission.requestedPermissions)

        grant(Manifest.permission.READ_EXTERNAL_STORAGE)
        maps.tap(maps.page().install)
        // After read is granted, the next tap asks for write alone under code 102, and the world
        // file is still not copied.
        assertEquals(102, shadowOf(maps).lastRequestedPermission.requestCode)
        assertArrayEquals(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), shadowOf(maps).lastRequestedPermission.requestedPermissions)
        assertFalse(File(maps.filesDir, "sky_castle.mcworld").exists())
    }

    @Test
    fun installWithoutMinecraftOpensItsStorePage() {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Only a browser is installed: starting Minecraft throws
        val browser = ComponentName("com.example.browser", "Browser")
        val packageManager = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        packageManager.addActivityIfNotPresent(browser)
        packageManager.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
        })
        // checkActivities(true) makes startActivity throw when no activity resolves the intent, so
        // only https VIEW intents can start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        val maps = start()
        maps.install()

        val intent = shadowOf(maps).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The fallback intent opens the store page for the same package id, which the registered
        // browser resolves.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.mojang.minecraftpe&hl=en"), intent.data)
        // Null shows that the failed launch was not recorded and nothing else started.
        assertNull(shadowOf(maps).nextStartedActivity)
    }
}
