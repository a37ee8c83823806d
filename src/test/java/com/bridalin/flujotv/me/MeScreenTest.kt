/*
 * Drives the Me settings overlay of the TV layout through MainActivity, under Robolectric's
 * television qualifier, with an Xtream session already stored. setUp opens the overlay with the
 * Ajustes button and waits for its Cerrar sesión row, so every test starts with the overlay open.
 * Rows are found through the one helper, which requires exactly one match, and are clicked by
 * their semantics action. Dialog buttons are looked up only inside dialogs, so a row and a button
 * with the same text cannot be mixed up. Each test checks the visible text together with the state
 * in TestSession.store or StubServers.
 */
package com.bridalin.flujotv.me

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import coil.annotation.ExperimentalCoilApi
import coil.imageLoader
import coil.request.ImageRequest
import com.bridalin.flujotv.MainActivity
import com.bridalin.flujotv.testing.StubServers
import com.bridalin.flujotv.testing.TestSession
import com.bridalin.flujotv.testing.appComposeRule
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The Me overlay of the TV shell (issue 11), on an Xtream session at the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class MeScreenTest {
    @get:Rule val compose = appComposeRule()
    /**
     * Kept so tearDown can close the activity; it stays null if setUp fails before the launch.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before fun setUp() {
        TestSession.reset()
        TestSession.xtream()
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // The Ajustes button is matched by content description; the long wait covers the first
        // launch of the TV shell.
        compose.waitUntil(30_000) { visible("Ajustes", description = true) }
        compose.onNodeWithContentDescription("Ajustes").performClick()
        compose.waitUntil(10_000) { visible("Cerrar sesión") }
    }

    @After fun tearDown() { scenario?.close() }

    /**
     * Text matches use substring, so a label inside a longer string counts; descriptions must
     * match in full.
     */
    private fun visible(text: String, description: Boolean = false) = compose.onAllNodes(
        if (description) hasContentDescription(text) else hasText(text, substring = true),
    ).fetchSemanticsNodes().isNotEmpty()

    private fun waitFor(text: String) = compose.waitUntil(10_000) { visible(text) }

    /**
     * Clicks a Me row by its text through its click action: the rows lie partly below the fold, and
     * performScrollTo never returns under appComposeRule's standard test dispatcher.
     */
    private fun row(text: String) = click(one(hasText(text) and hasClickAction() and !hasAnyAncestor(isDialog())))

    private fun click(n: SemanticsNodeInteraction) = n.performSemanticsAction(SemanticsActions.OnClick)

    private fun dialogButton(text: String) =
        one(hasText(text) and hasClickAction() and hasAnyAncestor(isDialog())).performClick()

    /** The single node [m] matches; fails fast (a failed onNode prints the whole, large TV tree). */
    private fun one(m: SemanticsMatcher): SemanticsNodeInteraction {
        // Checking the count first gives a short failure that names the matcher.
        assertEquals("nodes matching ${m.description}", 1, compose.onAllNodes(m).fetchSemanticsNodes().size)
        return compose.onNode(m)
    }

    @Test fun accountInfoShowsUserAndServer() {
        row("Cuenta")
        waitFor("Cuenta: demo")
        one(hasText("Servidor: ${StubServers.xtream}", substring = true))
        // No plan has been chosen yet in a fresh session.
        one(hasText("Plan: ninguno", substring = true))
    }

    @Test fun choosingAPlanSavesItAndAccountInfoShowsIt() {
        row("Planes")
        waitFor("Comprar / planes")
        // Index 1 is the second Elegir button in tree order.
        click(compose.onAllNodes(hasText("Elegir"))[1]) // second card: 2 conexiones
        waitFor("Plan seleccionado: 2 conexiones")
        // The plan id is already stored before the confirmation dialog is closed.
        assertEquals("conn_2", runBlocking { TestSession.store.selectedPlan.first().planId })
        dialogButton("Aceptar")
        row("Cuenta")
        waitFor("Plan: 2 conexiones")
        // Account info now shows the plan's connection count.
        one(hasText("Conexiones: 2", substring = true))
    }

    @Test fun wrongPinShowsErrorAndZerosAreAccepted() {
        row("PIN")
        waitFor("PIN (4 dígitos)")
        val field = one(hasSetTextAction() and hasAnyAncestor(isDialog()))
        // performTextReplacement replaces the whole field, so the second attempt is not appended
        // to the first.
        field.performTextReplacement("1234")
        dialogButton("Aceptar")
        waitFor("PIN incorrecto")
        field.performTextReplacement("0000")
        // The error must clear as soon as the text changes, before Aceptar is pressed again.
        compose.waitUntil(5_000) { !visible("PIN incorrecto") }
        dialogButton("Aceptar")
        // The dialog title going away means 0000 was accepted and the dialog closed.
        compose.waitUntil(5_000) { !visible("PIN (4 dígitos)") }
    }

    @Test fun epgToggleSwitches() {
        one(hasText("Activada"))
        // The overlay must hold exactly one toggleable node, the EPG switch.
        click(one(isToggleable()))
        waitFor("Desactivada")
        // Tapping the row itself also toggles the setting back.
        row("Guía EPG")
        waitFor("Activada")
    }

    @Test fun changeServerShowsInfoUnpairedAndServerListPaired() {
        row("Cambiar servidor")
        // Unpaired, the row only shows an information dialog.
        waitFor("La lista de servidores (DNS) llega desde el panel.")
        dialogButton("Aceptar")
        TestSession.paired()
        row("Cambiar servidor")
        // Paired, either the server list or the choice dialog counts as success.
        compose.waitUntil(15_000) { visible("Servidores del panel") || visible("Elige servidor") }
    }

    @OptIn(ExperimentalCoilApi::class)
    @Test fun clearCacheEmptiesTheImageLoadersCaches() {
        // A channel logo through the app's image loader fills both of its caches.
        val loader = TestSession.context.imageLoader
        // enqueue returns at once; the wait below polls until both caches hold the logo.
        loader.enqueue(ImageRequest.Builder(TestSession.context).data("${StubServers.xtream}/images/canal-uno.png").build())
        compose.waitUntil(15_000) { loader.memoryCache!!.size > 0 && loader.diskCache!!.size > 0 }
        row("Borrar caché")
        waitFor("¿Borrar la caché?")
        dialogButton("Borrar")
        compose.waitUntil(5_000) { !visible("¿Borrar la caché?") }
        assertEquals(0, loader.memoryCache!!.size)
        // The disk cache size is a Long, hence 0L.
        assertEquals(0L, loader.diskCache!!.size)
    }

    @Test fun logoutReturnsToLoginClearsSessionAndUnpairs() {
        val token = TestSession.paired()
        row("Cerrar sesión")
        waitFor("¿Desea cerrar la sesión?")
        dialogButton("Cerrar sesión")
        // The login screen's pairing button shows that navigation back to login has finished.
        compose.waitUntil(15_000) { visible("Vincular con panel (código)") }
        assertFalse(runBlocking { TestSession.store.credentials.first().isLoggedIn })
        assertEquals("", runBlocking { TestSession.store.panelInfo().second })
        val devices = JSONObject(StubServers.panelState()).getJSONArray("devices")
        // Finds this device by its token in the panel state's JSON and checks how its binding
        // ended.
        val dev = (0 until devices.length()).map { devices.getJSONObject(it) }.first { it.getString("device_token") == token }
        assertFalse(dev.getBoolean("paired"))
        assertEquals("unpaired", dev.getString("ended_by"))
    }
}
