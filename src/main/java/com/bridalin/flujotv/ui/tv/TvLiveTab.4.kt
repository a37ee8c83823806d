package com.bridalin.flujotv.ui.tv

import androidx.compose.foundation.Image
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage
import com.bridalin.flujotv.R
import kotlin.math.max
import kotlinx.coroutines.delay

// Rotating banner carousel with page dots, plus a button that opens the channel list.
@Composable
private fun BannerPane(banners: List<BannerItem>, onClick: (BannerItem) -> Unit, onOpenList: () -> Unit) {
    var idx by remember { mutableIntStateOf(0) }
    // Keyed on the count, so the timer restarts when the number of banners changes. With zero or
    // one banner the loop never runs and nothing rotates.
    LaunchedEffect(banners.size) {
        while (banners.size > 1) { delay(8000); idx = (idx + 1) % banners.size }
    }
    // idx is not reset when the list shrinks, so it is wrapped again here. max(1, …) avoids
    // division by zero when the list is empty, and getOrNull then yields null. Example: idx 4 with
    // 3 banners shows banner 1.
    val current = banners.getOrNull(idx % max(1, banners.size))

    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // With no banner to show, a click opens the channel list instead.
        FocusBox(
            modifier = Modifier.fillMaxWidth().weight(1f).background(Color(0xFF121212)),
            style = FocusStyle.BORDER, shape = RectangleShape,
            onClick = { current?.let(onClick) ?: onOpenList() }
        ) {
            // A missing image URL falls back to the bundled banner drawable.
            if (current?.image != null) AsyncImage(current.image, current.title, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            else Image(painterResource(R.drawable.banner_flujo), null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            // The dark gradient keeps the white title readable over bright images.
            Box(Modifier.align(Alignment.BottomCenter).fillMaxWidth().height(120.dp).background(Brush.verticalGradient(listOf(Color.Transparent, Color(0xCC000000)))))
            Column(Modifier.align(Alignment.BottomCenter).padding(horizontal = 12.dp, vertical = 12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(current?.title ?: "Lista de canales", color = Color.White,
                    fontSize = 15.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center,
                    maxLines = 2, overflow = TextOverflow.Ellipsis)
                if (banners.size > 1) Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top,
                    modifier = Modifier.padding(top = 6.dp)) {
                    // At most 8 dots are drawn, and the active dot is idx % 8. With 10 banners,
                    // banner 8 lights the first dot again.
                    repeat(minOf(banners.size, 8)) { i ->
                        Box(Modifier.size(if (i == idx % 8) 10.dp else 5.dp, 5.dp)
                            .background(if (i == idx % 8) FlujoTv.focusRed else Color(0x88FFFFFF), RoundedCornerShape(3.dp)))
                    }
                }
            }
        }
        FocusBox(Modifier.fillMaxWidth().padding(top = 6.dp).height(44.dp).background(FlujoTv.bg2, RoundedCornerShape(8.dp)),
            style = FocusStyle.FILL, onClick = onOpenList) { Text("$G_LIST  Lista", color = Color.White, fontSize = 12.5.sp, fontWeight = FontWeight.Bold) }
    }
}
