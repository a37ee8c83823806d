/*
 * Describes one movie or series entry; score, country and genre have fixed defaults, while year,
 * tag and URLs may be null.
 */
package com.bridalin.flujotv.data

data class VodItem(
    val id: String,
    val title: String,
    val year: String? = null,
    val kind: VodKind,
    val score: String = "8.0",
    val tag: String? = null,
    val country: String = "EE.UU.",
    val genre: String = "Acción",
    val streamUrl: String? = null,
    val posterUrl: String? = null,
)
