package com.belleren.villz.eyesapp.data.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * Parse object of the "UserDetails" class.
 */
@ParseClassName("UserDetails")
public class ParseUserDetails extends ParseObject {

}
