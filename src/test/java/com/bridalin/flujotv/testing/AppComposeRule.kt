package com.bridalin.flujotv.testing

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import kotlinx.coroutines.test.StandardTestDispatcher

/**
 * Compose rule for tests that launch the app's activities themselves. Effects run on a standard test
 * dispatcher, so a coroutine that comes back from Dispatchers.IO resumes on the main thread, as it does
 * on a device (the default unconfined one would resume it on the IO thread).
 */
@OptIn(ExperimentalTestApi::class)
fun appComposeRule(): ComposeTestRule = createEmptyComposeRule(effectContext = StandardTestDispatcher())
