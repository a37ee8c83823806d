package com.bridalin.flujotv.data

/**
 * Placeholder channels leave logoUrl, streamUrl and streamId null.
 */
data class LiveChannel(
    val id: String,
    val number: Int,
    val name: String,
    val categoryId: String,
    val nowProgram: String,
    val nextProgram: String,
    val progress: Float,
    val logoUrl: String? = null,
    /** URL de reproducción. */
    val streamUrl: String? = null,
    /** Id numérico del stream; null en placeholders. */
    val streamId: Int? = null
)
