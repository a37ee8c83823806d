package com.bridalin.flujotv.ui.tv

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.bridalin.flujotv.data.catalog.CatalogSnapshot

// Lista de categorias en vivo; la primera fila pide el foco al entrar.
@Composable
private fun CategoryList(snapshot: CatalogSnapshot, favCount: Int, histCount: Int, selected: String,
                         onPick: (String) -> Unit) {
    val firstCat = remember { FocusRequester() }
    // requestFocus throws if the requester is not yet attached to a composed row, so a failed
    // first focus is ignored; key Unit runs this once.
    LaunchedEffect(Unit) { runCatching { firstCat.requestFocus() } }
    val rows = remember(snapshot, favCount, histCount) {
        buildList {
            // The three fixed rows always come first, so rows is never empty and rows.first() is
            // "Lista".
            add(Triple("__all__", "Lista", snapshot.live.size))
            add(Triple("__fav__", "Favoritos", favCount))
            add(Triple("__hist__", "Historial", histCount))
            // A category missing from liveByCat shows a count of 0.
            snapshot.liveCats.forEach { add(Triple(it.id, it.name, snapshot.liveByCat[it.id]?.size ?: 0)) }
        }
    }
    Column(Modifier.fillMaxSize().background(Color(0xCC141414), RoundedCornerShape(8.dp))) {
        Text("Categorías", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 15.sp, modifier = Modifier.padding(12.dp))
        LazyColumn(Modifier.fillMaxSize()) {
            // Ids key the rows, so category ids must not repeat or clash with the three fixed ids;
            // LazyColumn rejects duplicate keys.
            items(rows, key = { it.first }) { row ->
                val (cid, name, count) = row
                var focused by remember { mutableStateOf(false) }
                val bg by animateColorAsState(if (focused) TvAmber else Color.Transparent, label = "catbg")
                val fg = if (focused) Color.Black else Color.White
                Row(Modifier.fillMaxWidth()
                    .padding(horizontal = 6.dp, vertical = 1.dp)
                    .focusRequester(if (row == rows.first()) firstCat else FocusRequester())
                    // nota: dispara la carga de esta categoria nada mas llegar el foco;
                    // no espera a que el usuario tambien pulse OK para ver su contenido.
                    .onFocusChanged { s ->
                        focused = s.isFocused
                        // Skipping the already selected id stops a reload when focus returns to
                        // the current row; clicking still calls onPick for it.
                        if (s.isFocused && cid != selected) onPick(cid)
                    }
                    .focusable()
                    .clickable { onPick(cid) }
                    .background(bg, RoundedCornerShape(6.dp))
                    .padding(horizontal = 10.dp, vertical = 11.dp)) {
                    Text(name, color = fg, fontSize = 14.sp, modifier = Modifier.weight(1f), maxLines = 2)
                    Text("$count", color = if (focused) Color.Black else Color(0xFF8A93A6), fontSize = 12.sp, modifier = Modifier.padding(top = 2.dp))
                }
            }
        }
    }
}
