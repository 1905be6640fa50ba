/*
 * Holds one FAQ entry as an immutable header and details text.
 */
package com.belleren.villz.eyesapp.model

data class FaqItem(val header: String, val details: String)
