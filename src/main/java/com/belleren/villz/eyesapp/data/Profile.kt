/*
 * Realm-stored user profile whose id is the value calibration records keep in profileId.
 */
package com.belleren.villz.eyesapp.data

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Profile(@PrimaryKey var id:String="",
                   var name:String="",
                   var age:Int=0,
                   var isDefault:Boolean=false): RealmObject() {}
