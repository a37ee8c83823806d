/*
 * Drives the TV shell under Robolectric on a tall landscape television screen. Each test resets
 * TestSession, sets up a login, launches MainActivity and then clicks through Compose semantics
 * nodes found by text or content description. Catalog loading is asynchronous, so every lookup
 * polls with waitUntil. Playback is checked without a player: started() takes the next intent that
 * Robolectric recorded and reads its stream_url extra. Backend traffic is checked through
 * StubServers.requests, and favourites and the last channel through LocalPrefs.
 */
package com.bridalin.flujotv.tvshell

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.bridalin.flujotv.MainActivity
import com.bridalin.flujotv.PlayLiveActivity
import com.bridalin.flujotv.data.catalog.CatalogRepository
import com.bridalin.flujotv.data.catalog.LocalPrefs
import com.bridalin.flujotv.testing.StubServers
import com.bridalin.flujotv.testing.TestSession
import com.bridalin.flujotv.testing.appComposeRule
import com.sun.net.httpserver.HttpServer
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * The TV shell (issue 8), from MainActivity in the television ui mode with a session on the stand-ins.
 * The screen is tall so that a tab's rows are all composed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h2000dp-land-television")
class TvShellTest {
    /**
     * Supplies onAllNodes, waitUntil and the mainClock used below.
     */
    @get:Rule val compose = appComposeRule()
    /**
     * Base URL that every expected xtream stream URL is built from.
     */
    private val xtream = StubServers.xtream

    /**
     * Runs before every test, so each one builds its session from the same reset point.
     */
    @Before fun setUp() = TestSession.reset()

    /**
     * Throws nothing when nothing matches, so it can be polled inside waitUntil and negated for
     * "gone" checks.
     */
    private fun shown(m: SemanticsMatcher) = compose.onAllNodes(m).fetchSemanticsNodes().isNotEmpty()
    private fun shown(text: String) = shown(hasText(text))
    private fun waitFor(text: String) = compose.waitUntil(20_000) { shown(text) }
    /**
     * Keeps only clickable nodes and takes the first, so a text that is also a plain label, or
     * that appears several times, does not fail the lookup.
     */
    private fun click(m: SemanticsMatcher) = compose.onAllNodes(m and hasClickAction()).onFirst().performClick()
    /**
     * Waits first because the target may not be composed yet; the wait throws after 20 seconds.
     */
    private fun click(text: String) { waitFor(text); click(hasText(text)) }
    /** Top-bar buttons come before the live tab's ones of the same name. */
    private fun topBar(name: String) = click(hasContentDescription(name))

    /** Launches the shell and waits for the catalog (the live tab's header). */
    private fun launch(ready: String = "6 canales · 3 categorías"): ActivityScenario<MainActivity> =
        ActivityScenario.launch(MainActivity::class.java).also { waitFor(ready) }

    /**
     * Goes through the OnBackPressedDispatcher on the main thread, the path that back callbacks
     * registered by the UI receive.
     */
    private fun ActivityScenario<MainActivity>.back() = onActivity { it.onBackPressedDispatcher.onBackPressed() }

    /**
     * nextStartedActivity consumes each recorded intent once, so successive calls return
     * successive launches; the poll throws if none arrives within 10 seconds.
     */
    private fun started(): Intent {
        val app = shadowOf(ApplicationProvider.getApplicationContext<Application>())
        lateinit var i: Intent
        compose.waitUntil(10_000) { app.nextStartedActivity?.also { i = it } != null }
        // Every playback path in these tests must open PlayLiveActivity.
        assertEquals(PlayLiveActivity::class.java.name, i.component?.className)
        return i
    }

