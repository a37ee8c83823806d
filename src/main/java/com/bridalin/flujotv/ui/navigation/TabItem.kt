/*
 * Pairs a MainTab with its icons for the selected and unselected states.
 */
package com.bridalin.flujotv.ui.navigation

import androidx.compose.ui.graphics.vector.ImageVector

internal data class TabItem(
    val tab: MainTab,
    val selectedIcon: ImageVector,
    val unselectedIcon: ImageVector,
)
