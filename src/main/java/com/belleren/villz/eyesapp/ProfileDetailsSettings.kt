/*
 * Shows the profile settings screen with the stored username and three actions. A logout card logs
 * out of Parse, opens LoginActivity and finishes the host activity. A password-reset action
 * confirms with the current user's email and then asks Parse to send a reset, and an edit link
 * opens EditProfileActivity. mDialog is built in onViewCreated, before any click handler can show
 * it.
 */
package com.belleren.villz.eyesapp

import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.parse.ParseUser
import com.parse.RequestPasswordResetCallback
import com.pixplicity.easyprefs.library.Prefs

class ProfileDetailsSettings : Fragment() {

    /**
     * Built in onViewCreated and reused for every password-reset request.
     */
    lateinit var mDialog: ProgressDialog

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        return  inflater.inflate(R.layout.profile_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mDialog= ProgressDialog(context)
        view.findViewById<TextView>(R.id.user_name).text=Prefs.getString("username","")

        view.findViewById<CardView>(R.id.logout).setOnClickListener {

            ParseUser.logOut()
            startActivity(Intent(view.context, LoginActivity::class.java))
            // Finishing the host activity means back does not return to it after logout.
            activity?.finish()

        }

        view.findViewById<View>(R.id.change_password_include).setOnClickListener {


            // The confirmation text is the string resource followed directly by the current user's
            // email; nothing happens unless Yes is pressed.
            AlertDialog.Builder(context!!).setMessage(getString(R.string.password_reset_asking)+ParseUser.getCurrentUser().email)
                .setPositiveButton(R.string.yes,
                    DialogInterface.OnClickListener { dialog, id ->


                        mDialog.setMessage(getString(R.string.reseting_pass))

                        mDialog.setCanceledOnTouchOutside(false)
                        mDialog.show()

                        val user=ParseUser.getCurrentUser()
                        // A null exception in the callback means the request succeeded; otherwise
                        // its message is shown to the user.
                        ParseUser.requestPasswordResetInBackground(user.email, RequestPasswordResetCallback {

                            if(it==null){

                                Toast.makeText(view.context,view.context.getString(R.string.passqord_resseted),Toast.LENGTH_SHORT).show()

                            }else{
                                Toast.makeText(view.context,it.message,Toast.LENGTH_SHORT).show()


                            }

                            // Runs on both success and error, so the progress dialog is dismissed
                            // either way. The view's context stays usable after the user leaves.
                            mDialog.dismiss()

                        })
                    }).create().show()



        }

        view.findViewById<View>(R.id.edit_profile).setOnClickListener {


            // Opens editing as a separate activity rather than through the navigation graph.
            startActivity(Intent(it.context, EditProfileActivity::class.java))



        }

    }

}
