package com.bridalin.flujotv.ui.tv

/** An item shown in the banner. */
data class BannerItem(
    val title: String,
    val image: String?,
    val vodId: Int? = null,
    val seriesId: Int? = null
)
