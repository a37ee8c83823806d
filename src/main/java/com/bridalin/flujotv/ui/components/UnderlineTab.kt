/*
 * Provides a tab label for horizontal tab strips. Selection changes the text colour and weight and
 * shows an 18 by 3 dp orange bar under the text; an unselected tab keeps the same bar, but
 * transparent. Two overloads let callers pass onClick either by position or as a trailing lambda,
 * and the second one only forwards its arguments to the first.
 */
package com.bridalin.flujotv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bridalin.flujotv.ui.theme.FlujoOrange

/** Tab label with an orange underline when selected. */
@Composable
fun UnderlineTab(text: String, selected: Boolean, onClick: () -> Unit, fontSize: TextUnit = 15.sp) {
    Column(
        modifier = Modifier.flatClick(onClick).padding(horizontal = 8.dp, vertical = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Unselected text is white at 65% alpha with Medium weight, so the selected tab stands out
        // by brightness as well as by its bar.
        Text(
            text,
            color = if (selected) Color.White else Color.White.copy(alpha = 0.65f),
            fontSize = fontSize,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
        )
        Spacer(Modifier.height(3.dp))
        // The bar is drawn whether or not the tab is selected, so selecting a tab never changes
        // its height and the strip does not jump.
        Box(
            Modifier
                .size(18.dp, 3.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(if (selected) FlujoOrange else Color.Transparent),
        )
    }
}

/** Same tab with the click as a trailing lambda. */
@Composable
fun UnderlineTab(text: String, selected: Boolean, fontSize: TextUnit = 15.sp, onClick: () -> Unit) =
    UnderlineTab(text, selected, onClick, fontSize)