    @Test fun loadsCatalogBehindRefreshOverlayThenShowsRows() {
        // The stand-in answers the live channels through a gate, so the overlay stays up meanwhile.
        val gate = CountDownLatch(1)
        // Port 0 lets the OS choose a free port. Every request is relayed to the xtream server,
        // but the live-streams request blocks until the gate opens, for at most 30 seconds.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                if ("get_live_streams" in ex.requestURI.toString()) gate.await(30, TimeUnit.SECONDS)
                val c = URL(xtream + ex.requestURI).openConnection() as HttpURLConnection
                // Reads the error stream for statuses of 400 and above, so the upstream status and
                // body pass through unchanged.
                val body = (if (c.responseCode < 400) c.inputStream else c.errorStream).use { it.readBytes() }
                // HttpServer treats -1 as "no body" and 0 as chunked, so an empty body must be
                // sent as -1.
                ex.sendResponseHeaders(c.responseCode, if (body.isEmpty()) -1 else body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }
        try {
            // The login points at the relay, so the app's catalog requests pass through the gate.
            runBlocking { TestSession.store.saveLogin("http://127.0.0.1:${server.address.port}", "demo", "demo123", "m3u8") }
            // The overlay's spinner never lets Compose idle: the clock is stepped by hand while it shows.
            compose.mainClock.autoAdvance = false
            // Each poll moves the paused clock on by 500 ms before checking, so animations and
            // delayed work still progress.
            fun stepUntil(check: () -> Boolean) = compose.waitUntil(20_000) { compose.mainClock.advanceTimeBy(500); check() }
            ActivityScenario.launch(MainActivity::class.java).use {
                // The overlay stays up while the live request is held; the live entry's marker
                // differs from the movie and series entries checked next.
                stepUntil { shown("Actualizando catálogo") && shown("◐  TV en vivo") }
                assertTrue(shown("●  Películas") && shown("●  Series"))
                // Back hides the overlay; the catalog goes on loading.
                it.back()
                stepUntil { !shown("Actualizando catálogo") }
                // Loading is still active after the overlay is gone, which shows that back only
                // dismissed it.
                assertTrue(CatalogRepository.progress.value.active)
                // Releases the held live request so loading can finish.
                gate.countDown()
                stepUntil { !CatalogRepository.progress.value.active }
                // Turns automatic advance back on so click and waitFor behave normally once the
                // spinner is gone.
                compose.mainClock.autoAdvance = true
                click("PELÍCULA")
                waitFor("PELÍCULAS NUEVAS")
                assertTrue(shown("Operación Trueno") && shown("TODAS LAS PELÍCULAS (A-Z)"))
            }
        } finally {
            // Opening the gate again here stops a failed assertion from leaving the server thread
            // blocked; countDown on an open latch does nothing.
            gate.countDown()
            server.stop(0)
        }
    }

    @Test fun browseTabsShowTheirRows() {
        TestSession.xtream()
        launch().use {
            click("KIDS")
            waitFor("PELÍCULAS INFANTILES")
            assertTrue(shown("Kids Aventura") && shown("El Pequeño Dragón") && shown("SERIES INFANTILES"))
            click("ANIME")
            waitFor("PELÍCULAS ANIME")
            assertTrue(shown("Anime Series") && shown("Ninja Escolar") && shown("Sakura no Tabi"))
            click("ESPECIAL")
            waitFor("Netflix")
            assertTrue(shown("La Casa del Lago") && shown("HBO Max") && shown("Costa Oscura"))
        }
    }

    @Test fun movieDetailShowsVodInfoAndPlaysTheMovie() {
        TestSession.xtream()
        launch().use {
            click("PELÍCULA")
            click("Operación Trueno")
            // Director and duration only come from get_vod_info.
            waitFor("Laura Gil")
            // Confirms the detail fetched get_vod_info for this movie's id, 201.
            assertTrue(StubServers.requests(xtream).any { "action=get_vod_info" in it && "vod_id=201" in it })
            click("▶  Reproducir")
            // The expected URL is the base URL, then /movie/, the credentials, the stream id and
            // .mp4.
            assertEquals("$xtream/movie/demo/demo123/201.mp4", started().getStringExtra("stream_url"))
        }
    }

    @Test fun movieBannerOpensItsDetail() {
        TestSession.xtream()
        launch().use {
            // Names from the loaded catalog's movie list, read after launch has waited for the
            // header.
            val movies = CatalogRepository.snapshot.value.vod.map { it.name }
            // The live tab's banners rotate (series and movies, shuffled): wait for a movie's.
            repeat(12) { if (movies.none { shown(it) }) compose.mainClock.advanceTimeBy(8_000) }
            click(movies.first { shown(it) })
            waitFor("▶  Reproducir")
        }
    }

    @Test fun seriesDetailShowsSeasonsAndPlaysAnEpisode() {
        TestSession.xtream()
        launch().use {
            click("SERIE")
            click("Calle Mayor")
            waitFor("Temporada 2")
            click("Temporada 1")
            click("E1  Calle Mayor - T1E1 - El portal")
            // Episodes follow the same pattern under /series/, here with episode id 3011.
            assertEquals("$xtream/series/demo/demo123/3011.mp4", started().getStringExtra("stream_url"))
        }
    }

