/*
 * Shows one Map in detail: an image slider, title, description and an install button, under a
 * toolbar with a back arrow. The map arrives as a Serializable argument under MAP, put there by
 * newInstance and read back in onCreate, which runs before onViewCreated uses it. The install tap
 * hands the map to the hosting activity, which has to be a Maps.
 */
package com.pd.worldmap.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.pd.worldmap.Common.ImageBannerAdapter
import com.pd.worldmap.R
import com.pd.worldmap.ui.Maps
import com.pd.worldmap.ui.models.Map
import kotlinx.android.synthetic.main.fragment_map_item.view.*
import kotlin.jvm.JvmStatic

/**
 * Bundle key shared by newInstance and onCreate.
 */
private const val MAP = "map"

class MapItemFragment : Fragment() {
    private var map: Map? = null

    /**
     * Lazy so it is built on first use in onViewCreated, after onCreate has filled map; touching
     * it earlier would hit the !! on a null map.
     */
    private val bannerAdapter: ImageBannerAdapter by lazy {
        ImageBannerAdapter(
            images = map!!.images,
            context = context
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_map_item, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            map = it.getSerializable(MAP) as Map
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as AppCompatActivity).setSupportActionBar(requireView().toolbar)
        setHasOptionsMenu(true)
        activity?.title = ""
        requireView().toolbar.setNavigationIcon(R.drawable.ic_imv_back_arrow)
        requireView().toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().vpSlider.adapter = bannerAdapter
        requireView().item_title.text = map!!.title_def
        requireView().item_description.text = map!!.desc_def
        requireView().install.setOnClickListener { (activity as Maps).sendMap(map!!) }
    }

    companion object {
        @JvmStatic
        fun newInstance(map: Map) =
            MapItemFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(MAP, map)
                }
            }
    }

}
