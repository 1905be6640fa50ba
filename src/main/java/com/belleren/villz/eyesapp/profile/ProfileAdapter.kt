/*
 * Binds a list of profiles to rows showing name and age. A row tap marks that profile as the
 * default through ProfileQuery before calling onItemSelected. The adapter owns its list, and
 * update replaces it wholesale and redraws every row.
 */
package com.belleren.villz.eyesapp.profile

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belleren.villz.eyesapp.R
import com.belleren.villz.eyesapp.data.Profile
import com.belleren.villz.eyesapp.data.dataclient.ProfileQuery

class ProfileAdapter(
	val profiles: MutableList<Profile>,
	val context: Context,
	val onItemSelected: () -> Unit
) :
	RecyclerView.Adapter<ProfileAdapter.ProfileAdapterHolder>() {

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfileAdapterHolder {
		return ProfileAdapterHolder(
			LayoutInflater.from(parent.context).inflate(R.layout.profile_item, parent, false)
		)
	}

	override fun getItemCount() = profiles.size

	override fun onBindViewHolder(holder: ProfileAdapterHolder, position: Int) {
		holder.bind(profiles[position])
		holder.itemView.setOnClickListener {
			ProfileQuery.updateDefault(profiles[position])
			onItemSelected()
		}
	}

	fun update(profiles: List<Profile>) {
		// Copies into the owned list, keeping no reference to the list passed in.
		this.profiles.clear()
		profiles.also {
			this.profiles.addAll(it)
		}
		notifyDataSetChanged()
	}

	inner class ProfileAdapterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		fun bind(profile: Profile) {
			itemView.findViewById<TextView>(R.id.profile_name).text = profile.name
			// Age is shown as its number followed by "yrs", so 7 becomes "7yrs".
			itemView.findViewById<TextView>(R.id.profile_age).text = profile.age.toString()+"yrs"
		}
	}

}