    @Test fun favouritesFromDetailAndRowShowInTheOverlay() {
        TestSession.xtream()
        // A channel marked earlier (the live tab's own job).
        LocalPrefs.toggleFavorite(TestSession.context, LocalPrefs.liveKey("104"))
        launch().use {
            click("PELÍCULA")
            click("Operación Trueno")
            click("♡  Favorito")
            waitFor("♥  Favorito")
            click("Volver")
            compose.waitUntil(5_000) { !shown("Volver") }
            // A long press on a row item toggles it as a favourite; the toast checked next
            // confirms it.
            compose.onAllNodes(hasText("Persecución Final") and hasClickAction()).onFirst()
                .performTouchInput { longClick() }
            compose.waitUntil(5_000) { ShadowToast.getTextOfLatestToast() == "Añadido a favoritos" }
            topBar("Favoritos")
            waitFor("PELÍCULAS")
            // The overlay's own list: the one holding the "PELÍCULAS" header.
            val inList = hasAnyAncestor(hasAnyChild(hasText("PELÍCULAS")))
            // The ancestor filter limits the match to the overlay's list, so copies in the tab's
            // rows underneath do not count.
            assertTrue(shown(hasText("Operación Trueno") and inList))
            assertTrue(shown(hasText("Persecución Final") and inList))
            // A channel goes to the live tab's preview.
            click("FÚTBOL TOTAL")
            // The overlay closes once a channel is chosen.
            compose.waitUntil(5_000) { !shown("PELÍCULAS") }
            // 104 is the channel marked before launch; choosing it in the overlay records it as
            // the last channel.
            assertEquals("104", LocalPrefs.lastChannel(TestSession.context))
            // The featured tab leads with the favourites too.
            click("DESTACADOS")
            waitFor("FAVORITOS")
        }
    }

    @Test fun searchFindsMoviesSeriesAndChannels() {
        TestSession.xtream()
        launch().use {
            topBar("Buscar")
            waitFor("Buscar…")
            // There is only one text field. "xyz" matches nothing, which tests the empty result.
            compose.onNode(hasSetTextAction()).performTextInput("xyz")
            waitFor("Sin resultados.")
            // Replacement clears "xyz", so the query is just "al", expected to match 4 items
            // across movies, series and channels.
            compose.onNode(hasSetTextAction()).performTextReplacement("al")
            waitFor("Total: 4")
            assertTrue(shown("Persecución Final") && shown("Calle Mayor") && shown("Canal Uno"))
            // A channel goes to the live tab's preview.
            click("Fútbol Total")
            compose.waitUntil(5_000) { !shown("Buscar…") }
            assertEquals("104", LocalPrefs.lastChannel(TestSession.context))
        }
    }

    @Test fun refreshReloadsTheCatalog() {
        TestSession.xtream()
        launch().use {
            // Clearing first means only requests made after the refresh count.
            StubServers.clearRequests(xtream)
            topBar("Actualizar catálogo")
            compose.waitUntil(20_000) {
                val seen = StubServers.requests(xtream)
                // Passes only once all three actions have been requested.
                listOf("get_vod_streams", "get_series", "get_live_streams").all { a -> seen.any { "action=$a" in it } }
            }
        }
    }

    @Test fun backClosesTheOverlayBeforeTheLivePanel() {
        TestSession.xtream()
        launch().use { scenario ->
            click(hasContentDescription("Categorías"))
            // Opening categories replaces the live header, which is used here as the sign that the
            // panel changed.
            compose.waitUntil(5_000) { !shown("6 canales · 3 categorías") }
            topBar("Buscar")
            waitFor("Buscar…")
            // With both the overlay and the category view open, a single back must close only the
            // overlay.
            scenario.back()
            compose.waitUntil(5_000) { !shown("Buscar…") }
            // The live panel is still on its categories.
            assertTrue(!shown("6 canales · 3 categorías"))
        }
    }

    @Test fun jellyfinSessionBrowses() {
        TestSession.jellyfin()
        // This catalog does not show the xtream header count, so the launch waits for "VIVO"
        // instead.
        launch(ready = "VIVO").use {
            click("PELÍCULA")
            click("Zona Cero")
            waitFor("Una ciudad vacía y una señal de radio.")
            click("▶  Reproducir")
            // The Jellyfin stream URLs checked below sit under /Videos/, followed by the item id
            // and /stream.
            val jf = "${StubServers.jellyfin}/Videos/"
            assertTrue(started().getStringExtra("stream_url")!!.startsWith(jf + "4353dc664d578a54aed10989804e1935/stream"))
            click("Volver")
            click("SERIE")
            click("Los Guardianes")
            click("Temporada 1")
            click("E1  Refugio")
            assertTrue(started().getStringExtra("stream_url")!!.startsWith(jf + "9da95c79561460bea58bd4beb1f7b156/stream"))
        }
    }
}
