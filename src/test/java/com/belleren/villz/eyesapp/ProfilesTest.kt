/*
 * Tests creating profiles, listing them, and choosing which one is the default. With no profiles
 * MainActivity opens on profileActivity. CreateProfile saves through ProfileQuery, and picking a
 * row, in the list or in the dashboard's sheet, makes that profile the only default. That sheet
 * also updates the name shown on the dashboard.
 */
package com.belleren.villz.eyesapp

import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.belleren.villz.eyesapp.data.Profile
import com.belleren.villz.eyesapp.data.dataclient.ProfileQuery
import com.belleren.villz.eyesapp.profile.CreateProfile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ProfilesTest {
    /**
     * Root view of the fragment that is primary inside the home_nav host.
     */
    private fun view(a: AppCompatActivity) = (a.supportFragmentManager.findFragmentById(R.id.home_nav) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment!!.requireView()
    private fun tap(rv: RecyclerView, i: Int) = rv.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
    /**
     * Names of the profiles flagged isDefault; each assertion expects exactly one.
     */
    private fun default() = ProfileQuery.fetchProfile().filter { it.isDefault }.map { it.name }

    @Test
    fun createListPick() {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Host.idle()
        val nav = Navigation.findNavController(a, R.id.home_nav)
        assertEquals(R.id.profileActivity, nav.currentDestination!!.id)
        view(a).findViewById<TextView>(R.id.add_profile).performClick()
        val c = Host.follow(a) as CreateProfile
        val save = c.findViewById<CheckedTextView>(R.id.save_profile)
        val name = c.findViewById<EditText>(R.id.name)
        assertFalse(save.isEnabled)
        // Spaces alone keep Save unchecked and disabled.
        name.setText("  ")
        assertFalse(save.isEnabled || save.isChecked)
        // Surrounding spaces are trimmed before saving, so the list later shows the bare name.
        name.setText(" Ana ")
        assertTrue(save.isEnabled)
        // The hint takes position 0 of the 0..18 list, so position 8 holds "7", shown in the list
        // as "7yrs".
        c.findViewById<Spinner>(R.id.age).setSelection(8)
        save.performClick()
        assertTrue(c.isFinishing)
        ProfileQuery.addProfile(Profile("b", "Ben", 9))
        Host.idle()
        // The first profile created becomes the default; the one added after it does not.
        assertEquals(listOf("Ana"), default())
        val rv = view(a).findViewById<RecyclerView>(R.id.profile_list_item)
        // Host.texts walks the rows in layout order, giving each row's name followed by its age
        // label.
        assertEquals(listOf("Ana", "7yrs", "Ben", "9yrs"), Host.texts(rv))
        // Row 1 is the second profile; picking it moves the default and navigates to the
        // dashboard.
        tap(rv, 1)
        Host.idle()
        assertEquals(listOf("Ben"), default())
        assertEquals(R.id.dashboard, nav.currentDestination!!.id)
        assertEquals("Ben", view(a).findViewById<TextView>(R.id.selected_child_name).text.toString())
    }

    @Test
    fun dashboardSheet() {
        ProfileQuery.addProfile(Profile("a", "Ana", 7))
        ProfileQuery.addProfile(Profile("b", "Ben", 9))
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val v = view(a)
        v.findViewById<TextView>(R.id.change_btn).performClick()
        Host.idle()
        // Row 1 of the sheet is the second profile added, which then becomes the default and the
        // dashboard's shown name.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView), 1)
        assertEquals(listOf("Ben"), default())
        assertEquals("Ben", v.findViewById<TextView>(R.id.selected_child_name).text.toString())
    }
}
