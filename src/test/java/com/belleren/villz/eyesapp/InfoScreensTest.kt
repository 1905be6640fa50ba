/*
 * Checks the information screens reached from MainActivity's navigation graph. Each FAQ topic
 * opens a dialog whose WebView must show the exact HTML that commonmark's default parser and
 * renderer produce from the topic's markdown asset for the current language. The learn screen is
 * checked against its own asset. The contact form must build a mail chooser. go navigates the
 * home_nav controller and returns the root view of the fragment that is now primary, which faq and
 * the tests search by id.
 */
package com.belleren.villz.eyesapp

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlRenderer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class InfoScreensTest {
    /**
     * Lazy, so each test builds its MainActivity on first use.
     */
    private val a: AppCompatActivity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }
    /**
     * The order matches the FAQ list positions. Assets are named topic-lang.md, for example
     * causas-en.md for position 3.
     */
    private val topics = listOf("que_es_miopia", "estadisticas", "sintomas", "causas", "tratamiento", "prevencion", "ejercicios")

    private fun go(id: Int): View {
        Navigation.findNavController(a, R.id.home_nav).navigate(id)
        Host.idle()
        return (a.supportFragmentManager.findFragmentById(R.id.home_nav) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!.requireView()
    }

    private fun md(file: String) = HtmlRenderer.builder().build().render(Parser.builder().build()
        .parse(a.assets.open(file).reader().readText()))

    /**
     * The HTML last passed to loadDataWithBaseURL, as recorded by the WebView shadow.
     */
    private fun shown(w: WebView) = shadowOf(w).lastLoadDataWithBaseURL.data

    private fun faq(i: Int): View {
        val rv = go(R.id.faq).findViewById<RecyclerView>(R.id.details_recycler)
        // Scrolling first ensures a bound holder for the position, since
        // findViewHolderForAdapterPosition gives null for rows not laid out.
        rv.scrollToPosition(i)
        Host.idle()
        rv.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
        Host.idle()
        // The topic dialog's content view, searched next for the title and WebView.
        return ShadowDialog.getLatestDialog().findViewById(android.R.id.content)
    }

    @Test
    fun faqTopics() {
        val titles = listOf("What is myopia?", "Statistics", "Symptoms", "Causes", "Treatment", "Prevention", "Exercises")
        for (i in topics.indices) {
            val d = faq(i)
            assertEquals(titles[i], d.findViewById<TextView>(R.id.faq_title).text.toString())
            assertEquals(md("${topics[i]}-en.md"), shown(d.findViewById(R.id.faq_details)))
        }
        assertEquals(md("eyesapp-en.md"), shown(go(R.id.aprendes).findViewById(R.id.eyes_app_text)))
    }

    @Test
    fun languages() {
        val saved = Locale.getDefault()
        try {
            // For "zh" the FAQ uses causas-zh.md, but the learn screen is expected to fall back to
            // eyesapp-en.md.
            for ((lang, learn) in listOf("es" to "es", "ca" to "ca", "zh" to "en")) {
                Locale.setDefault(Locale(lang))
                // Position 3 is the "causas" topic.
                assertEquals(md("causas-$lang.md"), shown(faq(3).findViewById(R.id.faq_details)))
                assertEquals(md("eyesapp-$learn.md"), shown(go(R.id.aprendes).findViewById(R.id.eyes_app_text)))
            }
        } finally {
            // Restoring the default locale keeps later tests in the saved language.
            Locale.setDefault(saved)
        }
    }

    @Test
    fun contact() {
        val v = go(R.id.contactFragment)
        val send = v.findViewById<CheckedTextView>(R.id.contact_btn)
        assertFalse(send.isEnabled)
        v.findViewById<EditText>(R.id.title).setText("Hi")
        // A description of only a space keeps Send disabled and unchecked, so both fields must
        // have non-blank text.
        v.findViewById<EditText>(R.id.desc).setText(" ")
        assertFalse(send.isEnabled || send.isChecked)
        v.findViewById<EditText>(R.id.desc).setText("Body")
        assertTrue(send.isEnabled && send.isChecked)
        send.performClick()
        // The chooser wraps a mailto SENDTO intent whose subject and text come from the title and
        // description fields.
        val c = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, c.action)
        val m = c.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, m.action)
        assertEquals("mailto", m.data!!.scheme)
        assertEquals("Hi", m.getCharSequenceExtra(Intent.EXTRA_SUBJECT).toString())
        assertEquals("Body", m.getCharSequenceExtra(Intent.EXTRA_TEXT).toString())
    }
}
