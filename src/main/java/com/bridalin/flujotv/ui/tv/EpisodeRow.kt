/*
 * Draws one clickable row in an episode list and wires its click to playback. The public
 * EpisodeRow function builds a full-width, 52 dp tall FocusBox in FILL style and hands it a
 * PlayEpisodeAction for the episode. It then fills the box by calling the private EpisodeRow class
 * with the box scope and the focus flag. The class lays out a red play icon, a 12 dp gap and a
 * one-line label. It uses neither argument, so focus does not change the row's content.
 */
package com.bridalin.flujotv.ui.tv

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bridalin.flujotv.R
import com.bridalin.flujotv.data.XtreamCredentials
import com.bridalin.flujotv.data.catalog.EpisodeInfo

/** Fila de episodio: ▶ + "E{n} {título}". */
private class EpisodeRow(
    private val ep: EpisodeInfo,
) : @Composable (BoxScope, Boolean) -> Unit {

    @Composable
    override fun invoke(box: BoxScope, focused: Boolean) {
        Row(
            Modifier.fillMaxSize().padding(horizontal = 14.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                painterResource(R.drawable.fl_ic_play), null,
                Modifier.size(20.dp),
                tint = FlujoTv.focusRed,
            )
            Spacer(Modifier.width(12.dp))
            // For episode 3 titled Pilot this reads "E3  Pilot", with two spaces, and a long title
            // is cut with an ellipsis.
            Text(
                "E${ep.episode}  ${ep.title}",
                color = FlujoTv.text,
                fontSize = 14.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/** Episode list row: a FILL focus box that plays [ep] on click. */
@Composable
internal fun EpisodeRow(ep: EpisodeInfo, ctx: Context, credentials: XtreamCredentials, tile: Tile) {
    FocusBox(
        Modifier.fillMaxWidth().padding(vertical = 2.dp).height(52.dp),
        style = FocusStyle.FILL,
        onClick = PlayEpisodeAction(ctx, credentials, ep, tile),
    ) {
        // The one-argument call resolves to the private class constructor, not to this function,
        // which needs four arguments.
        EpisodeRow(ep)(this, it)
    }
}
