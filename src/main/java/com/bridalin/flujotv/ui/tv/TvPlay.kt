/*
 * Turns catalog items (live channels, VOD titles, series episodes) into playable URLs and starts
 * PlayLiveActivity with them as intent extras. The URL functions choose between a direct URL, a
 * Jellyfin item stream and an Xtream stream built from the credentials. open resolves the logo
 * against the stream's origin and launches the player. It shows a toast when the URL is blank or
 * the launch fails.
 */
package com.bridalin.flujotv.ui.tv

import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.bridalin.flujotv.PlayLiveActivity
import com.bridalin.flujotv.data.MediaUrls
import com.bridalin.flujotv.data.XtreamCredentials
import com.bridalin.flujotv.data.catalog.CatLive
import com.bridalin.flujotv.data.catalog.CatVod
import com.bridalin.flujotv.data.catalog.EpisodeInfo
import com.bridalin.flujotv.data.jellyfin.JellyfinApiClient
import com.bridalin.flujotv.data.xtream.XtreamApiClient
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Resuelve la URL de reproduccion de cada item y abre el reproductor propio
 * ([PlayLiveActivity]).
 */
internal object TvPlay {

    /**
     * directUrl wins. The Xtream route needs a streamId, an Xtream login and a server, and always
     * asks for m3u8. Otherwise the result is null, which open reports with a toast.
     */
    fun liveUrl(c: XtreamCredentials, ch: CatLive): String? = when {
        !ch.directUrl.isNullOrBlank() -> ch.directUrl
        ch.streamId != null && c.isXtream && !c.serverUrl.isNullOrBlank() ->
            XtreamApiClient.liveStreamUrl(
                c.serverUrl, c.username, c.password, ch.streamId, "m3u8")
        else -> null
    }

    /**
     * Jellyfin is used before directUrl when the item has an itemId. Every other case falls back
     * to Xtream.
     */
    fun vodUrl(c: XtreamCredentials, v: CatVod): String? = when {
        c.isJellyfin && !v.itemId.isNullOrBlank() ->
            JellyfinApiClient.itemStreamUrl(c.serverUrl, v.itemId, c.accessToken)
        !v.directUrl.isNullOrBlank() -> v.directUrl
        else -> XtreamApiClient.vodStreamUrl(
            c.serverUrl, c.username, c.password, v.streamId, v.ext)
    }

    fun episodeUrl(c: XtreamCredentials, e: EpisodeInfo): String? = when {
        c.isJellyfin -> JellyfinApiClient.itemStreamUrl(c.serverUrl, e.id, c.accessToken)
        else -> XtreamApiClient.seriesEpisodeUrl(
            c.serverUrl, c.username, c.password, e.id, e.ext)
    }

    /**
     * Abre el reproductor con cualquier URL ya resuelta. [channelId] solo se
     * pasa al player si no esta vacio.
     */
    fun open(ctx: Context, url: String?, title: String, logo: String?, channelId: String? = null) {
        if (url.isNullOrBlank()) {
            Toast.makeText(ctx, "No hay URL de reproducción", Toast.LENGTH_SHORT).show()
            return
        }
        try {
            // A relative logo is resolved against the stream origin. If that yields null, the raw
            // logo is kept, and "" is sent when there is none.
            val resolvedLogo = MediaUrls.resolve(logo, baseFromStreamUrl(url)) ?: logo ?: ""
            val i = Intent(ctx, PlayLiveActivity::class.java).apply {
                putExtra("stream_url", url)
                putExtra("channel_name", title)
                putExtra("logo_url", resolvedLogo)
                if (!channelId.isNullOrBlank()) putExtra("channel_id", channelId)
            }
            ctx.startActivity(i)
        } catch (t: Throwable) {
            Toast.makeText(ctx, "No se pudo abrir el reproductor: ${t.message}",
                Toast.LENGTH_LONG).show()
        }
    }

    /** Atajo: resuelve y abre un canal en vivo con su id. */
    fun openLive(ctx: Context, c: XtreamCredentials, ch: CatLive) =
        open(ctx, liveUrl(c, ch), ch.name, ch.icon, ch.id)

    private fun baseFromStreamUrl(streamUrl: String?): String? {
        val u = streamUrl?.trim().orEmpty()
        if (u.isEmpty()) return null
        // Unparseable URLs give null, so the logo is not rebased.
        val http = u.toHttpUrlOrNull() ?: return null
        return buildString {
            append(http.scheme).append("://").append(http.host)
            val defaultPort = when (http.scheme) {
                "https" -> 443
                "http" -> 80
                else -> -1
            }
            if (http.port != defaultPort && http.port > 0) append(':').append(http.port)
        }
    }
}
