/*
 * Lets the user write a message with a title and a description and hands it to a mail app.
 * Text-change events from both fields are merged into one stream, and every event recomputes the
 * send button's state, so the button is checked and enabled only while both fields hold non-blank
 * text. A click builds a mailto intent with the title as subject and the description as body, then
 * opens a chooser.
 */
package com.belleren.villz.eyesapp

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatCheckedTextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.Fragment
import com.jakewharton.rxbinding.widget.RxTextView
import com.jakewharton.rxbinding.widget.TextViewAfterTextChangeEvent
import rx.Observable
import rx.functions.Action1

class ContactFragment : Fragment() {

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.activity_contact, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // sometimes you might wanna keep an eye on multiple views
        Observable.merge(
                RxTextView.afterTextChangeEvents(requireView().findViewById<AppCompatEditText>(R.id.title)),
                RxTextView.afterTextChangeEvents(requireView().findViewById<AppCompatEditText>(R.id.desc))
        ).subscribe(object : Action1<TextViewAfterTextChangeEvent> {
            // Runs after a change in either field and checks both fields each time. For example,
            // title "Hi" with description "   " leaves the button unchecked and disabled, because
            // trimming empties the description.
            override fun call(event: TextViewAfterTextChangeEvent) {
                requireView().findViewById<AppCompatCheckedTextView>(R.id.contact_btn)
                        .isChecked = (requireView().findViewById<AppCompatEditText>(R.id.title).text!!.trim().isNotEmpty() &&
                        requireView().findViewById<AppCompatEditText>(R.id.desc).text!!.trim().isNotEmpty())
                requireView().findViewById<AppCompatCheckedTextView>(R.id.contact_btn)
                        .isEnabled = (requireView().findViewById<AppCompatEditText>(R.id.title).text!!.trim().isNotEmpty() &&
                        requireView().findViewById<AppCompatEditText>(R.id.desc).text!!.trim().isNotEmpty())
            }
        })
        // handle Send contact details
        requireView().findViewById<AppCompatCheckedTextView>(R.id.contact_btn)
                .setOnClickListener(object : View.OnClickListener {
                    // ACTION_SENDTO with a mailto Uri is handled only by apps that accept mailto.
                    // createChooser asks the user to pick an app each time instead of using a
                    // default.
                    override fun onClick(view: View) {
                        // send via Intent mail client
                        Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto", "contact@mail.example", null
                                // pass details who will receive when the user
                                // opens up the mail client
                        )).apply {
                            // this will be pre-filed as the email's Subject
                            putExtra(Intent.EXTRA_SUBJECT, requireView()
                                    .findViewById<AppCompatEditText>(R.id.title).text)
                            // this will be pre-filed as the email's body
                            putExtra(Intent.EXTRA_TEXT, requireView()
                                    .findViewById<AppCompatEditText>(R.id.desc).text)
                        }.also {
                            // The extras hold each field's text as it is at click time, without
                            // trimming.
                            startActivity(Intent.createChooser(it, getString(R.string.send_mail)))
                        }
                    }
                })
    }

}
