package com.bridalin.flujotv.ui.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.bridalin.flujotv.R
import com.bridalin.flujotv.data.catalog.CatLive

/**
 * One list row for a live channel: number, logo, name, and favourite and playing markers; tapping
 * plays it and a long press calls onFav.
 */
@Composable
private fun ChannelRow(
    ch: CatLive, playing: Boolean, fav: Boolean, modifier: Modifier,
    onPick: () -> Unit, onFav: () -> Unit,
) {
    // Background comes after padding and height, so the highlight fills only the padded 68dp area
    // and leaves the gap between rows unfilled.
    FocusBox(
        modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 2.dp).height(68.dp).then(
            // Canal en reproducción: relleno sutil.
            if (playing) Modifier.background(FlujoTv.focusFill) else Modifier
        ),
        FocusStyle.FILL,
        selected = playing,
        onPress = onPick, onLongPress = onFav, onLongClick = onFav,
    ) {
        Row(
            Modifier.fillMaxSize().padding(horizontal = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Text(
                "%03d".format(ch.num.coerceAtLeast(0)),
                color = FlujoTv.muted, fontSize = 12.sp, modifier = Modifier.width(36.dp),
            )
            // Tablero neutro fijo; el logo se ajusta encima.
            Box(
                Modifier.size(40.dp)
                    .background(Color(0x22FFFFFF), RoundedCornerShape(6.dp)).padding(2.dp),
                contentAlignment = Alignment.Center,
            ) {
                // Null or blank icons draw the TV label instead of starting an image load.
                if (!ch.icon.isNullOrBlank())
                    AsyncImage(model = ch.icon, contentDescription = null,
                        modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
                else Text("TV", color = FlujoTv.muted, fontSize = 10.sp)
            }
            // Weight takes the leftover width, so the favourite and play icons stay at the end of
            // the row.
            Column(Modifier.weight(1f).padding(start = 10.dp)) {
                Text(ch.name.uppercase(), color = Color.White, fontSize = 14.sp,
                    fontWeight = FontWeight.Bold, maxLines = 1,
                    overflow = TextOverflow.Ellipsis)
                Text("Sin información", color = FlujoTv.muted, fontSize = 11.sp, maxLines = 1)
            }
            if (fav) Icon(painterResource(R.drawable.fl_ic_favorite_filled), null,
                Modifier.padding(end = 6.dp).size(20.dp), tint = FlujoTv.accent)
            if (playing)
                Icon(painterResource(R.drawable.fl_ic_play), null,
                    Modifier.size(18.dp), tint = FlujoTv.accent)
        }
    }
}
