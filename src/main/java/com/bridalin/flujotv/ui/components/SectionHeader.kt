/*
 * Lays out a full-width header row: a bold title at the start, and a muted "Ver más ›" link pushed
 * to the far end by SpaceBetween.
 */
package com.bridalin.flujotv.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bridalin.flujotv.ui.theme.FlujoOnDark
import com.bridalin.flujotv.ui.theme.FlujoOnDarkMuted

/** Row title with a "Ver más" link at the end; the default click does nothing. */
@Composable
fun SectionHeader(title: String, onClick: () -> Unit = SectionHeaderClick) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, color = FlujoOnDark, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        // Only the link text gets flatClick with onClick; the title has no click modifier of its
        // own.
        Text("Ver más ›", color = FlujoOnDarkMuted, fontSize = 12.sp, modifier = Modifier.flatClick(onClick))
    }
}
