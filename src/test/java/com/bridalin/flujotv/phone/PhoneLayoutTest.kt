/*
 * Runs MainActivity on a 360 by 780 dp screen with an Xtream session in StubServers and goes
 * through the phone layout's bottom-bar tabs: Inicio, En vivo, VOD, Drama and Me. Every test first
 * calls start, which stores the session, launches the activity and waits until the Inicio tab can
 * be clicked. The helpers handle the rest: waits and clicks, swipeTo scrolls by touch swipes,
 * cards reads card titles in screen order, and tinted reads an icon's paint modifier to tell if it
 * is highlighted. Each test then compares the screen with PlaceholderCatalog examples, the
 * server's catalog, toasts and the intents the activity starts.
 */
package com.bridalin.flujotv.phone

import android.app.Application
import android.content.ComponentName
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.test.swipeUp
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.bridalin.flujotv.MainActivity
import com.bridalin.flujotv.PlayLiveActivity
import com.bridalin.flujotv.data.PlaceholderCatalog
import com.bridalin.flujotv.testing.StubServers
import com.bridalin.flujotv.testing.TestSession
import com.bridalin.flujotv.testing.appComposeRule
import com.bridalin.flujotv.ui.theme.FlujoGold
import com.bridalin.flujotv.ui.theme.FlujoOrangeRed
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
 * The phone layout (issue 12): MainActivity on a phone-sized screen with an Xtream session on the
 * stand-in, through the bottom bar's five tabs.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h780dp")
