/*
 * Shows the stored profiles in a vertical list and lets the user add one or pick one. onCreateView
 * only inflates the layout. onViewCreated wires the add button to the CreateProfile screen, builds
 * the adapter, and subscribes it to the profile query's flowable so each emitted result replaces
 * the shown list. It then attaches the adapter to the RecyclerView. Picking a row navigates to the
 * home destination, and the subscription lasts only as long as the view.
 */
package com.belleren.villz.eyesapp.profile

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belleren.villz.eyesapp.R
import com.belleren.villz.eyesapp.data.Profile
import com.belleren.villz.eyesapp.data.dataclient.ProfileQuery
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.realm.RealmResults

class ProfileActivity : Fragment() {

	lateinit var profileAdapter: ProfileAdapter

	var subscription: Disposable? = null

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		return inflater.inflate(R.layout.profiles, container, false)
	}

	/**
	 * The Disposable returned by subscribe below is disposed with the view.
	 */
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		requireView().findViewById<AppCompatButton>(R.id.add_profile).setOnClickListener {
			startActivity(Intent(context, CreateProfile::class.java))
		}

		// Built before the subscription below because accept calls update on it, and the lateinit
		// property would throw if it were still unset.
		profileAdapter =
			ProfileAdapter(mutableListOf(), context!!,
				onItemSelected = {
					Navigation.findNavController(activity!!, R.id.home_nav).navigate(R.id.action_home)
				}
			)

		subscription = ProfileQuery
			.fetchProfile()
			.asFlowable()
			?.subscribe(object : Consumer<RealmResults<Profile>> {
				override fun accept(t: RealmResults<Profile>?) {
					profileAdapter.update(t!!)
				}
			})

		requireView().findViewById<RecyclerView>(R.id.profile_list_item).apply {
			setHasFixedSize(false)
			layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
			adapter = profileAdapter
		}

	}

	override fun onDestroyView() {
		subscription?.dispose()
		super.onDestroyView()
	}
}
