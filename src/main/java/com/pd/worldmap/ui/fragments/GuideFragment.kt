/*
 * Supplies a fragment that only inflates the static guide layout and holds no state or arguments.
 */
package com.pd.worldmap.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.pd.worldmap.R
import kotlin.jvm.JvmStatic

class GuideFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passes false because the fragment manager attaches the view to the container itself.
        return inflater.inflate(R.layout.fragment_guide, container, false)
    }

    companion object {
        @JvmStatic
        fun newInstance() =
            GuideFragment()
    }
}
