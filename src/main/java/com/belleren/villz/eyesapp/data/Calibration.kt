/*
 * Realm-stored distance measurement for one profile, linked by profileId, with a sync flag and a
 * creation date.
 */
package com.belleren.villz.eyesapp.data

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

open class Calibration(@PrimaryKey var id:String="",
                       var profileId:String="",
                       var synced:Boolean=false,
                       var distance:Float=0f,
                       var date:Date=Date()):RealmObject() {

}
