package com.bridalin.flujotv.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bridalin.flujotv.ui.components.flatClick
import com.bridalin.flujotv.ui.theme.FlujoOnDark
import com.bridalin.flujotv.ui.theme.FlujoOnDarkFaint
import com.bridalin.flujotv.ui.theme.FlujoOnDarkMuted
import com.bridalin.flujotv.ui.theme.FlujoOrange

@Composable
private fun CategoryRow(
    name: String,
    count: Int,
    selected: Boolean,
    onClick: () -> Unit
) {
    // The unselected case is a transparent-to-transparent gradient, so both branches are a Brush
    // and feed the same background(brush) call.
    val bg = if (selected)
        Brush.horizontalGradient(listOf(FlujoOrange.copy(alpha = 0.22f), Color.Transparent))
    else
        Brush.horizontalGradient(listOf(Color.Transparent, Color.Transparent))
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
            .background(bg)
            .flatClick(onClick),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Selection indicator bar
        Box(
            modifier = Modifier
                .width(3.dp)
                .height(22.dp)
                .background(
                    color = if (selected) FlujoOrange else Color.Transparent
                )
        )
        // The indicator bar is always laid out, only transparent when unselected, so the text
        // starts 12dp in (3 + 9) in both states and does not shift on selection.
        Column(
            modifier = Modifier.padding(start = 9.dp, end = 6.dp)
        ) {
            // One line with ellipsis keeps long names from pushing the count out of the fixed 50dp
            // row.
            Text(
                name,
                fontSize = 13.sp,
                color = if (selected) FlujoOrange else FlujoOnDarkMuted,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                "$count canales",
                fontSize = 9.sp,
                color = FlujoOnDarkFaint
            )
        }
    }
}

// ─────────────── Subcomposables ───────────────

@Composable
private fun HeaderIcon(
    icon: ImageVector,
    desc: String,
    tint: Color = FlujoOnDark,
    onClick: () -> Unit = {}
) {
    // Padding comes before size and flatClick, so the 14dp gap sits outside the 22dp click area.
    Icon(
        icon,
        contentDescription = desc,
        tint = tint,
        modifier = Modifier
            .padding(start = 14.dp)
            .size(22.dp)
            .flatClick(onClick)
    )
}
