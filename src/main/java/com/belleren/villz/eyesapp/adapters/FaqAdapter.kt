/*
 * Shows FAQ entries in a RecyclerView, each row displaying the item's header in
 * R.layout.info_item. Tapping a row passes its FaqItem to the faqItem callback supplied by the
 * caller.
 */
package com.belleren.villz.eyesapp.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.belleren.villz.eyesapp.R
import com.belleren.villz.eyesapp.model.FaqItem

open class FaqAdapter(val faqItems: List<FaqItem>, val faqItem: (FaqItem) -> Unit) : RecyclerView.Adapter<FaqAdapter.FaqAdapterHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FaqAdapterHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.info_item, parent, false)
        return FaqAdapterHolder(view)
    }

    override fun getItemCount(): Int = faqItems.size

    override fun onBindViewHolder(holder: FaqAdapterHolder, position: Int) {
        holder.bind(faqItems[position])
        // The listener is replaced on every bind, so a recycled row reports the item it now shows,
        // looked up by the position captured at bind time.
        holder.itemView.setOnClickListener {
            faqItem.invoke(faqItems[position])
        }
    }

    class FaqAdapterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(faqItem: FaqItem) {
            itemView.findViewById<AppCompatTextView>(R.id.item_field).text = faqItem.header
        }
    }
}
