package com.belleren.villz.eyesapp.data.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * Parse object of the "UserProfile" class.
 */
@ParseClassName("UserProfile")
public class ParseUserProfile extends ParseObject {

}
