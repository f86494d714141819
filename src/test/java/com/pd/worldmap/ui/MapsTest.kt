package com.pd.worldmap.ui

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import kotlinx.android.synthetic.main.activity_maps.*
import kotlinx.android.synthetic.main.fragment_maps.*
import kotlinx.android.synthetic.main.item_map.view.*

@RunWith(RobolectricTestRunner::class)
class MapsTest {

    private fun Maps.titles() = (0 until rvMaps.childCount).map { rvMaps.getChildAt(it).tv_title.text.toString() }

    @Test
    fun startShowsEveryMapOnMapsTab() {
        val maps = Robolectric.buildActivity(Maps::class.java).setup().get()

        assertEquals(listOf("Sky Castle", "Desert Temple", "Parkour Tower"), maps.titles())
        assertEquals(View.VISIBLE, maps.cv_maps_active.visibility)
        assertEquals(View.GONE, maps.cv_maps.visibility)
    }
}
