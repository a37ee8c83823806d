package com.bridalin.flujotv.testing

import android.os.Looper
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import kotlin.coroutines.ContinuationInterceptor
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf

/**
 * Compose rule for tests that launch the app's activities themselves. Effects run on a standard test
 * dispatcher, so a coroutine that comes back from Dispatchers.IO resumes on the main thread, as it does
 * on a device (the default unconfined one would resume it on the IO thread).
 */
@OptIn(ExperimentalTestApi::class)
fun appComposeRule(): ComposeTestRule = FlushingComposeRule(createEmptyComposeRule(effectContext = StandardTestDispatcher()))

/**
 * Robolectric drops the main looper's messages between tests. A Compose dispatch posted after an earlier
 * test's last idle is then lost, its dispatcher stays "scheduled" and Compose never gets idle again:
 * run what it holds before the compose rule starts, and what the rule's teardown leaves on the main looper
 * (the global snapshot's apply) once it is done.
 */
private class FlushingComposeRule(private val inner: ComposeTestRule) : ComposeTestRule by inner {
    override fun apply(base: Statement, description: Description): Statement {
        val statement = inner.apply(base, description)
        return object : Statement() {
            override fun evaluate() {
                val d = AndroidUiDispatcher.Main[ContinuationInterceptor]!!
                (d.javaClass.getDeclaredField("dispatchCallback").apply { isAccessible = true }.get(d) as Runnable).run()
                try {
                    statement.evaluate()
                } finally {
                    shadowOf(Looper.getMainLooper()).idle()
                }
            }
        }
    }
}
