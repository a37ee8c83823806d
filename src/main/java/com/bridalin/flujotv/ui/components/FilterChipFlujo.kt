/*
 * Filter chip drawn as styled text. Selection switches the color, the weight and a translucent
 * orange fill, and the whole rounded pill is the tap target.
 */
package com.bridalin.flujotv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bridalin.flujotv.ui.theme.FlujoOnDarkMuted
import com.bridalin.flujotv.ui.theme.FlujoOrange

/** One filter option; the selected one is orange on a faint orange pill. */
@Composable
fun FilterChipFlujo(label: String, selected: Boolean, onClick: () -> Unit) {
    // clip comes before background so the fill is rounded. flatClick comes before padding so the
    // padded area also takes taps.
    Text(
        label,
        color = if (selected) FlujoOrange else FlujoOnDarkMuted,
        fontSize = 12.sp,
        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
        modifier = Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(if (selected) FlujoOrange.copy(alpha = 0.15f) else Color.Transparent)
            .flatClick(onClick)
            .padding(horizontal = 10.dp, vertical = 4.dp),
    )
}
