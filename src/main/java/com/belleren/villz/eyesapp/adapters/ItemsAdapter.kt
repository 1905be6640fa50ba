/*
 * Backs a spinner-style list of plain strings, using one layout for the closed view and another
 * for the drop-down rows. Both paths go through createView, which reuses a recycled view when it
 * is given one.
 */
package com.belleren.villz.eyesapp.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import androidx.appcompat.widget.AppCompatTextView

import com.belleren.villz.eyesapp.R

open class ItemsAdapter(val profiles: List<String>) : BaseAdapter() {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return createView(position, convertView, parent, R.layout.profile_spinner_item)
    }

    /**
     * Both branches expect the layout to contain an AppCompatTextView with id item_field. A
     * recycled convertView is reused as is, so its layout has to match viewRes.
     */
    fun createView(position: Int, convertView: View?, parent: ViewGroup?, viewRes: Int): View {
        return if (convertView != null) {
            val field = convertView.findViewById<AppCompatTextView>(R.id.item_field)
            field.text = profiles[position]
            convertView
        } else {
            val view =
                LayoutInflater.from(parent?.context)
                    .inflate(viewRes, parent, false)
            val field = view.findViewById<AppCompatTextView>(R.id.item_field)
            field.text = profiles[position]
            view
        }
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return createView(position, convertView, parent, R.layout.profile_spinner_item_drpdown)
    }

    override fun getItem(position: Int): Any = profiles[position]

    /**
     * Ids are just positions, so the first string has id 0 and ids shift if the list changes.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getCount(): Int = profiles.size

}
