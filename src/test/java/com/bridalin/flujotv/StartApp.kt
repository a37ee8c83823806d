/*
 * Runs the app under Robolectric on a 360 by 780 dp screen to record what it shows. It points the
 * stored panel at the StubServers panel, launches MainActivity and waits for the first screen. It
 * then fills the login form with the StubServers Xtream URL and the demo credentials and submits
 * it. For each of the two states it saves a PNG and a text listing under target/start. dump
 * renders the window and walks the semantics tree, so it waits for idle before either.
 */
package com.bridalin.flujotv

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.bridalin.flujotv.data.SessionStore
import com.bridalin.flujotv.testing.StubServers
import com.bridalin.flujotv.testing.appComposeRule
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command (not part of `mvn test`): starts the stand-in servers of stubs/, runs
 * MainActivity in Robolectric, and writes what the screen shows under target/start/: the first screen,
 * then the main screen after logging in to the Xtream stand-in through the login form
 * (user demo / demo123). Each step gives a PNG and the visible texts.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp")
class StartApp {
    /**
     * compose is the rule every node lookup, wait and clock step in this test goes through.
     */
    @get:Rule val compose = appComposeRule()
    /**
     * The folder is created at construction so both dumps can write into it; files with the same
     * name are overwritten.
     */
    private val out = File("target/start").apply { mkdirs() }

    @Test
    fun start() {
        val ctx = ApplicationProvider.getApplicationContext<android.content.Context>()
        // The stored panel setting points at the local panel stand-in.
        runBlocking { SessionStore(ctx).savePanel(StubServers.panel, "", "") }
        // use closes the scenario when the block ends, even if a step throws.
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.waitUntil(30_000) { visible("Vincular con panel (código)") }
            dump(scenario, "1-first-screen")
            // The fields are taken by position (server URL, user, password), so the login form
            // must keep its text inputs in that order.
            val fields = compose.onAllNodes(hasSetTextAction())
            fields[0].performTextReplacement(StubServers.xtream)
            fields[1].performTextReplacement("demo")
            fields[2].performTextReplacement("demo123")
            // performScrollTo runs first because the button may sit below the visible part of the
            // 780 dp screen.
            compose.onNode(hasText("Iniciar sesión") and hasClickAction()).performScrollTo().performClick()
            // runCatching lets the run go on to the second dump even if the first screen is still
            // showing after 30 s, so a failed login is recorded too.
            runCatching { compose.waitUntil(30_000) { !visible("Vincular con panel (código)") } }
            // Advancing the test clock by 3 s lets delayed work after login run before the
            // capture.
            compose.mainClock.advanceTimeBy(3_000)
            compose.waitForIdle()
            dump(scenario, "2-after-login")
        }
        println("Screens written to ${out.absolutePath}")
    }

    private fun visible(text: String) =
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    private fun dump(scenario: ActivityScenario<MainActivity>, name: String) {
        compose.waitForIdle()
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            // The decor view is drawn into an ARGB_8888 bitmap of its own size; NATIVE graphics
            // mode makes Robolectric render real pixels for it.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File(out, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // Texts are collected depth-first from the unmerged tree. Plain text is kept as it is,
        // editable text goes in brackets and content descriptions go in parentheses.
        val texts = mutableListOf<String>()
        fun walk(n: SemanticsNode) {
            n.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            n.config.getOrNull(SemanticsProperties.EditableText)?.let { texts += "[${it.text}]" }
            n.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { texts += "($it)" }
            n.children.forEach(::walk)
        }
        walk(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        File(out, "$name.txt").writeText(texts.joinToString("\n") + "\n")
        println("== $name\n" + texts.joinToString("\n"))
    }
}
