/*
 * Main call-to-action button: a fixed-height Box clipped to a full pill, tinted orange, with one
 * bold label centered. One interaction source is shared by the focus observer and clickable, so
 * D-pad focus drives the white border while no ripple is drawn.
 */
package com.bridalin.flujotv.ui.components

import androidx.compose.foundation.border
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bridalin.flujotv.ui.theme.FlujoOrange
import com.bridalin.flujotv.ui.theme.FlujoOnOrange

/**
 * Orange pill with white text. The corner radius is half the height. Disabled, it dims and ignores
 * taps; focused (D-pad), it gets a white border.
 */
@Composable
fun OrangePillButton(
    text: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    height: Dp = 48.dp,
    onClick: () -> Unit,
) {
    // The same source is handed to clickable below. Without that sharing, focused would never
    // become true.
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    // Half the height gives fully round ends: the default 48 dp gives 24 dp corners.
    val shape = RoundedCornerShape(height / 2)
    // Border and background use the clip's shape, so the outline follows the pill. padding comes
    // after clickable, so it only insets the label and the whole pill stays tappable.
    Box(
        modifier = modifier
            .height(height)
            .clip(shape)
            .background(if (enabled) FlujoOrange else FlujoOrange.copy(alpha = 0.4f))
            .border(2.dp, if (focused) Color.White else Color.Transparent, shape)
            .clickable(interactionSource = interaction, indication = null, enabled = enabled, onClick = onClick)
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.Center,
    ) {
        // maxLines = 1 keeps a long label from growing the fixed-height pill; the extra text is
        // cut off.
        Text(
            text,
            color = if (enabled) FlujoOnOrange else FlujoOnOrange.copy(alpha = 0.7f),
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
        )
    }
}