class PhoneLayoutTest {
    @get:Rule val compose = appComposeRule()
    private var scenario: ActivityScenario<MainActivity>? = null
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Matches any node that scrolls vertically; swipes go to the first such node.
     */
    private val vertical = SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)

    @Before fun setUp() = TestSession.reset()

    @After fun tearDown() { scenario?.close() }

    private fun start(user: String = "demo", password: String = "demo123") {
        // Other credentials pick another account on the server, as the 401 test does.
        TestSession.xtream(user, password)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // The first launch gets 30 seconds; later waits default to 15.
        await(hasContentDescription("Inicio") and hasClickAction(), 30_000)
    }

    private fun shown(m: SemanticsMatcher) = compose.onAllNodes(m).fetchSemanticsNodes().isNotEmpty()
    private fun await(m: SemanticsMatcher, ms: Long = 15_000) = compose.waitUntil(ms) { shown(m) }
    /**
     * Matches only the exact text, unlike the substring matcher used where it is passed.
     */
    private fun await(text: String) = await(hasText(text))
    private fun click(m: SemanticsMatcher) = compose.onNode(m).performClick()
    /**
     * Tabs are found by content description plus a click action.
     */
    private fun tab(label: String) = click(hasContentDescription(label) and hasClickAction())

    /** Whether the on-screen icon described [desc] is drawn tinted [color] (read from its paint modifier). */
    private fun tinted(desc: String, color: Color): Boolean {
        // Lets pending recomposition finish so the modifiers read reflect the last click.
        compose.waitForIdle()
        // The pager keeps the page just left composed but unplaced (empty bounds), and may compose the next.
        val icon = compose.onAllNodes(hasContentDescription(desc), useUnmergedTree = true).fetchSemanticsNodes()
            .filter { !it.boundsInRoot.isEmpty && it.boundsInRoot.top >= 0 }.minBy { it.boundsInRoot.top }
        // Looks for the Color's string form in each modifier's string; minBy above throws if no
        // placed copy of the icon exists.
        return icon.layoutInfo.getModifierInfo().any { "color=$color" in it.modifier.toString() }
    }

    /** Swipes the page up in short steps until [text] is on screen (scroll actions hang under this rule). */
    private fun swipeTo(text: String) {
        // At most 20 swipes of 200 px upward, each lasting 1000 ms, and it stops as soon as the
        // text is displayed.
        repeat(20) {
            if (runCatching { compose.onNode(hasText(text)).assertIsDisplayed() }.isSuccess) return
            compose.onAllNodes(vertical).onFirst().performTouchInput { swipe(center + Offset(0f, 100f), center - Offset(0f, 100f), 1000) }
        }
        // If 20 swipes were not enough, this fails with the usual not-displayed message.
        compose.onNode(hasText(text)).assertIsDisplayed()
    }

    /** Titles of the clickable cards among [titles], in reading order. */
    private fun cards(titles: Collection<String>): List<String> =
        compose.onAllNodes(hasClickAction()).fetchSemanticsNodes().mapNotNull { n ->
            n.config.getOrNull(SemanticsProperties.Text)?.firstOrNull { it.text in titles }?.let { n.boundsInRoot to it.text }
        }.sortedWith(compareBy({ it.first.top }, { it.first.left })).map { it.second }

    @Test
    fun tabsSwitchAndMeOpens() {
        start()
        await("Tendencias hoy")
        tab("En vivo"); await("EN VIVO")
        tab("VOD"); await("Ordenar por: ")
        tab("Drama"); await(hasText("Ver serie completa", substring = true))
        tab("Me"); await("Cambiar servidor")
        assertTrue(shown(hasText("Xtream")))
        tab("Inicio"); await("Tendencias hoy")
        // Going back to Inicio must hide the Me panel.
        assertFalse(shown(hasText("Cambiar servidor")))
    }

    @Test
    fun meChangeServerPicksAPanelServer() {
        start()
        // Pairs after launch with a panel profile that offers several servers.
        TestSession.paired("multi")
        tab("Me"); await("Cambiar servidor")
        // Clicked through the semantics action, since scroll actions hang under this rule.
        compose.onNode(hasText("Cambiar servidor") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        await("Jellyfin Casa")
        click(hasText("Jellyfin Casa") and hasClickAction())
        // The Jellyfin subtitle shows the switch was applied and the account now shows the new
        // server.
        await(hasText("Jellyfin · ${StubServers.jellyfin}"))
        assertEquals("Conectado a «Jellyfin Casa»", ShadowToast.getTextOfLatestToast())
        assertTrue(runBlocking { TestSession.store.credentials.first().isJellyfin })
        // Choosing a server directly must not also open the server chooser.
        assertFalse(shown(hasText("Elige servidor")))
    }

    @Test
    fun homeShowsItsRows() {
        start()
        await("Tendencias hoy")
        // The first banner must be visible without scrolling.
        compose.onNode(hasText(PlaceholderCatalog.banners[0].subtitle)).assertIsDisplayed()
        // Every row can be reached; a row with a repeated item key would throw while composing.
        for (row in PlaceholderCatalog.homeRows) swipeTo(row.title)
    }

    @Test
    fun liveLoadsFiltersFavouritesAndPlays() {
        start()
        tab("En vivo")
        // The summary counts the server's 6 channels and 3 categories.
        await("6 canales · 3 categorías")
        for (cat in listOf("Noticias", "Deportes", "Infantil")) assertTrue(cat, shown(hasText(cat) and hasClickAction()))
        // The first category of the server is selected.
        assertTrue(shown(hasText("Canal Uno")))
        assertFalse(shown(hasText("Fútbol Total")))

        click(hasText("Deportes") and hasClickAction())
        await("Fútbol Total")
        // Changing category replaces the list instead of adding to it.
        assertFalse(shown(hasText("Canal Uno")))

        // Clicks the favourite icon inside the Fútbol Total row.
        click(hasContentDescription("Favorito") and hasAnyAncestor(hasText("Fútbol Total")))
        await(hasText("Favoritos") and hasText("1 canales"))
        click(hasText("Favoritos") and hasClickAction())
        compose.waitForIdle()
        // In Favoritos, channels that were not starred are hidden.
        assertFalse(shown(hasText("Deportes HD")))

        click(hasText("Fútbol Total") and hasClickAction())
        // The player is started on the application context, so the app's shadow records the
        // intent.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(ComponentName(app, PlayLiveActivity::class.java), started.component)
        // Fútbol Total plays as stream 104 with the stored credentials.
        assertEquals("${StubServers.xtream}/live/demo/demo123/104.m3u8", started.getStringExtra("stream_url"))
    }

    @Test
    fun liveWithoutSessionShowsExamplesAndRefusesToPlay() {
        start()
        tab("En vivo")
        await("6 canales · 3 categorías")
        // Clearing the store while the tab is open must switch the list to examples.
        runBlocking { TestSession.store.clearAll() }
        await("Sin sesión — mostrando ejemplos")
        val example = PlaceholderCatalog.liveChannels[0].name
        click(hasText(example) and hasClickAction())
        assertEquals("Canal de ejemplo — inicie sesión para reproducir", ShadowToast.getTextOfLatestToast())
        // An example channel never starts the player.
        assertNull(shadowOf(app).nextStartedActivity)
        compose.onNode(hasText("Seleccionado · inicie sesión para reproducir")).assertIsDisplayed()
    }

    @Test
    fun liveLoadFailureShowsTheErrorOverExamples() {
        start("caducado", "caducado123")
        tab("En vivo")
        // The 401 from the server is shown as a network error above the example channels.
        await("Error de red (401)")
        assertTrue(shown(hasText(PlaceholderCatalog.liveChannels[0].name)))
    }

    @Test
    fun vodLoadsMoviesSortsAndFilters() {
        start()
        tab("VOD")
        await("8 películas del panel")
        compose.onNode(hasText("Resultados: 8")).assertIsDisplayed()
        val top = listOf("Operación Trueno", "Persecución Final", "Kids Aventura", "Sakura no Tabi", "Reino de Hielo")
        // The default order starts with the panel's first three movies.
        assertEquals(listOf("Operación Trueno", "Persecución Final", "Kids Aventura"), cards(top).take(3))
        click(hasText("Mejor valorado"))
        compose.waitForIdle()
        // "Mejor valorado" reorders the same cards.
        assertEquals(listOf("Sakura no Tabi", "Kids Aventura", "Reino de Hielo"), cards(top).take(3))

        // The panel's movies carry "Todos" for country and genre, which every filter passes; the
        // filters narrow the example series.
        click(hasText("Series") and hasClickAction())
        // The Series view lists every example series before a filter is applied.
        await("Resultados: ${PlaceholderCatalog.series.size}")
        click(hasText("España") and hasClickAction())
        // The España filter leaves two series.
        await("Resultados: 2")
        assertEquals(listOf("La reina del norte", "Vis a vis"), cards(PlaceholderCatalog.series.map { it.title }))
    }

    @Test
    fun dramaPagesLikesAndFollows() {
        start()
        tab("Drama")
        // Takes the first two dramas; the second is reached by paging.
        val (first, second) = PlaceholderCatalog.dramas
        await(first.title)
        // A drama's like icon is described by its likes text.
        assertFalse(tinted(first.likes, FlujoOrangeRed))
        click(hasContentDescription(first.likes) and hasClickAction())
        assertTrue(tinted(first.likes, FlujoOrangeRed))
        click(hasContentDescription("Seguir") and hasClickAction())
        assertTrue(tinted("Seguir", FlujoGold))
        click(hasContentDescription(first.likes) and hasClickAction())
        // A second click on like removes the tint again.
        assertFalse(tinted(first.likes, FlujoOrangeRed))

        // swipeUp moves the pager to the next drama.
        compose.onAllNodes(vertical).onFirst().performTouchInput { swipeUp() }
        await(second.title)
        compose.onNode(hasText(second.title)).assertIsDisplayed()
        // Like and follow belong to each drama, so the second one starts with neither tinted.
        assertFalse(tinted(second.likes, FlujoOrangeRed))
        assertFalse(tinted("Seguir", FlujoGold))
    }
}
