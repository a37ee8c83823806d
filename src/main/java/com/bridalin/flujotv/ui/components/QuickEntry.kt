/*
 * Draws one shortcut tile as a centred Column. A 48 dp circle filled with FlujoPanel2 holds a 24
 * dp orange icon, with a small caption below it. onClick goes to flatClick on the outer Column, so
 * that modifier covers both the circle and the caption.
 */
package com.bridalin.flujotv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bridalin.flujotv.ui.theme.FlujoOnDark
import com.bridalin.flujotv.ui.theme.FlujoOrange
import com.bridalin.flujotv.ui.theme.FlujoPanel2

/** Round icon shortcut with a caption below; the default click does nothing. */
@Composable
fun QuickEntry(icon: ImageVector, label: String, onClick: () -> Unit = QuickEntryClick) {
    Column(
        modifier = Modifier.flatClick(onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // clip comes before background, so the fill takes the circle shape rather than a square.
        Box(Modifier.size(48.dp).clip(CircleShape).background(FlujoPanel2), contentAlignment = Alignment.Center) {
            // The icon has no content description, so the label Text is the only text this tile
            // exposes.
            Icon(icon, contentDescription = null, tint = FlujoOrange, modifier = Modifier.size(24.dp))
        }
        Text(label, color = FlujoOnDark, fontSize = 11.sp, modifier = Modifier.padding(top = 4.dp))
    }
}
