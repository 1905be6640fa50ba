package com.belleren.villz.eyesapp.data.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * Parse object of the "ParseProfileDeviceTimeUsage" class.
 */
@ParseClassName("ParseProfileDeviceTimeUsage")
public class ParseProfileDeviceTimeUsage extends ParseObject {

}
