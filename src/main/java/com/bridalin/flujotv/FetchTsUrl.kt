package com.bridalin.flujotv

import com.bridalin.flujotv.data.xtream.XtreamApiClient

// ── Play token: URL del stream vía XtreamApiClient; null si la consulta falla.
internal fun fetchTsUrl(parts: PlayLiveActivity.Companion.LiveUrlParts): String? =
    runCatching {
        // Any thrown error becomes null, and a streamId missing from the map also gives null.
        XtreamApiClient.fetchPlayTokenUrls(parts.base, parts.user, parts.pass)[parts.streamId]
    }.getOrNull()
