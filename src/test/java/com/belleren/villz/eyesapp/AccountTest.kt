/*
 * Robolectric tests that sign up, log in, log out, reset a password and edit a profile through the
 * real screens against a Parse server. Before each test the user is signed out, the keystore is
 * installed and a subscription value is saved, so the launcher always shows the login form. submit
 * fills the form, clicks a button, waits for either outcome, then follows the activities started.
 * settings builds on submit to reach profile settings after a fresh sign-up.
 */
package com.belleren.villz.eyesapp

import android.Manifest.permission.ACCESS_NETWORK_STATE
import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.belleren.villz.eyesapp.billing.Encryptor
import com.google.android.material.navigation.NavigationView
import com.parse.Parse
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser
import com.pixplicity.easyprefs.library.Prefs
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * JUnit makes a new instance per test, so each test signs up an account with its own
     * nanoTime-based email.
     */
    private val email = "u${System.nanoTime()}@example.com"

    @Before fun setUp() {
        ParseUser.logOut()
        // The keystore must be in place before secureSave can encrypt the subscription value.
        Host.installKeystore()
        // Without this value LoginActivity would forward to SubscriptionActivity and the form
        // would never appear.
        Encryptor.secureSave("subscription", "token")
    }

    /**
     * Logging out stops a cached session from carrying into the next test's launch.
     */
    @After fun tearDown() = ParseUser.logOut()

    private fun submit(button: Int, mail: String, pass: String): Activity {
        val login = Host.startApp()
        assertEquals(LoginActivity::class.java, login.javaClass)
        login.findViewById<EditText>(R.id.email).setText(mail)
        login.findViewById<EditText>(R.id.password).setText(pass)
        // Clearing old toasts keeps an earlier toast from ending the wait below.
        ShadowToast.reset()
        login.findViewById<View>(button).performClick()
        // Success finishes the login screen, while a failed login or empty fields shows a toast,
        // so either ends the wait.
        Host.await { login.isFinishing || ShadowToast.getLatestToast() != null }
        // follow returns the login activity itself when it started nothing, which is how the tests
        // detect a failed attempt.
        return Host.follow(login)
    }

    /** Signs up and opens profile settings from the drawer header, as a user does. */
    private fun settings(): Activity {
        val main = submit(R.id.sign_up, email, "pw1")
        main.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
            .findViewById<View>(R.id.user_name).performClick()
        Host.idle()
        return main
    }

    /**
     * A device grants ACCESS_NETWORK_STATE on install, Robolectric does not; without it the queue
     * of saveEventually, made once at Parse's first start, never runs. Grant it, drop that queue.
     */
    private fun grantNetworkState() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_NETWORK_STATE)
        Parse::class.java.getDeclaredField("eventuallyQueue").apply { isAccessible = true }.set(null, null)
    }

    @Test fun signUpThenLogIn() {
        assertEquals(MainActivity::class.java, submit(R.id.sign_up, email, "pw1").javaClass)
        assertEquals(email, Prefs.getString("username", ""))
        ParseUser.logOut()
        // A wrong password leaves the user on the login screen with no session.
        assertEquals(LoginActivity::class.java, submit(R.id.login, email, "wrong").javaClass)
        assertNull(ParseUser.getCurrentUser())
        assertEquals(LoginActivity::class.java, submit(R.id.login, "", "pw1").javaClass)
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.empty_fields), ShadowToast.getTextOfLatestToast())
        // Clearing the stored password lets the next login prove that it writes the password
        // again.
        Prefs.putString("password", "")
        assertEquals(MainActivity::class.java, submit(R.id.login, email, "pw1").javaClass)
        assertEquals("pw1", Prefs.getString("password", ""))
        // A second launch with the session still cached skips the form.
        assertEquals(MainActivity::class.java, Host.startApp().javaClass)
    }

    @Test fun logOutReturnsToLogin() {
        val main = settings()
        main.findViewById<View>(R.id.logout).performClick()
        assertEquals(LoginActivity::class.java, Host.follow(main).javaClass)
        assertNull(ParseUser.getCurrentUser())
    }

    @Test fun passwordResetSendsMail() {
        val main = settings()
        main.findViewById<View>(R.id.change_password_include).performClick()
        Host.idle()
        (ShadowDialog.getLatestDialog() as AlertDialog)
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        (main as MainActivity).onSupportNavigateUp()
        Host.await { ShadowToast.getTextOfLatestToast() == main.getString(R.string.passqord_resseted) }
        // The mail file comes from PARSE_MAIL_FILE or server/run/mail.jsonl under the working
        // directory. The test passes once a line holds both the passwordReset marker and the
        // quoted email.
        val mail = File(System.getenv("PARSE_MAIL_FILE")
            ?: "${System.getProperty("user.dir")}/server/run/mail.jsonl")
        Host.await { mail.exists() && mail.readLines().any { "\"passwordReset\"" in it && "\"$email\"" in it } }
    }

    @Test fun editProfileSavesAndLoadsName() {
        val main = settings()
        main.findViewById<View>(R.id.edit_profile).performClick()
        val edit = Host.follow(main)
        edit.findViewById<EditText>(R.id.f_name).setText("Ana")
        // Granted just before the first save, so that saveEventually can run.
        grantNetworkState()
        edit.findViewById<View>(R.id.save_changes).performClick()
        Host.await { Prefs.getString("username", "") == "Ana" }
        // A fresh EditProfileActivity shows that the name is loaded back from the server, with the
        // account email in its field.
        val again = Robolectric.buildActivity(EditProfileActivity::class.java).setup().get()
        Host.await { again.findViewById<EditText>(R.id.f_name).text.toString() == "Ana" }
        assertEquals(email, again.findViewById<EditText>(R.id.email).text.toString())
        again.findViewById<EditText>(R.id.f_name).setText("Bea")
        again.findViewById<View>(R.id.save_changes).performClick()
        Host.await { Prefs.getString("username", "") == "Bea" }
        // After two saves there is exactly one UserDetails row holding the latest name, so the
        // second save updated the row rather than adding one.
        val rows = ParseQuery.getQuery<ParseObject>("UserDetails").whereEqualTo("userId", ParseUser.getCurrentUser()).find()
        assertEquals(listOf("Bea"), rows.map { it.getString("username") })
        // With the row deleted, the test expects the next save to toast, close its dialog and
        // leave the stored username at its previous value.
        rows.forEach { it.delete() }
        ShadowToast.reset()
        again.findViewById<EditText>(R.id.f_name).setText("Cy")
        again.findViewById<View>(R.id.save_changes).performClick()
        Host.await { ShadowToast.getLatestToast() != null }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("Bea", Prefs.getString("username", ""))
    }
}
