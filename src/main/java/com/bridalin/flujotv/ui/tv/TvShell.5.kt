package com.bridalin.flujotv.ui.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bridalin.flujotv.data.catalog.RefreshProgress

/**
 * Full-screen overlay drawn from one RefreshProgress snapshot, covering everything beneath it.
 */
@Composable
private fun RefreshOverlay(p: RefreshProgress) {
    // 0xE6 alpha is 230 of 255, about 90% opaque black, so the screen underneath stays faintly
    // visible.
    Box(
        Modifier.fillMaxSize().background(Color(0xE6000000)),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            Modifier.padding(40.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // No progress value is passed, so the spinner is indeterminate; per-section state
            // comes from the rows below.
            CircularProgressIndicator(
                Modifier.size(96.dp),
                color = FlujoTv.focusRed, strokeWidth = 4.dp,
            )
            Text(
                "Actualizando catálogo",
                Modifier.padding(top = 28.dp),
                color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold,
            )
            Text(
                p.status,
                Modifier.padding(top = 6.dp),
                color = Color(0xFFAAAAB6), fontSize = 13.sp,
            )
            // Estado de cada sección del catálogo.
            Column(
                Modifier.padding(top = 22.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The three rows always appear in this fixed order.
                Step("Películas", p.movies)
                Step("Series", p.series)
                Step("TV en vivo", p.tv)
            }
        }
    }
}
