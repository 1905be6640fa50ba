package com.belleren.villz.eyesapp.profile

import android.os.Bundle
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckedTextView
import com.belleren.villz.eyesapp.R
import com.belleren.villz.eyesapp.adapters.GenericSpinnerAdapter
import com.belleren.villz.eyesapp.data.Profile
import com.belleren.villz.eyesapp.data.dataclient.ProfileQuery
import com.jakewharton.rxbinding.widget.RxTextView
import java.util.UUID

/**
 * Stores a new profile from a name and an age. The age spinner starts on its hint, read as 0.
 */
class CreateProfile : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_profile)
        val name = findViewById<EditText>(R.id.name)
        val age = findViewById<Spinner>(R.id.age)
        val save = findViewById<AppCompatCheckedTextView>(R.id.save_profile)
        val ageAdapter = GenericSpinnerAdapter(this, age, R.layout.spinner_item,
            ArrayList((0..18).map { it.toString() }), getString(R.string.age))
        age.adapter = ageAdapter

        // Save is checked and enabled only while the name has non-blank text.
        RxTextView.afterTextChangeEvents(name).subscribe {
            save.isChecked = name.text.trim().isNotEmpty()
            save.isEnabled = save.isChecked
        }
        save.setOnClickListener {
            ProfileQuery.addProfile(Profile(UUID.randomUUID().toString(), name.text.trim().toString(),
                ageAdapter.getItem(age.selectedItemPosition)?.toIntOrNull() ?: 0))
            finish()
        }
    }
}
