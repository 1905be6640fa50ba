/*
 * Fills one onboarding page with a title, a text and an image taken from three parallel resource
 * arrays, at the index held in the "position" argument. When the fragment has no arguments, the
 * views keep their layout defaults.
 */
package com.belleren.villz.eyesapp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment

open class BoardingFragment : Fragment() {

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.onboarding_frag, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.apply {

            // getInt returns 0 when "position" is absent, so the first entry of each array is
            // shown.
            val position = getInt("position")

            requireView().findViewById<TextView>(R.id.boarding_title)
                    .text = resources.getStringArray(R.array.pager_title)[position]

            requireView().findViewById<TextView>(R.id.boarding_text)
                    .text = resources.getStringArray(R.array.pager_details)[position]

            // The TypedArray is recycled below, after the drawable has been read; a null drawable
            // leaves the image view as it is.
            val imgs = resources.obtainTypedArray(R.array.pager_image)
            val img = imgs.getDrawable(position)
            img?.also { drawable ->
                requireView().findViewById<ImageView>(R.id.intro_image)
                        .setImageDrawable(drawable)
            }

            imgs.recycle()
        }
    }

}
