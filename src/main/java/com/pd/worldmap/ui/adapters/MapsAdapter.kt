/*
 * Shows Map entries in a RecyclerView, each row with a background image, title and star icon, and
 * narrows the rows by title through a Filter. Rows are read from mapsFiltered, which starts as the
 * same list object passed in; the filter swaps in either that list or a new list of matches and
 * then redraws. Row and star taps go out through two callback properties that the owner assigns.
 */
package com.pd.worldmap.ui.adapters

import android.content.Context
import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pd.worldmap.Common.setImage
import com.pd.worldmap.R
import com.pd.worldmap.ui.models.Map
import kotlinx.android.synthetic.main.item_map.view.*

class MapsAdapter(val maps: List<Map>) : RecyclerView.Adapter<MapsAdapter.ViewHolder>(), Filterable {

    // Taken from the parent each time a row view is created, so it stays null until the first
    // onCreateViewHolder call.
    var context: Context? = null

    // Rows actually shown; getItemCount and onBindViewHolder both index into it, so positions
    // refer to this list, not to maps.
    private var mapsFiltered: ArrayList<Map> = ArrayList()
    var onItemClick: (Map) -> Unit = {}
    var onStarItemClick: (Map) -> Unit = {}

    init {
        // The filtered list starts out as the full list
        mapsFiltered = maps as ArrayList<Map>
    }

    // Blur input is shrunk to this fraction first, so a 1000x500 bitmap is blurred at 400x200, and
    // the returned bitmap keeps that smaller size.
    private val BITMAP_SCALE = 0.4f
    private val BLUR_RADIUS = 7.5f

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_map, parent, false)
        context = parent.context
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mapsFiltered.size
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * An empty query restores the full list; otherwise each title_def is lowercased and
             * kept if it contains the lowercased query, so "EU" keeps "Europe", in the original
             * order.
             */
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                run {
                    mapsFiltered = if (charSequence.toString().isEmpty())
                        maps as ArrayList<Map>
                    else {
                        val resultList = ArrayList<Map>()
                        for (row in maps) {
                            if (
                                row.title_def.toLowerCase().contains(charSequence.toString().toLowerCase())
                            )
                                resultList.add(row)
                        }
                        resultList
                    }
                    val filterResults = FilterResults()
                    filterResults.values = mapsFiltered
                    return filterResults
                }
            }

            /**
             * Installs the list built by performFiltering and redraws every row, since the whole
             * set may have changed.
             */
            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults) {
                mapsFiltered = filterResults.values as ArrayList<Map>
                notifyDataSetChanged()
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mapsFiltered[position]
        // Listeners are set again on each bind because holders are recycled, and each lambda
        // captures this position's item.
        holder.itemView.setOnClickListener {
            onItemClick(item)
        }
        with(holder.itemView){
            iv_star.setOnClickListener {
                onStarItemClick(item)
            }
            // Needs item.images to be non-null and non-empty; only the first image is shown.
            image_back.setImage(item.images!![0].image)
            tv_title.text = item.title_def
            // The icon only reflects isStarred at bind time, so it changes only when the row is
            // bound again.
            if (item.isStarred){
                Log.d("maps log",item.title_def)
                iv_star.setImageResource(R.drawable.ic_star_active)
            } else {
                iv_star.setImageResource(R.drawable.ic_star_deactive)
            }
        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iv_back: ImageView = view.findViewById(R.id.image_back)
        val tv_title: TextView = view.findViewById(R.id.tv_title)
        val iv_star: ImageView = view.findViewById(R.id.iv_star)

    }

    // Downscales without filtering, copies that bitmap as the output buffer, runs
    // ScriptIntrinsicBlur from one Allocation into the other, then copies the pixels back.
    fun blur(context: Context?, image: Bitmap): Bitmap? {
        val width = Math.round(image.width * BITMAP_SCALE)
        val height = Math.round(image.height * BITMAP_SCALE)
        val inputBitmap = Bitmap.createScaledBitmap(image, width, height, false)
        val outputBitmap = Bitmap.createBitmap(inputBitmap)
        val rs = RenderScript.create(context)
        val theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
        val tmpIn = Allocation.createFromBitmap(rs, inputBitmap)
        val tmpOut = Allocation.createFromBitmap(rs, outputBitmap)
        theIntrinsic.setRadius(BLUR_RADIUS)
        theIntrinsic.setInput(tmpIn)
        theIntrinsic.forEach(tmpOut)
        tmpOut.copyTo(outputBitmap)
        return outputBitmap
    }

}
