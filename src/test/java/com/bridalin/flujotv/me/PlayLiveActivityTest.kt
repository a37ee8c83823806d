/*
 * Tests the path from TvPlay to PlayLiveActivity. TvPlay.open and openLive are called from a plain
 * Activity, the intent they start is read back from Robolectric's shadow, and that intent is
 * launched to see which requests reach the Xtream server in StubServers. Each test starts from a
 * reset Xtream session with that request log cleared, so request checks see only this test's
 * traffic. playUntilRequested advances both the main looper and the compose clock, since the
 * player and its view run on different clocks. Pure helpers are checked too: liveUrlParts and the
 * two codec comparators.
 */
package com.bridalin.flujotv.me

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.bridalin.flujotv.HardwareAcceleratedComparator
import com.bridalin.flujotv.PlayLiveActivity
import com.bridalin.flujotv.SoftwareOnlyComparator
import com.bridalin.flujotv.data.catalog.CatLive
import com.bridalin.flujotv.data.xtream.XtreamApiClient
import com.bridalin.flujotv.testing.StubServers
import com.bridalin.flujotv.testing.TestSession
import com.bridalin.flujotv.testing.appComposeRule
import com.bridalin.flujotv.ui.tv.TvPlay
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The full-screen player (issue 10): opened from TvPlay, it asks the stand-in for the stream. */
@RunWith(RobolectricTestRunner::class)
class PlayLiveActivityTest {
    @get:Rule val compose = appComposeRule()
    /**
     * Used to build intents that launch PlayLiveActivity directly, without going through TvPlay.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    /** The screen TvPlay is called from (an Activity context, as LocalContext gives). */
    private val caller by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    @Before fun setUp() {
        TestSession.reset()
        TestSession.xtream()
        StubServers.clearRequests(StubServers.xtream)
    }

    /** The activity TvPlay started, with the extras it was given. */
    private fun started(): Intent {
        // Robolectric hands over the caller's next started intent and removes it, so each open is
        // checked once.
        val i = shadowOf(caller).nextStartedActivity
        assertEquals(PlayLiveActivity::class.java.name, i.component?.className)
        return i
    }

    /**
     * Runs [intent]'s activity until the stand-in has seen a request containing [path]: the player's
     * thread runs on the looper clock and the player view's effects on the compose clock, so both are driven.
     */
    private fun playUntilRequested(intent: Intent, path: String, title: String? = null,
                                   then: (ActivityScenario<PlayLiveActivity>) -> Unit = {}) {
        // use closes the scenario when the block ends, even after a failed assertion.
        ActivityScenario.launch<PlayLiveActivity>(intent).use {
            if (title != null) compose.waitUntil(10_000) { shown(title) }
            fun seen() = StubServers.requests(StubServers.xtream).any { path in it }
            // A waitUntil timeout is swallowed, so the assertion below fails with the request list
            // and the error-text state instead.
            runCatching {
                // Each poll moves the main looper 200 ms of virtual time before checking the
                // request log.
                compose.waitUntil(30_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); seen() }
            }
            assertTrue("$path in ${StubServers.requests(StubServers.xtream)}; player error shown: " +
                shown("No se pudo reproducir el canal"), seen())
            then(it)
        }
    }

    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    @Test fun movieOpensInPlayerWhichRequestsTheStream() {
        val url = XtreamApiClient.vodStreamUrl(StubServers.xtream, "demo", "demo123", 201, "mp4")
        // The logo is passed as a relative path; the extra checked below must be absolute on the
        // Xtream base.
        TvPlay.open(caller, url, "Operación Trueno", "/images/vod-201.png")
        val i = started()
        assertEquals(url, i.getStringExtra("stream_url"))
        assertEquals("Operación Trueno", i.getStringExtra("channel_name"))
        assertEquals("${StubServers.xtream}/images/vod-201.png", i.getStringExtra("logo_url"))
        // A movie is opened without a channel id.
        assertNull(i.getStringExtra("channel_id"))
        playUntilRequested(i, "/movie/demo/demo123/201.mp4", title = "Operación Trueno") { sc ->
            // Back leaves the player.
            sc.onActivity { a -> a.onBackPressedDispatcher.onBackPressed(); assertTrue(a.isFinishing) }
        }
    }

    /**
     * This machine's ExoPlayer has no HLS module, so the channel's direct .m3u8 cannot play: the player
     * falls back to the channel's play-token URL from the server's playlist and requests that stream.
     */
    @Test fun liveChannelOpensWithItsIdAndFallsBackToItsPlayTokenStream() {
        val creds = runBlocking { TestSession.store.credentials.first() }
        TvPlay.openLive(caller, creds, CatLive("101", 101, 1, "Canal Uno", null, "1", null))
        val i = started()
        // openLive builds the .m3u8 URL from the stored credentials and the channel's stream id.
        assertEquals("${StubServers.xtream}/live/demo/demo123/101.m3u8", i.getStringExtra("stream_url"))
        assertEquals("101", i.getStringExtra("channel_id"))
        assertEquals("Canal Uno", i.getStringExtra("channel_name"))
        // The test passes once the .ts stream of channel 101 is requested.
        playUntilRequested(i, "/101.ts", title = "Canal Uno")
        // The fallback URL comes from the server's get.php playlist for this user.
        assertTrue(StubServers.requests(StubServers.xtream).any { it.startsWith("/get.php?username=demo") })
    }

    @Test fun blankUrlShowsNoUrlAndStartsNothing() {
        // A URL made only of whitespace counts as missing: a toast is shown and nothing is
        // started.
        TvPlay.open(caller, " ", "Vacío", null)
        assertEquals("No hay URL de reproducción", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(caller).nextStartedActivity)
        // An empty URL given straight to the activity must show the same message and request
        // nothing.
        val i = Intent(app, PlayLiveActivity::class.java).putExtra("stream_url", "").putExtra("channel_name", "Vacío")
        ActivityScenario.launch<PlayLiveActivity>(i).use {
            compose.waitUntil(10_000) { shown("No hay URL de reproducción") }
            // Two seconds of looper time give any stray request time to appear in the log.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            assertEquals(emptyList<String>(), StubServers.requests(StubServers.xtream))
        }
    }

    @Test fun liveUrlPartsSplitsALiveUrlAndRejectsAMovieUrl() {
        val base = "http://tv.example:8080"
        // The encoded path segment decodes back to "a b+c": %20 becomes a space and %2B a plus.
        assertEquals(PlayLiveActivity.Companion.LiveUrlParts(base, "ana", "a b+c", 101),
            PlayLiveActivity.liveUrlParts("$base/live/ana/a%20b%2Bc/101.m3u8"))
        // A movie path is not a live URL.
        assertNull(PlayLiveActivity.liveUrlParts("$base/movie/ana/pw/201.mp4"))
    }

    @Test fun comparatorsPutHardwareOrSoftwareCodecsFirst() {
        fun codec(name: String, hw: Boolean, sw: Boolean) =
            MediaCodecInfo.newInstance(name, "video/avc", "video/avc", null, hw, sw, !sw, false, false)
        // hw and sw set the hardware-accelerated and software-only flags; other has neither, so it
        // sorts last in both orders.
        val codecs = listOf(codec("sw", false, true), codec("hw", true, false), codec("other", false, false))
        assertEquals(listOf("hw", "sw", "other"),
            codecs.sortedWith(HardwareAcceleratedComparator<MediaCodecInfo>()).map { it.name })
        assertEquals(listOf("sw", "hw", "other"),
            codecs.sortedWith(SoftwareOnlyComparator<MediaCodecInfo>()).map { it.name })
    }
}
