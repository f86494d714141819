/*
 * Lists the maps from the hosting Maps activity and lets the user open one or toggle its star.
 * mapsList is the very list handed to MapsAdapter, so getMaps refills it in place and notifies the
 * adapter instead of building a new one. Each star toggle asks the activity to change the starred
 * set and then reloads, which is how the row icons pick up the new isStarred value.
 */
package com.pd.worldmap.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.pd.worldmap.Common.replace
import com.pd.worldmap.R
import com.pd.worldmap.ui.Maps
import com.pd.worldmap.ui.adapters.MapsAdapter
import com.pd.worldmap.ui.models.Map
import kotlinx.android.synthetic.main.fragment_maps.view.*
import kotlin.jvm.JvmStatic

class MapsFragment : Fragment() {

    private val mapsList = ArrayList<Map>()

    private val mapsAdapter: MapsAdapter by lazy {
        MapsAdapter(mapsList)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_maps, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().rvMaps.adapter = mapsAdapter
        requireView().rvMaps.layoutManager = LinearLayoutManager(requireView().rvMaps.context)
        setListeners()
        getMaps()
    }

    fun setListeners() {
        mapsAdapter.onItemClick = {
            navigateToMapItem(it)
        }
        // Chooses by the tapped map's current state: an unstarred map is added, a starred one
        // removed.
        mapsAdapter.onStarItemClick = {
            if (!it.isStarred) {
                addFavorite(it)
            } else {
                removeFavorite(it)
            }
        }
    }

    fun addFavorite(map: Map) {
        (activity as Maps).addToStarred(map)
        getMaps()
    }

    fun removeFavorite(map: Map) {
        (activity as Maps).removeFromStarred(map)
        getMaps()
    }

    fun navigateToMapItem(map: Map) {
        MapItemFragment.newInstance(map).replace(fragmentManager, true)
    }

    private fun getMaps() {
        // Clearing before addAll keeps the list from collecting duplicates across reloads.
        mapsList.clear()
        mapsList.addAll((activity as Maps).getMaps())
        mapsAdapter.notifyDataSetChanged()
    }

    companion object {
        @JvmStatic
        fun newInstance() =
            MapsFragment()
    }
}
