package com.bridalin.flujotv

import androidx.compose.runtime.Composable
import com.bridalin.flujotv.ui.navigation.AppNavHost
import com.bridalin.flujotv.ui.theme.FlujoTVTheme

/** Root of MainActivity's content: the app theme around the navigation host. */
@Composable
fun TvLauncherHome() {
    FlujoTVTheme { AppNavHost() }
}
