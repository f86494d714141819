/*
 * Holds one map's data in a mutable, serializable record; images may be null, and the other fields
 * default to empty strings or false.
 */
package com.pd.worldmap.ui.models

import java.io.Serializable

data class Map(
    var images: List<Image>? = null,
    var file: String = "",
    var title_def: String = "",
    var title_ru: String = "",
    var desc_def: String = "",
    var desc_ry: String = "",
    var isStarred: Boolean = false
) : Serializable
