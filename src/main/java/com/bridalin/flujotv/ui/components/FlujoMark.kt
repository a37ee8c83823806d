/*
 * Draws the app mark at any size. The corner radius is a quarter of the size and the drawing
 * canvas half of it, so the default 28 dp mark gets 7 dp corners and a 14 dp canvas, centered.
 */
package com.bridalin.flujotv.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.bridalin.flujotv.ui.theme.FlujoOrange

/** The app mark: a white play triangle on an orange rounded square. */
@Composable
fun FlujoMark(modifier: Modifier = Modifier, size: Dp = 28.dp) {
    Box(
        modifier.size(size).background(FlujoOrange, RoundedCornerShape(size / 4)),
        contentAlignment = Alignment.Center,
    ) {
        Canvas(Modifier.size(size / 2)) { FlujoMarkDrawer(this) }
    }
}
