/*
 * Lists profiles for choosing one, and marks the row whose name equals the given name as current
 * with a visible image and the selected background. Tapping a row makes that profile the default
 * through ProfileQuery.updateDefault and then calls onItemSelected. Any refresh of the list is
 * left to the caller, since name is fixed for the life of this adapter.
 */
package com.belleren.villz.eyesapp.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.belleren.villz.eyesapp.R
import com.belleren.villz.eyesapp.data.Profile
import com.belleren.villz.eyesapp.data.dataclient.ProfileQuery

open class ProfileSelectorAdapter(val profiles: List<Profile>, val name: String, val onItemSelected: () -> Unit) : RecyclerView.Adapter<ProfileSelectorAdapter.ProfileAdapterHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfileAdapterHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.profile__select_item, parent, false)
        return ProfileAdapterHolder(view)
    }

    override fun getItemCount(): Int = profiles.size

    override fun onBindViewHolder(holder: ProfileAdapterHolder, position: Int) {
        holder.bind(profiles[position], name)
        holder.itemView.setOnClickListener {
            ProfileQuery.updateDefault(profiles[position])
            onItemSelected.invoke()
        }
    }

    class ProfileAdapterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(profile: Profile, currentName: String) {
            itemView.findViewById<TextView>(R.id.profile_name).text = profile.name

            // Selection is matched by name equality. INVISIBLE rather than GONE keeps the image's
            // space, so rows keep the same layout either way.
            itemView.findViewById<ImageView>(R.id.profile_img).visibility =
                if (profile.name == currentName) View.VISIBLE
                else View.INVISIBLE

            // The background is set on every bind in both cases, so a recycled row drops an
            // earlier selected look.
            itemView.findViewById<ConstraintLayout>(R.id.profile_bg).background = ContextCompat.getDrawable(
                itemView.context,
                if (profile.name == currentName) R.drawable.profile_selected
                else R.drawable.profile_default
            )

        }
    }
}
