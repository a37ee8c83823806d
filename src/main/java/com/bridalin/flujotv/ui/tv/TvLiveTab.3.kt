package com.bridalin.flujotv.ui.tv

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bridalin.flujotv.R
import com.bridalin.flujotv.data.catalog.CatLive

@Composable
private fun PlayerPane(modifier: Modifier, channel: CatLive?, url: String?,
                       state: PreviewState, kbps: Long,
                       onState: (PreviewState) -> Unit, onKbps: (Long) -> Unit,
                       onClick: () -> Unit) {
    // VlcPreview is drawn first, so the logo, spinner, error text and channel bar that follow are
    // layered on top of the video.
    FocusBox(modifier.background(Color.Black), FocusStyle.BORDER, RectangleShape,
        onClick = onClick) { focused ->
        VlcPreview(url, Modifier.fillMaxSize(), onStateChange = onState, onBitrate = onKbps)
        // Logo marca de agua cuando no hay canal
        if (channel == null) {
            Image(painterResource(R.drawable.ic_logo), null,
                Modifier.align(Alignment.Center).size(220.dp, 120.dp),
                contentScale = ContentScale.Fit, alpha = 0.5f)
        }
        // The spinner shows only when there is a URL to load. IDLE counts as loading, so it stays
        // up until the preview reports PLAYING or ERROR.
        if (url != null && (state == PreviewState.LOADING || state == PreviewState.IDLE)) {
            Column(Modifier.align(Alignment.Center), verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally) {
                CircularProgressIndicator(Modifier.size(48.dp), color = FlujoTv.focusRed,
                    strokeWidth = 3.dp)
                // A zero or negative bitrate hides this label.
                if (kbps > 0) Text("$kbps Kb/s",
                    modifier = Modifier.padding(top = 10.dp),
                    color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
        }
        if (state == PreviewState.ERROR) {
            Text("No se pudo reproducir la vista previa.\nPulsa OK para pantalla completa.",
                Modifier.align(Alignment.Center)
                    .background(Color(0xCC000000))
                    .padding(horizontal = 18.dp, vertical = 10.dp),
                color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center)
        }
        if (channel != null) {
            Row(
                Modifier.align(Alignment.BottomStart).fillMaxWidth()
                    .background(Color(0x99000000)).padding(horizontal = 14.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically) {
                // The dot is green only while PLAYING; every other state shows the muted color.
                Box(Modifier.size(8.dp).background(
                    if (state == PreviewState.PLAYING) Color(0xFF2EA043) else FlujoTv.muted,
                    CircleShape))
                // weight(1f) gives the name the leftover width, so a long name is cut with an
                // ellipsis instead of pushing the hint and bitrate out of the row.
                Text("  ${channel.num}. ${channel.name}", Modifier.weight(1f),
                    color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
                // The full-screen hint shows only while the pane has focus.
                if (focused) Text("OK: pantalla completa   ",
                    color = FlujoTv.muted, fontSize = 11.sp)
                if (kbps > 0) Text("⬇ ${kbps}Kb/s", color = Color.White, fontSize = 12.sp)
            }
        }
    }
}
