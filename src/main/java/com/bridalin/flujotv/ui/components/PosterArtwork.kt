/*
 * Fills its parent with placeholder art. The circles are drawn into a full-size canvas, and the
 * title's initial is centered on top.
 */
package com.bridalin.flujotv.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight

/** Stand-in poster: two soft circles and the title's initial, sized to the space it fills. */
@Composable
fun PosterArtwork(title: String) {
    BoxWithConstraints(Modifier.fillMaxSize()) {
        Canvas(Modifier.fillMaxSize()) { PosterArtworkCircles(this) }
        // The font size is 45% of the smaller side, converted from dp to sp at the current
        // density. A 110 by 165 dp box gives 49.5 dp text.
        Text(
            PosterArtworkInitial(title),
            color = Color.White.copy(alpha = 0.85f),
            fontSize = with(LocalDensity.current) { (minOf(maxWidth, maxHeight) * 0.45f).toSp() },
            fontWeight = FontWeight.Black,
            modifier = Modifier.align(Alignment.Center),
        )
    }
}
