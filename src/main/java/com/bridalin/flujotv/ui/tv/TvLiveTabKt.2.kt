package com.bridalin.flujotv.ui.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bridalin.flujotv.data.catalog.CatLive

/**
 * Stateless pane: the caller owns the query and supplies already-filtered results, so nothing here
 * filters or trims the text.
 */
@Composable
private fun SearchPane(
    query: String,
    onQuery: (String) -> Unit,
    results: List<CatLive>,
    playingId: String,
    favs: Set<String>,
    onPick: (CatLive) -> Unit,
    onFav: (CatLive) -> Unit,
) {
    // Al abrir el panel se pide el foco para el campo de texto; los fallos se ignoran.
    val fr = remember { FocusRequester() }
    // Keyed on Unit, so focus is requested once when the pane enters composition, not again on
    // each keystroke.
    LaunchedEffect(Unit) { runCatching { fr.requestFocus() } }
    Column(Modifier.fillMaxSize().background(Color(0xCC0A0A0F), RoundedCornerShape(8.dp))) {
        Text("Buscar canales", color = Color.White, fontSize = 15.sp,
             fontWeight = FontWeight.Bold, modifier = Modifier.padding(12.dp))
        // The placeholder shows only while the query is empty, and inner() must still run or the
        // typed text and cursor never draw.
        BasicTextField(
            value = query,
            onValueChange = onQuery,
            singleLine = true,
            textStyle = TextStyle(color = Color.White, fontSize = 15.sp),
            cursorBrush = SolidColor(FlujoTv.focusRed),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp)
                .focusRequester(fr)
                .background(FlujoTv.bg3, RoundedCornerShape(8.dp))
                .padding(12.dp),
            decorationBox = { inner ->
                if (query.isEmpty()) Text("Escribe un canal...", color = FlujoTv.muted, fontSize = 15.sp)
                inner()
            },
        )
        // The two-letter minimum only changes this label; any results passed in are still listed
        // below.
        Text(
            if (query.length < 2) "Mínimo 2 letras" else "Total: ${results.size}",
            color = FlujoTv.muted, fontSize = 12.sp,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
        )
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
        ) {
            // Keys must be unique, so a duplicate streamId in results makes LazyColumn throw.
            items(results, key = { it.streamId }) { item ->
                PanelRow(item, playingId, favs, onPick, onFav)
            }
        }
    }
}
