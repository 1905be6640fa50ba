/*
 * Decides where the app opens and runs the email sign-in. The checks run in order: a stored
 * subscription value first, then a cached Parse session, and only when there is no session does
 * the onboarding pager and form appear. A signed-in user without a subscription therefore still
 * goes to SubscriptionActivity. Both buttons read input through withCredentials, which stops blank
 * input with a toast. Both Parse callbacks end in signedIn, which stores the username and password
 * in Prefs and replaces this screen with MainActivity.
 */
package com.belleren.villz.eyesapp

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.belleren.villz.eyesapp.billing.Encryptor
import com.parse.ParseException
import com.parse.ParseUser
import com.pixplicity.easyprefs.library.Prefs

/**
 * Launcher: without a stored subscription it hands over to SubscriptionActivity, a signed-in user
 * goes straight to MainActivity, anyone else gets the onboarding pages and the sign-in form.
 */
class LoginActivity : AppCompatActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, LoginActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // finish() plus return keeps this activity off the back stack and skips setContentView, so
        // the form is never built for a redirected launch.
        if (Encryptor.secureRetrieve("subscription").isEmpty()) {
            SubscriptionActivity.start(this)
            finish()
            return
        }
        // A non-null current user means Parse kept a session from an earlier login, so the form is
        // skipped.
        if (ParseUser.getCurrentUser() != null) {
            MainActivity.start(this)
            finish()
            return
        }
        setContentView(R.layout.activity_login)

        // The page count is the length of the pager_title array, so adding a title adds a page.
        // Each page is a new BoardingFragment told its index through the "position" argument.
        val pages = resources.getStringArray(R.array.pager_title).size
        findViewById<ViewPager>(R.id.pager).adapter =
            object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                override fun getCount() = pages

                override fun getItem(position: Int) =
                    BoardingFragment().apply { arguments = Bundle().apply { putInt("position", position) } }
            }

        findViewById<Button>(R.id.login).setOnClickListener {
            withCredentials { email, password ->
                ParseUser.logInInBackground(email, password) { _, e -> signedIn(e, password) }
            }
        }
        findViewById<Button>(R.id.sign_up).setOnClickListener {
            withCredentials { email, password ->
                ParseUser().apply {
                    // The email is also the Parse username, so after a sign-up the "username"
                    // stored in signedIn is the email.
                    username = email
                    setEmail(email)
                    setPassword(password)
                }.signUpInBackground { e -> signedIn(e, password) }
            }
        }
    }

    private fun withCredentials(action: (String, String) -> Unit) {
        // Only the email is trimmed. An email of spaces counts as empty, while spaces around a
        // password stay part of it.
        val email = findViewById<EditText>(R.id.email).text.toString().trim()
        val password = findViewById<EditText>(R.id.password).text.toString()
        if (email.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, R.string.empty_fields, Toast.LENGTH_SHORT).show()
        } else {
            action(email, password)
        }
    }

    /**
     * The password is kept because stopping a session and the blocking screen ask for it.
     */
    private fun signedIn(e: ParseException?, password: String) {
        // On failure the Parse message is toasted and the user stays on the form; nothing is
        // written to Prefs.
        if (e != null) {
            Toast.makeText(this, e.message, Toast.LENGTH_SHORT).show()
            return
        }
        // The name is read from the current user that Parse set on success, not from the form.
        Prefs.putString("username", ParseUser.getCurrentUser().username)
        Prefs.putString("password", password)
        MainActivity.start(this)
        finish()
    }
}
