package com.bridalin.flujotv.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.bridalin.flujotv.data.LiveChannel
import com.bridalin.flujotv.ui.components.flatClick
import com.bridalin.flujotv.ui.components.placeholderBrush
import com.bridalin.flujotv.ui.theme.flujoDivider
import com.bridalin.flujotv.ui.theme.flujoGold
import com.bridalin.flujotv.ui.theme.flujoOnDark
import com.bridalin.flujotv.ui.theme.flujoOnDarkFaint
import com.bridalin.flujotv.ui.theme.flujoOrange
import com.bridalin.flujotv.ui.theme.flujoPanel2

// Fila de un canal en la lista en vivo.
@Composable
internal fun ChannelRow(
    ch: LiveChannel,
    playing: Boolean,
    fav: Boolean,
    onClick: () -> Unit,
    onFav: () -> Unit
) {
    // Iniciales (dos primeros caracteres del nombre) si no hay logo.
    val initial = remember(ch.name) {
        // Trims before taking two characters so leading spaces don't become the initials. For
        // example, "  tele uno" gives "TE". A blank name gives "?". Recomputed only when the name
        // changes.
        ch.name.trim().take(2).ifBlank { "?" }.uppercase()
    }
    // Background and click come before padding, so the highlight and the tap area cover the whole
    // row, padding included.
    Row(
        Modifier
            .fillMaxWidth()
            .background(if (playing) flujoPanel2 else Color.Transparent)
            .flatClick(onClick)
            .padding(horizontal = 10.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Fixed 36dp width keeps logos aligned whatever the number of digits.
        Text(
            ch.number.toString(),
            modifier = Modifier.width(36.dp),
            color = if (playing) flujoOrange else flujoOnDarkFaint,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
        // Logo 46×32 con radio 4.
        Box(
            Modifier
                .size(46.dp, 32.dp)
                .clip(RoundedCornerShape(4.dp))
                .background(placeholderBrush(ch.id, broadcast = false)),
            contentAlignment = Alignment.Center
        ) {
            val logo = ch.logoUrl?.trim().orEmpty()
            // Only http or https URLs go to the image loader. A null, blank or otherwise prefixed
            // logo shows the initials instead. The URL is trimmed first, so surrounding spaces
            // don't fail the check.
            if (logo.startsWith("http://") || logo.startsWith("https://")) {
                val ctx = LocalContext.current
                AsyncImage(
                    model = ImageRequest.Builder(ctx).data(logo).crossfade(true).build(),
                    contentDescription = ch.name,
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.35f))
                        .padding(2.dp),
                    // Fit: se ve el logotipo entero, sin recortes.
                    contentScale = ContentScale.Fit
                )
            } else {
                Text(
                    initial,
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Black
                )
            }
        }
        // Weight 1 takes the leftover width, keeping the star at the end. Long names and programs
        // are cut to one line with an ellipsis.
        Column(
            Modifier
                .weight(1f)
                .padding(horizontal = 9.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                ch.name,
                color = if (playing) flujoOrange else flujoOnDark,
                fontSize = 13.sp,
                fontWeight = if (playing) FontWeight.Bold else FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // A blank program title falls back to "En vivo".
            Text(
                ch.nowProgram.ifBlank { "En vivo" },
                color = flujoOnDarkFaint,
                fontSize = 10.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // Barra de progreso
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(2.dp)
                    .background(flujoDivider)
            ) {
                // Clamps progress to 5%–100% so a thin bar always shows at zero and the width
                // fraction stays within range. Progress 0 draws 5% of the track, 0.4 draws 40%,
                // and 1.3 draws the full width.
                Box(
                    Modifier
                        .fillMaxWidth(ch.progress.coerceIn(0.05f, 1f))
                        .fillMaxHeight()
                        .background(if (playing) flujoOrange else flujoOnDarkFaint)
                )
            }
        }
        // Favorito: icono de 20dp que alterna el favorito al pulsarlo.
        Icon(
            imageVector = if (fav) Icons.Filled.Star else Icons.Filled.StarBorder,
            contentDescription = "Favorito",
            modifier = Modifier
                .size(20.dp)
                .flatClick(onClick = onFav),
            tint = if (fav) flujoGold else flujoOnDarkFaint
        )
    }
}
