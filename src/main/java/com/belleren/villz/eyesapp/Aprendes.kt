/*
 * Shows a Markdown help page in the layout's MarkdownView. The page's asset file is chosen by the
 * device's default language; loadData turns that asset into text and onViewCreated passes it to
 * the view.
 */
package com.belleren.villz.eyesapp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import us.feras.mdv.MarkdownView
import java.io.IOException
import kotlin.text.Charsets

class Aprendes : Fragment() {

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_aprende, container, false)
    }

    /**
     * Returns the asset's bytes decoded as UTF-8, or an empty string when the fragment has no
     * context or opening or reading throws IOException.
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

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        var lang: String? = java.util.Locale.getDefault().language
        // Only Spanish and Catalan have their own files, so "fr", for example, loads
        // eyesapp-en.md.
        if (lang != "es" && lang != "ca") lang = "en"
        val mdv = view.findViewById<MarkdownView>(R.id.eyes_app_text)
        mdv.loadMarkdown(loadData("eyesapp-$lang.md"))
    }
}
