/*
 * Draws one row of a lazy category list as a focusable box with a glyph, the name and the count.
 * The row is highlighted when its id equals selected, and a click passes that id to onPick. The
 * focus requester goes only to the row whose id matches the first entry of rows, so requesting it
 * moves focus to that row.
 */
package com.bridalin.flujotv.ui.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private class CategoryItemContent(
    private val items: List<Triple<String, String, Int>>,
    private val selected: String,
    private val rows: List<Triple<String, String, Int>>,
    private val first: FocusRequester,
    private val onPick: (String) -> Unit
) {
    @Composable
    fun LazyItemScope.Item(index: Int) {
        // Each triple is read as id, name and count, and index must lie within items.
        val (id, name, count) = items[index]
        val sel = id == selected
        // rows.first() throws if rows is empty, so rows needs at least one entry before any row is
        // drawn.
        FocusBox(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 1.dp)
                .height(48.dp)
                .then(if (sel) Modifier.background(FlujoTv.accent) else Modifier)
                .then(
                    if (id == rows.first().first) Modifier.focusRequester(first)
                    else Modifier
                ),
            style = FocusStyle.FILL,
            selected = sel,
            onClick = { onPick(id) }
        ) { _ ->
            Row(
                Modifier.fillMaxSize().padding(horizontal = 14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The "__all__" id gets a menu glyph, and every other id gets a bullet.
                Text(
                    if (id == "__all__") "☰  " else "•  ",
                    color = if (sel) Color.White else FlujoTv.muted,
                    fontSize = 13.sp
                )
                Text(
                    name, Modifier.weight(1f), color = Color.White, fontSize = 14.sp,
                    fontWeight = if (sel) FontWeight.Bold else FontWeight.Normal,
                    maxLines = 1, overflow = TextOverflow.Ellipsis
                )
                // The count is plain text, tinted white at 85% opacity when the row is selected.
                Text(
                    "$count", color = if (sel) Color.White.copy(alpha = 0.85f) else FlujoTv.muted,
                    fontSize = 12.sp
                )
            }
        }
    }
}
