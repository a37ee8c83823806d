package com.bridalin.flujotv.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.EventNote
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bridalin.flujotv.ui.theme.FlujoDark
import com.bridalin.flujotv.ui.theme.FlujoGold
import com.bridalin.flujotv.ui.theme.FlujoLiveRed
import com.bridalin.flujotv.ui.theme.FlujoOnDark

// Header bar of the live screen: title, red live badge and the action icons.
@Composable
private fun LiveHeader(onRefresh: () -> Unit) {
    // The background comes before padding so the dark fill also covers the padded margin.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(FlujoDark)
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            "EN VIVO",
            color = FlujoOnDark,
            fontSize = 18.sp,
            fontStyle = FontStyle.Italic,
            fontWeight = FontWeight.Black
        )
        Spacer(Modifier.width(8.dp))
        // The clip comes before background so the red fill gets the rounded corners, and the
        // padding comes after it so the inset stays inside the red.
        Box(
            Modifier
                .clip(RoundedCornerShape(3.dp))
                .background(FlujoLiveRed)
                .padding(horizontal = 5.dp, vertical = 1.dp)
        ) {
            Text("\u25cf LIVE", color = Color.White, fontSize = 9.sp, fontWeight = FontWeight.Bold)
        }
        // Being a RowScope modifier, weight(1f) takes all width left over after the title and
        // badge, which pushes the icons to the right edge.
        Spacer(Modifier.weight(1f))
        // Only refresh receives a click callback here; the other three pass no onClick and use
        // HeaderIcon's default.
        HeaderIcon(Icons.Filled.Refresh, "Actualizar", onClick = onRefresh)
        HeaderIcon(Icons.Filled.Search, "Buscar")
        HeaderIcon(Icons.Filled.Star, "Favorito", FlujoGold)
        HeaderIcon(Icons.AutoMirrored.Filled.EventNote, "EPG")
    }
}
