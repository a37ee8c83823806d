package com.bridalin.flujotv.tvlive

import android.app.Application
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher.Companion.keyIsDefined
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.bridalin.flujotv.MainActivity
import com.bridalin.flujotv.PlayLiveActivity
import com.bridalin.flujotv.data.catalog.LocalPrefs
import com.bridalin.flujotv.testing.StubServers
import com.bridalin.flujotv.testing.TestSession
import com.bridalin.flujotv.testing.appComposeRule
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The TV live tab, from MainActivity with an Xtream session on the stand-in (6 channels in 3 categories). */
@RunWith(RobolectricTestRunner::class)
// A TV screen (960x540 dp): the live tab shows the player beside its right-hand panel.
@Config(qualifiers = "w960dp-h540dp-television")
class TvLiveTabTest {
    @get:Rule val compose = appComposeRule()
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before fun setUp() {
        TestSession.reset()
        TestSession.xtream()
    }

    // Closing disposes the preview, whose stand-in player would otherwise keep the main looper busy.
    @After fun tearDown() = scenario.close()

    private fun visible(text: String) =
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    /** Stand-in player events and the bitrate ticker go through the main looper. */
    private fun waitFor(ms: Long = 20_000, cond: () -> Boolean) = compose.waitUntil(ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); cond()
    }

    /** Playing: the bitrate shows and the loading spinner is gone. */
    private fun playing() = visible("Kb/s") &&
        compose.onAllNodes(keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).fetchSemanticsNodes().isEmpty()

    /** Launches the app and opens the live tab from the menu; waits until [channel] plays in the preview. */
    private fun launch(channel: String = "1. Canal Uno") {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitFor { visible("VIVO") }
        compose.onNode(hasText("VIVO")).performClick()
        waitFor { visible(channel) && playing() }
    }

    /** The live tab's own button (the top bar has a Buscar and a Favoritos too, composed before it). */
    private fun button(desc: String) = compose.onAllNodes(hasContentDescription(desc)).onLast().performClick()

    private fun back() = scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    private fun openCategory(name: String) {
        button("Categorías")
        waitFor { visible(name) }
        compose.onNode(hasText(name)).performClick()
        waitFor { visible("2 canales") }
    }

    @Test fun previewPlaysLastChannelWithBitrate() {
        LocalPrefs.setLastChannel(TestSession.context, "106")
        launch("6. Dibujos 24")
        assertTrue(StubServers.requests(StubServers.xtream).contains("/live/demo/demo123/106.m3u8"))
    }

    @Test fun aStreamTheServerRefusesShowsThePreviewError() {
        launch()
        // The stored password changes under the running app, so the stand-in refuses the new preview URL.
        TestSession.xtream(password = "wrong")
        waitFor { visible("No se pudo reproducir la vista previa.") }
        assertTrue(StubServers.requests(StubServers.xtream).contains("/live/demo/wrong/101.m3u8"))
    }

    @Test fun categoriesListCountsAndPickingOneListsItsChannels() {
        launch()
        button("Categorías")
        waitFor { visible("Deportes") }
        for ((name, count) in listOf("Lista" to "6", "Favoritos" to "0", "Historial" to "0", "Noticias" to "2", "Deportes" to "2"))
            compose.onNode(hasText(name) and hasText(count)).assertExists()
        // Focus alone only highlights a category; OK opens it.
        compose.onNode(hasText("Deportes")).performSemanticsAction(SemanticsActions.RequestFocus)
        compose.waitForIdle()
        assertFalse(visible("DEPORTES HD"))
        compose.onNode(hasText("Deportes")).performClick()
        waitFor { visible("DEPORTES HD") }
        assertTrue(visible("FÚTBOL TOTAL") && visible("2 canales") && !visible("CANAL UNO"))
    }

    @Test fun okMovesThePreviewThenOpensTheFullscreenPlayer() {
        launch()
        openCategory("Deportes")
        compose.onNode(hasText("DEPORTES HD")).performClick()
        waitFor { visible("3. Deportes HD") && playing() }
        // The new player reads its live stream again every second; the disposed one reads nothing more.
        StubServers.clearRequests(StubServers.xtream)
        assertTrue(StubServers.waitFor { StubServers.requests(StubServers.xtream).count { it.endsWith("/103.m3u8") } >= 2 })
        assertFalse(StubServers.requests(StubServers.xtream).any { "/101." in it })
        compose.onNode(hasText("DEPORTES HD")).performClick()
        compose.mainClock.advanceTimeBy(1_000)
        val app = ApplicationProvider.getApplicationContext<Application>()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(PlayLiveActivity::class.java.name, started.component?.className)
        assertEquals("${StubServers.xtream}/live/demo/demo123/103.m3u8", started.getStringExtra("stream_url"))
    }

    @Test fun longPressTogglesAFavouriteListedUnderFavoritos() {
        launch()
        openCategory("Deportes")
        compose.onNode(hasText("FÚTBOL TOTAL")).performTouchInput { longClick() }
        assertEquals("Añadido a favoritos", ShadowToast.getTextOfLatestToast())
        button("Favoritos")
        waitFor { visible("1 canales") }
        assertTrue(visible("FÚTBOL TOTAL") && !visible("DEPORTES HD"))
        compose.onNode(hasText("FÚTBOL TOTAL")).performTouchInput { longClick() }
        assertEquals("Eliminado de favoritos", ShadowToast.getTextOfLatestToast())
        waitFor { visible("Aún no tienes favoritos.") }
    }

    @Test fun thirtySecondsOfPlayingPutsTheChannelInHistorial() {
        launch()
        button("Historial")
        waitFor { visible("Aún no hay canales con más de 30s vistos.") }
        compose.mainClock.advanceTimeBy(20_000)
        assertFalse(visible("CANAL UNO"))
        compose.mainClock.advanceTimeBy(10_500)
        waitFor { visible("CANAL UNO") }
    }

    @Test fun buscarFindsAChannelByPartOfItsName() {
        launch()
        button("Buscar")
        val field = compose.onNode(hasSetTextAction())
        // One letter lists nothing, although "f" is in Fútbol Total.
        field.performTextReplacement("f")
        assertTrue(visible("Mínimo 2 letras") && !visible("FÚTBOL TOTAL"))
        field.performTextReplacement("futb")
        waitFor { visible("FÚTBOL TOTAL") }
        assertTrue(visible("Total: 1") && !visible("DEPORTES HD"))
    }

    @Test fun backWalksChannelsThenCategoriesThenBanner() {
        launch()
        openCategory("Noticias")
        back()
        waitFor { visible("Deportes") }
        assertFalse(visible("NOTICIAS 24"))
        back()
        waitFor { visible("☰  Lista") }
        // Favoritos and Historial are not categories: Back goes straight to the banner.
        button("Favoritos")
        waitFor { visible("Aún no tienes favoritos.") }
        back()
        waitFor { visible("☰  Lista") }
    }
}
