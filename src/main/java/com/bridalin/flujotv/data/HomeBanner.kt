/*
 * Home banner data: id, title, subtitle and tag text.
 */
package com.bridalin.flujotv.data

data class HomeBanner(
    val id: String,
    val title: String,
    val subtitle: String,
    val tag: String,
)
