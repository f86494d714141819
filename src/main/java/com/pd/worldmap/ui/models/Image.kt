/*
 * Wraps one image string in a serializable value whose default is an empty string.
 */
package com.pd.worldmap.ui.models

import java.io.Serializable

data class Image(
    var image: String = ""
) : Serializable
