package com.belleren.villz.eyesapp

import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckedTextView
import com.jakewharton.rxbinding.widget.RxTextView
import com.jakewharton.rxbinding.widget.TextViewAfterTextChangeEvent
import com.parse.FindCallback
import com.parse.ParseException
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser
import com.parse.SaveCallback
import com.pixplicity.easyprefs.library.Prefs
import com.belleren.villz.eyesapp.data.parse.ParseUserDetails
import rx.functions.Action1

/**
 * Lets the logged-in user change their name. The email is shown but never editable here.
 */
open class EditProfileActivity : AppCompatActivity() {

    lateinit var mDialog:ProgressDialog

    // The UserDetails row that getUserDetails loaded or the last save created; saves update it.
    var details: ParseObject? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The dialog exists before any click listener can show it.
        mDialog = ProgressDialog(this)

        // layout
        setContentView(R.layout.activity_edit_profile)

        //loadProfileDetails
        getUserDetails()

        val emailEditText = findViewById<EditText>(R.id.email)
        emailEditText.isEnabled = false // make this field non editable to users

        RxTextView.afterTextChangeEvents(findViewById<EditText>(R.id.f_name))
                .subscribe(object : Action1<TextViewAfterTextChangeEvent> {
                    // Save is checked and enabled only while the name field has non-whitespace
                    // text.
                    override fun call(event: TextViewAfterTextChangeEvent) {
                         findViewById<AppCompatCheckedTextView>(R.id.save_changes)
                                .isChecked = findViewById<EditText>(R.id.f_name).text.trim().isNotEmpty()
                        findViewById<AppCompatCheckedTextView>(R.id.save_changes)
                                .isEnabled = findViewById<EditText>(R.id.f_name).text.trim().isNotEmpty()

                    }
                })

        findViewById<AppCompatCheckedTextView>(R.id.save_changes)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        mDialog.setMessage("updating user details")
                        mDialog.setCanceledOnTouchOutside(false)
                        mDialog.show()
                        // Puts the entered name and a pointer to the current ParseUser in the
                        // user's UserDetails row, built here when there is none yet.
                        (details ?: ParseUserDetails.create("UserDetails").also { details = it }).apply {
                            put("username", findViewById<EditText>(R.id.f_name).text.toString())
                            put("userId", ParseUser.getCurrentUser())
                            // The callback runs when the deferred save finishes. Only on success
                            // is the name cached in Prefs under "username"; either way the dialog
                            // is dismissed and a toast shown.
                            saveEventually(object : SaveCallback {
                                override fun done(e: ParseException?) {
                                    if (e == null){
                                        Prefs.putString("username",
                                            findViewById<EditText>(R.id.f_name).text.toString())
                                        mDialog.dismiss()
                                        Toast.makeText(this@EditProfileActivity,
                                                getString(R.string.saved_data), Toast.LENGTH_SHORT).show()
                                    }else{
                                        mDialog.dismiss()
                                        Toast.makeText(this@EditProfileActivity, e.message, Toast.LENGTH_SHORT).show()
                                    }
                                }

                            })
                        }
                    }
                })
    }

    /**
     * Looks up UserDetails rows whose userId is the current user. If several match, the last row's
     * username is the one left in the field, and that row is the one saves update.
     */
    private fun getUserDetails() {
        // make a on-demand query for the logged in user details
        ParseQuery.getQuery<ParseObject>("UserDetails").apply {
            whereEqualTo("userId", ParseUser.getCurrentUser())
        }.findInBackground(object : FindCallback<ParseObject> {
            override fun done(list: MutableList<ParseObject>?, e: ParseException?) {
                // On a query error the fields keep whatever text they already had.
                if (e == null) {
                    // get result
                    list!!.forEach { data ->
                        val username = data["username"]!!.toString()
                        details = data
                        findViewById<EditText>(R.id.f_name).setText(username)
                        findViewById<EditText>(R.id.email)
                                .setText(ParseUser.getCurrentUser().email)
                    }
                }
            }
        })
    }
}
