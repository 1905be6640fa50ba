/*
 * Manages Profile records in the default Realm and tracks which one is the default. Most methods
 * open an instance, run one transaction or query, and close it, but fetchProfile returns live
 * results from an instance it leaves open. addProfile marks a profile default only when it is the
 * first one stored, and updateDefault moves the flag from the current default to another profile.
 */
package com.belleren.villz.eyesapp.data.dataclient

import com.belleren.villz.eyesapp.data.Profile
import io.realm.Realm
import io.realm.RealmResults
import java.util.ArrayList

class ProfileQuery{
    companion object{
        fun profileCount(): Int{
            val realm = Realm.getDefaultInstance()
            val size = realm.where(Profile::class.java).findAll()?.size
            realm.close()
            return size ?: 0
        }

        fun addProfile(profile: Profile)
        {
            // Counted in a separate instance before the write, so only a profile added to an empty
            // table becomes default; any later one is stored with false, whatever the caller set.
            profile.isDefault = profileCount() == 0

            val realm = Realm.getDefaultInstance()
            realm.beginTransaction()
            realm.insertOrUpdate(profile)
            realm.commitTransaction()
            realm.close()
        }

        fun addProfiles(profile: ArrayList<Profile>)
        {
            val realm = Realm.getDefaultInstance()
            realm.beginTransaction()
            realm.insertOrUpdate(profile)
            realm.commitTransaction()
            realm.close()
        }

        fun defaultProfile() : Profile? {
            val realm = Realm.getDefaultInstance()
            val profile = realm.where(Profile::class.java).equalTo("isDefault", true).findFirst()
            // A detached copy, so it can be edited and written back after this instance closes, as
            // updateDefault does.
            var defaultProfile = profile?.let { realm.copyFromRealm(it) }
            realm.close()
            return defaultProfile
        }

        fun updateDefault(profile: Profile)
        {
            // Does nothing when no profile is flagged default. The old default is written first,
            // so if the new profile has the same id, it ends up as the default.
            defaultProfile()?.apply {
                isDefault = false
                val realm = Realm.getDefaultInstance()
                realm.beginTransaction()
                realm.insertOrUpdate(this)
                profile.isDefault = true
                realm.insertOrUpdate(profile)
                realm.commitTransaction()
                realm.close()
            }
        }

        fun deleteProfile(profile: Profile)
        {
            val realm = Realm.getDefaultInstance()
            realm.beginTransaction()

            val result = realm.where(Profile::class.java).equalTo("id", profile.id).findFirst()

            result?.deleteFromRealm()

            realm.commitTransaction()
            realm.close()

        }

        /**
         * The results are live and tied to the instance opened here, which this method does not
         * close.
         */
        fun fetchProfile(): RealmResults<Profile>{
            return Realm.getDefaultInstance().where(Profile::class.java).findAll()
        }

    }
}
