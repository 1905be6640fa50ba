package com.belleren.villz.eyesapp.data.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * Parse object of the "ProfileDeviceUsage" class.
 */
@ParseClassName("ProfileDeviceUsage")
public class ParseProfileDeviceUsage extends ParseObject {

}
