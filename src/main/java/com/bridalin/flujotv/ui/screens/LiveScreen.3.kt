package com.bridalin.flujotv.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bridalin.flujotv.data.LiveChannel
import com.bridalin.flujotv.ui.theme.FlujoOnDark
import com.bridalin.flujotv.ui.theme.FlujoOnDarkMuted

// Banner that describes the currently selected live channel, or asks the user to pick one.
@Composable
private fun LiveSelectionBanner(
    channel: LiveChannel?,
    usingPlaceholder: Boolean
) {
    // The fixed 72dp height keeps the banner the same size whether it shows the one-line prompt or
    // the two-line channel details.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(72.dp)
            .background(Color.Black)
            .padding(horizontal = 14.dp),
        contentAlignment = Alignment.CenterStart
    ) {
        // A null channel means nothing is selected yet.
        if (channel == null) {
      Text("Toque un canal para reproducir", color = FlujoOnDarkMuted, fontSize = 13.sp)
        } else {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = androidx.compose.ui.Alignment.Start) {
                // Name and subtitle are each capped at one ellipsized line, so long text cannot
                // outgrow the fixed height.
                Text(
                    channel.name,
                    color = FlujoOnDark,
                    fontWeight = FontWeight.Bold,
                    fontSize = 15.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // Placeholder mode wins even when a program title exists; a blank or
                // whitespace-only nowProgram falls back to "En vivo".
                val sub = when {
                    usingPlaceholder -> "Seleccionado · inicie sesión para reproducir"
                    channel.nowProgram.isNotBlank() -> channel.nowProgram
                    else -> "En vivo"
                }
                Text(
                    sub,
                    color = FlujoOnDarkMuted,
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}
