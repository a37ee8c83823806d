/*
 * Draws one live channel as a fixed 200 by 64 dp chip inside a lazy list. invoke looks up the
 * channel at the given index and wraps it in a FocusBox with FocusStyle.FILL over a rounded bg2
 * background. Inside, a row shows the channel's icon and then its name. Clicking the chip passes
 * that channel to onChannel. The index must fall inside items, because items.get throws for any
 * other value.
 */
package com.bridalin.flujotv.ui.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.bridalin.flujotv.data.catalog.CatLive

internal class ChannelChipItem(private val items: List<CatLive>, private val onChannel: (CatLive) ->
    Unit) {
  @Composable
  operator fun LazyItemScope.invoke(index: Int) {
    val ch = items.get(index)
    FocusBox(modifier =
        Modifier.size(width = 200.dp,
                height = 64.dp).background(FlujoTv.bg2, RoundedCornerShape(8.dp)),
        style = FocusStyle.FILL,
        onClick = { onChannel(ch) }) {
      Row(modifier = Modifier.fillMaxSize().padding(horizontal = 10.dp),
          horizontalArrangement = Arrangement.Start,
          verticalAlignment = Alignment.CenterVertically) {
        // A null content description keeps screen readers silent on the icon, so the name text
        // below serves as the label.
        AsyncImage(model = ch.icon,
            contentDescription = null,
            modifier = Modifier.size(40.dp))
        // Long names stop after two lines; the default overflow clips the rest.
        Text(text = ch.name,
            modifier = Modifier.padding(start = 10.dp),
            color = FlujoTv.text,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 2)
      }
    }
  }
}
