/*
 * Draws a white play triangle as a plain function over a DrawScope, so it can be passed wherever a
 * draw lambda is expected.
 */
package com.bridalin.flujotv.ui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope

/**
 * Triángulo de "play" en blanco que ocupa el área del lienzo.
 */
internal object FlujoMarkDrawer : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        val path = Path().apply {
            // The left edge sits at 18% of the width, so a 100×60 canvas gets vertices (18,0),
            // (100,30), (18,60).
            moveTo(scope.size.width * 0.18f, 0f)
            lineTo(scope.size.width, scope.size.height / 2f)
            lineTo(scope.size.width * 0.18f, scope.size.height)
            close()
        }
        scope.drawPath(path, Color.White)
    }
}
