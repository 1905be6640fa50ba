/*
 * Realm-stored time measurement for one profile, held as a Long in time, with a sync flag and a
 * creation date.
 */
package com.belleren.villz.eyesapp.data

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

open class TimeCalibration(@PrimaryKey var id:String="",
                       var profileId:String="",
                       var synced:Boolean=false,
                       var time:Long=0L,
                       var date:Date=Date()):RealmObject() {

}
