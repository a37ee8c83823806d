/*
 * Draws the centred, bold white "Temporada N" caption inside a season button's box. The focus flag
 * is not used, so the text looks the same whether focused or not.
 */
package com.bridalin.flujotv.ui.tv

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Etiqueta centrada "Temporada N". */
internal class SeasonLabel(
    private val season: Int,
) : @Composable (BoxScope, Boolean) -> Unit {

    @Composable
    override fun invoke(box: BoxScope, focused: Boolean) {
        // with(box) puts BoxScope in scope, which align needs.
        with(box) {
            // Season 2 reads "Temporada 2", and the 16 dp side padding keeps the text off the box
            // edges.
            Text(
                "Temporada $season",
                Modifier.align(Alignment.Center).padding(horizontal = 16.dp),
                color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold,
            )
        }
    }
}
