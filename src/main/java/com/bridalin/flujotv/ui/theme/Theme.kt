/*
 * Provides an always-dark Material 3 theme built from the app palette and `FlujoTypography`. At
 * runtime it also paints the status and navigation bars dark with light icons.
 */
package com.bridalin.flujotv.ui.theme

import android.app.Activity

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * The error color is not part of the shared palette, so it is kept private to the theme.
 */
private val ColorError = Color(0xFFCF6679)

/**
 * Roles not set here keep the `darkColorScheme` defaults. Both container and on-colors come from
 * the palette, with white used on orange.
 */
private val FlujoDarkColorScheme = darkColorScheme(
    primary = FlujoOrange,
    onPrimary = FlujoOnOrange,
    primaryContainer = FlujoOrangeDark,
    onPrimaryContainer = FlujoOnOrange,
    secondary = FlujoOrangeLight,
    onSecondary = FlujoOnOrange,
    background = FlujoBlack,
    onBackground = FlujoOnDark,
    surface = FlujoDark,
    onSurface = FlujoOnDark,
    surfaceVariant = FlujoSurface,
    onSurfaceVariant = FlujoOnDarkMuted,
    error = ColorError,
    onError = FlujoOnOrange,
    outline = FlujoDivider,
)

/** Siempre oscuro; las barras de estado y navegación se pintan con FlujoDark. */
@Composable
fun FlujoTVTheme(content: @Composable () -> Unit) {
    val view = LocalView.current
    // Skipped in editor previews, where there is no real Activity window to change.
    if (!view.isInEditMode) {
        // `SideEffect` applies the bar colors after each successful composition, keeping the
        // window in step with the theme.
        SideEffect {
            val window = (view.context as Activity).window
            window.statusBarColor = FlujoDark.toArgb()
            window.navigationBarColor = FlujoDark.toArgb()
            // False keeps the status-bar icons light so they stay readable on the dark bar.
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = false
        }
    }
    MaterialTheme(
        colorScheme = FlujoDarkColorScheme,
        typography = FlujoTypography,
        content = content,
    )
}
