package com.pd.worldmap.Common

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.pd.worldmap.R
import com.pd.worldmap.ui.models.Image

class ImageBannerAdapter(   val images : List<Image>?,
                            val context : Context?
) : PagerAdapter() {

    private var inflater : LayoutInflater? = null

    override fun getCount(): Int {
        return images!!.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // instantiateItem returns the inflated page view itself as the page key, so an identity
        // check is enough to match a view to its key.
        return view === `object`
    }

    /**
     * A new slide view is inflated each time a position is requested, and it is inserted at index
     * 0 of the container.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        //Получаем инфлейтер и инфлейтим вид слайда
        inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v = inflater!!.inflate(R.layout.item_image_banner, null)

        //Получаем View для картинки

        val imageView: ImageView = v.findViewById(R.id.ivBanner)

        //Присваиваем ей изображение

        imageView.setImage(images?.get(position)?.image!!)

        //Добавляем наш слайд на ViewPager и возвращаем само View
       container.addView(v,0)
        return v
    }

    /**
     * The object here is the view returned by instantiateItem, which is why the cast to View
     * holds.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        //Удаляем наш слайд из ViewPager
       container.removeView(`object` as View)
    }
}
