/*
 * Turns a raw media link into a usable absolute URL or null, so callers can load the result
 * directly without checking its form.
 */
package com.bridalin.flujotv.data

/** Normaliza URLs de medios: absolutas, sin esquema o relativas a una base. */
object MediaUrls {
    fun resolve(raw: String?, baseUrl: String? = null): String? {
        val trimmed = raw?.trim().orEmpty()
        // Literal "null" or "undefined" text, in any case, counts as a missing link.
        if (trimmed.isEmpty() || trimmed.equals("null", true) || trimmed.equals("undefined", true)) {
            return null
        }
        if (trimmed.startsWith("https://", ignoreCase = true) ||
            trimmed.startsWith("http://", ignoreCase = true)
        ) {
            return trimmed
        }
        if (trimmed.startsWith("//")) {
            return "https:$trimmed"
        }
        val base = baseUrl?.trim()?.trimEnd('/').orEmpty()
        if (base.isEmpty()) return null
        return if (trimmed.startsWith("/")) {
            base + trimmed
        } else {
            "$base/$trimmed"
        }
    }
}
