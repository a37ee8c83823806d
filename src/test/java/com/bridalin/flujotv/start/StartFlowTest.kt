package com.bridalin.flujotv.start

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.bridalin.flujotv.MainActivity
import com.bridalin.flujotv.testing.StubServers
import com.bridalin.flujotv.testing.TestSession
import com.bridalin.flujotv.testing.appComposeRule
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Start, splash, login, panel pairing and server choice, from MainActivity against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h780dp")
class StartFlowTest {
    /**
     * The rule has no activity of its own, so each test starts MainActivity itself through launch.
     */
    @get:Rule val compose = appComposeRule()

    /**
     * Marks the login screen, and is also the button that starts pairing.
     */
    private val loginShown = "Vincular con panel (código)"
    private val mainShown = "Inicio"

    /**
     * Must run before launch, since the app decides between login and main from what is stored at
     * start.
     */
    @Before fun reset() = TestSession.reset()

    /**
     * With substring false a node's text must equal the given text exactly.
     */
    private fun visible(text: String, substring: Boolean = false) =
        compose.onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty()

    /**
     * waitUntil throws once the 60 seconds pass, which fails the test.
     */
    private fun waitFor(text: String, substring: Boolean = false) =
        compose.waitUntil(60_000) { visible(text, substring) }

    // The click action itself: performScrollTo never ends under the rule's standard test dispatcher.
    private fun click(text: String) =
        compose.onNode(hasText(text) and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)

    /**
     * use closes the scenario even when the block throws, so the activity does not outlive the
     * test.
     */
    private fun launch(block: () -> Unit) = ActivityScenario.launch(MainActivity::class.java).use { block() }

    /**
     * By their order on the login screen: 0 takes the server address, 1 the user and 2 the
     * password.
     */
    private fun fields() = compose.onAllNodes(hasSetTextAction())

    /** Reads the pairing code the app shows (6 characters of the panel's alphabet). */
    private fun shownCode(): String {
        // Anchored, so a text like "K7QX2M" matches, while "K7QX2", "k7qx2m" or anything
        // containing 0 or 1 does not.
        val code = Regex("^[A-Z2-9]{6}$")
        // A node's Text is a list of strings, and any one of them that matches selects the node.
        val m = SemanticsMatcher("pairing code") { n ->
            n.config.getOrNull(SemanticsProperties.Text)?.any { code.matches(it.text) } == true
        }
        compose.waitUntil(60_000) { compose.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }
        // Fetches again after the wait and returns the first matching string of the first matching
        // node.
        return compose.onAllNodes(m).fetchSemanticsNodes().first()
            .config[SemanticsProperties.Text].first { code.matches(it.text) }.text
    }

    @Test
    fun xtreamLoginChecksFieldsShowsServerErrorAndReachesMain() = launch {
        // First start without a session lands on login.
        waitFor(loginShown)
        fields()[0].performTextReplacement(StubServers.xtream)
        // With the user empty, the login stops at the account prompt.
        fields()[1].performTextReplacement("")
        click("Iniciar sesión")
        waitFor("Por favor ingrese su cuenta")

        fields()[1].performTextReplacement("demo")
        fields()[2].performTextReplacement("mala")
        click("Iniciar sesión")
        waitFor("Usuario o contraseña incorrectos")

        // Done on the password field submits; a second Done while the login runs sends nothing more.
        StubServers.clearRequests(StubServers.xtream)
        fields()[2].performTextReplacement("demo123")
        // The password field's Done action, so it can be called directly rather than through a key
        // press.
        val done = fields()[2].fetchSemanticsNode().config[SemanticsActions.OnImeAction].action!!
        // Both calls run in one UI-thread task, so the second Done arrives while the first login
        // is still running.
        compose.runOnUiThread { done(); done() }
        waitFor(mainShown)
        // Login calls are player_api.php requests without an action parameter, and exactly one
        // must have arrived.
        val logins = StubServers.requests(StubServers.xtream)
            .filter { it.startsWith("/player_api.php") && !it.contains("action=") }
        assertEquals(1, logins.size)
        assertEquals(true, runBlocking { TestSession.store.credentials.first().isLoggedIn })
    }

    @Test
    fun jellyfinLoginThroughSourceToggleReachesMain() = launch {
        waitFor(loginShown)
        click("Jellyfin")
        waitFor("Servidor Jellyfin, usuario y contraseña")
        fields()[0].performTextReplacement(StubServers.jellyfin)
        fields()[1].performTextReplacement("jelly")
        fields()[2].performTextReplacement("jelly123")
        // Show password: the field shows the typed text and the icon turns to "Ocultar".
        compose.onNode(hasContentDescription("Mostrar")).performClick()
        compose.waitUntil(5_000) { compose.onAllNodes(hasContentDescription("Ocultar")).fetchSemanticsNodes().isNotEmpty() }
        fields()[2].assert(hasText("jelly123"))
        click("Iniciar sesión")
        waitFor(mainShown)
        assertEquals(true, runBlocking { TestSession.store.credentials.first().isJellyfin })
    }

    @Test
    fun pairingWithOneServerLogsInToIt() = launch {
        waitFor(loginShown)
        click(loginShown)
        val code = shownCode()
        // Links the code on the panel's web side with a one-server profile, which the app then
        // logs in to on its own.
        assertEquals(200, StubServers.link(code, "single"))
        waitFor(mainShown)
        val creds = runBlocking { TestSession.store.credentials.first() }
        assertEquals("demo", creds.username)
    }

    @Test
    fun pairingWithSeveralServersShowsTheListAndPickingOneLogsIn() = launch {
        waitFor(loginShown)
        click(loginShown)
        // The multi profile offers several servers, so the app shows a list instead of logging in.
        assertEquals(200, StubServers.link(shownCode(), "multi"))
        waitFor("Elige servidor")
        // Nothing is saved yet: the automatic row is not marked as chosen.
        assertFalse(visible("Elegido"))
        // A server whose login fails shows its error and stays on the list.
        click("IPTV Clave Mala")
        waitFor("No se pudo conectar con «IPTV Clave Mala»", substring = true)
        click("Jellyfin Casa")
        waitFor(mainShown)
        assertEquals("Conectado a «Jellyfin Casa»", ShadowToast.getTextOfLatestToast())
        // The choice is remembered for the next start.
        assertTrue(runBlocking { TestSession.store.serverChoice() }.startsWith("jellyfin|"))
        assertEquals(true, runBlocking { TestSession.store.credentials.first().isJellyfin })
    }

    @Test
    fun revokedPanelTokenAtStartShowsToastAndGoesToLogin() {
        // A paired, logged-in device, set up through the app's own client, then revoked on the panel.
        val token = TestSession.paired()
        TestSession.xtream()
        // The token is revoked before launch, so the app finds it invalid during its start check.
        assertEquals(200, StubServers.revoke(token))
        launch {
            waitFor(loginShown)
            assertEquals("El panel ha desvinculado este dispositivo. Vuelva a vincularlo.",
                ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    @Config(qualifiers = "television")
    fun storedSessionLeavesSplashForTheTvShell() {
        TestSession.xtream()
        launch {
            compose.waitUntil(60_000) {
                compose.onAllNodes(hasContentDescription("Ajustes")).fetchSemanticsNodes().isNotEmpty()
            }
            assertFalse(visible(loginShown) || visible(mainShown))
        }
    }
}
