/*
 * Full-screen player activity. It reads the stream URL, title, logo and optional channel id from
 * the launching intent, then composes a black box holding LivePlayerView with the logo on top. The
 * playing URL is Compose state, so replacing it after a player error recomposes the player with
 * the new address. The companion's regex splitter decides which URLs qualify for that one
 * fallback: only Xtream live URLs do.
 */
package com.bridalin.flujotv

import android.net.Uri
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import coil.compose.AsyncImage
import com.bridalin.flujotv.ui.player.LivePlayerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Reproductor a pantalla completa (canales en vivo, películas y episodios).
 *
 * Extras: "stream_url", "channel_name", "logo_url" and, for live channels, "channel_id". When the
 * direct stream of an Xtream live URL fails, the play-token URL ([fetchTsUrl]) is tried once.
 * Back leaves the activity.
 */
class PlayLiveActivity : AppCompatActivity() {

    /** The live channel's id, when the caller passed one. */
    internal var channelId: String? = null
        /**
         * Only this activity assigns it, once in onCreate. Other code in the module can only read
         * it.
         */
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Hides the status and navigation bars so the video uses the whole screen.
        WindowCompat.getInsetsController(window, window.decorView).hide(WindowInsetsCompat.Type.systemBars())
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // orEmpty turns a missing extra into "". A missing stream_url then reaches the blank check
        // below and shows the message instead of starting the player.
        val streamUrl = intent.getStringExtra("stream_url").orEmpty()
        val channelName = intent.getStringExtra("channel_name").orEmpty()
        val logoUrl = intent.getStringExtra("logo_url").orEmpty()
        channelId = intent.getStringExtra("channel_id")

        setContent {
            // remember keeps url and fallbackTried across recompositions but not across activity
            // recreation, so a recreated activity starts again from the intent URL.
            var url by remember { mutableStateOf(streamUrl) }
            var fallbackTried by remember { mutableStateOf(false) }
            Box(Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.Center) {
                if (url.isBlank()) {
                    Text("No hay URL de reproducción", color = Color.White)
                } else {
                    LivePlayerView(url, channelName, onPlayerError = {
                        val parts = liveUrlParts(streamUrl)
                        if (!fallbackTried && parts != null) {
                            fallbackTried = true
                            lifecycleScope.launch {
                                // fetchTsUrl runs on the IO dispatcher. A null result leaves url
                                // untouched; a non-null one recomposes the player with it.
                                // lifecycleScope cancels the work if the activity is destroyed
                                // first.
                                withContext(Dispatchers.IO) { fetchTsUrl(parts) }?.let { url = it }
                            }
                        }
                    })
                }
                // The logo is declared after the player in the Box, so it draws over the video in
                // the top-end corner.
                if (logoUrl.isNotBlank()) {
                    AsyncImage(logoUrl, null, Modifier.align(Alignment.TopEnd).padding(12.dp).size(48.dp))
                }
            }
        }
    }

    companion object {
        /** Parts of an Xtream live URL: {base}/live/{user}/{pass}/{streamId}.{ext} */
        data class LiveUrlParts(val base: String, val user: String, val pass: String, val streamId: Int)

        private val LIVE_URL = Regex("""^(.+)/live/([^/]+)/([^/]+)/(\d+)(?:\.[^/?#]*)?(?:[?#].*)?$""")

        /** Splits an Xtream live URL; any other URL (movie, series, Jellyfin) gives null. */
        fun liveUrlParts(url: String?): LiveUrlParts? {
            /**
             * A null url becomes "", which cannot match, so the result is null.
             */
            val m = LIVE_URL.matchEntire(url?.trim().orEmpty()) ?: return null
            val (base, user, pass, id) = m.destructured
            /**
             * The user and pass are percent-decoded ("a%40b" becomes "a@b"). An id too large for
             * Int makes toIntOrNull null, and the whole split then returns null.
             */
            return LiveUrlParts(base, Uri.decode(user), Uri.decode(pass), id.toIntOrNull() ?: return null)
        }
    }
}
