/*
 * Paints two translucent circles that are sized and placed relative to the canvas, as a reusable
 * draw function.
 */
package com.bridalin.flujotv.ui.components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

/** Fondo de la portada: dos círculos sutiles, uno claro y uno oscuro. */
internal object PosterArtworkCircles : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) = with(scope) {
        // Radii scale with width only. On a 200×300 canvas this circle is centred at (170,60) with
        // radius 110, reaching past the right and top edges.
        drawCircle(
            color = Color.White.copy(alpha = 0.08f),
            radius = size.width * 0.55f,
            center = Offset(size.width * 0.85f, size.height * 0.2f),
        )
        // This circle is drawn second, so it sits over the light one wherever they overlap.
        drawCircle(
            color = Color.Black.copy(alpha = 0.12f),
            radius = size.width * 0.45f,
            center = Offset(size.width * 0.1f, size.height * 0.75f),
        )
    }
}
