/*
 * Renders a one-line rounded pill, 32 dp tall, with a faint search icon followed by the hint text.
 * The caller's modifier starts the chain, so any size or weight it sets applies before the pill's
 * own height, clip and fill; HomeScreen, for example, passes weight(1f).
 */
package com.bridalin.flujotv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bridalin.flujotv.ui.theme.FlujoOnDarkFaint
import com.bridalin.flujotv.ui.theme.FlujoPanel2

/** Pill-shaped search entry showing a hint; the default click does nothing. */
@Composable
fun SearchPill(text: String, modifier: Modifier = Modifier, onClick: () -> Unit = SearchPillClick) {
    // The 16 dp corner radius is half the 32 dp height, which gives fully round ends. padding
    // comes after flatClick, so the 12 dp inset lies inside the area that modifier covers.
    Row(
        modifier = modifier
            .height(32.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(FlujoPanel2)
            .flatClick(onClick)
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Filled.Search, contentDescription = null, tint = FlujoOnDarkFaint, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        // maxLines = 1 keeps a long hint from wrapping inside the fixed 32 dp height. No overflow
        // is set, so extra text is cut off.
        Text(text, color = FlujoOnDarkFaint, fontSize = 13.sp, maxLines = 1)
    }
}
