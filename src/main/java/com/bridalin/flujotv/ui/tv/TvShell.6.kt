package com.bridalin.flujotv.ui.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bridalin.flujotv.data.catalog.StepState

/** Overlay a paso completo (sin controles interactivos). */
@Composable
private fun OverlayFrame(title: String, content: @Composable () -> Unit) {
    // The background is applied before safeDrawingPadding, so the color fills the area behind
    // system bars while the title and content stay inside the safe area.
    Box(Modifier.fillMaxSize().background(FlujoTv.bg).safeDrawingPadding()) {
        Column(
            Modifier.fillMaxSize().padding(20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(title, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            content()
        }
    }
}

@Composable
private fun Step(label: String, s: StepState) {
    // This when has no else branch, so adding a StepState value stops compilation until that value
    // gets a mark and a color here.
    val (mark, col) = when (s) {
        StepState.PENDING -> "○" to Color(0xFF888894)
        StepState.RUNNING -> "◐" to Color.White
        StepState.DONE -> "●" to Color(0xFF2EA043)
        StepState.FAILED -> "✕" to Color(0xFFDA3633)
    }
    Text("$mark  $label", color = col, fontSize = 13.sp, modifier = Modifier.padding(vertical = 4.dp))
}
