/*
 * Lists FAQ entries in a vertical RecyclerView and opens a bottom sheet with an entry's Markdown
 * answer when the entry is tapped. The adapter receives its items from DataClient together with a
 * click lambda. Each click reads the entry's details asset through loadData and renders it under
 * the entry's header.
 */
package com.belleren.villz.eyesapp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.belleren.villz.eyesapp.adapters.FaqAdapter
import com.belleren.villz.eyesapp.data.DataClient
import com.belleren.villz.eyesapp.model.FaqItem
import java.io.IOException
import kotlin.text.Charsets
import us.feras.mdv.MarkdownView

class FAQ : Fragment() {

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.activity_preguntas, container, false)

    /**
     * Returns the whole asset decoded as UTF-8, or an empty string when there is no context or an
     * IOException is thrown, so an unreadable path shows an empty answer.
     */
    fun loadData(inFile: String): String {
        var tContents = ""
        try {
            val stream = context?.assets?.open(inFile)
            if (stream != null) {
               val size = stream.available()
               val buffer = ByteArray(size)
               stream.read(buffer)
               stream.close()
               tContents = String(buffer, Charsets.UTF_8)
            }
        } catch (e: IOException) {
        }
        return tContents
    }

    private fun showDetailsDialog(faqItem: FaqItem) {
        // faqItem.details is used as an asset file name, not as the answer text itself.
        val details: String = loadData(faqItem.details)
        // Throws if the fragment is not attached, because context!! fails on null.
        val context = context!!
        val dialog: BottomSheetDialog = BottomSheetDialog(context)
        val viewGroup = LayoutInflater.from(context)
                .inflate(R.layout.faq_details, null, false)
        dialog.setContentView(viewGroup)
        viewGroup.findViewById<TextView>(R.id.faq_title).apply {
            text = faqItem.header
        }

        val mdv = viewGroup.findViewById<MarkdownView>(R.id.faq_details)
        mdv.loadMarkdown(details)

        dialog.show()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.details_recycler)
                .apply {
                    setHasFixedSize(false)
                    layoutManager = LinearLayoutManager(context,
                            RecyclerView.VERTICAL, false)
                    // On click listener for a faqItem clicked
                    adapter = FaqAdapter(faqItems = DataClient.Companion.FAQ.miopia()) { faqItem ->
                        showDetailsDialog(faqItem)
                    }
                }
    }
}
