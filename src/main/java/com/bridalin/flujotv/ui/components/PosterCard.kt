/*
 * Renders a VodItem as a 2:3 poster tile with its captions. Layers in the poster box stack in
 * order: seeded gradient, generated artwork, loaded image, then tag badge. A null or blank poster
 * URL therefore leaves the artwork showing, and so does an image that never draws.
 */
package com.bridalin.flujotv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.bridalin.flujotv.data.VodItem
import com.bridalin.flujotv.ui.theme.FlujoOnDark
import com.bridalin.flujotv.ui.theme.FlujoOnDarkFaint
import com.bridalin.flujotv.ui.theme.FlujoOrange

/**
 * 2:3 poster with the title below. The placeholder artwork shows until (or instead of) the poster
 * image; the tag, when there is one, sits in the top-left corner.
 */
@Composable
fun PosterCard(item: VodItem, modifier: Modifier = Modifier.width(110.dp), onClick: () -> Unit = PosterCardClick) {
    // flatClick on the Column makes the poster and its captions one tap target.
    Column(modifier.flatClick(onClick), verticalArrangement = Arrangement.Top) {
        // aspectRatio sets the height from the width: the default 110 dp width gives about 165 dp.
        // Seeding the gradient with item.id keeps each item's color the same on every composition.
        Box(
            Modifier
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .clip(RoundedCornerShape(6.dp))
                .background(placeholderBrush(item.id, false)),
        ) {
            // Drawn before the image so the loaded poster covers it.
            PosterArtwork(item.title)
            // Crop fills the whole 2:3 box, so posters of another shape lose their edges.
            item.posterUrl?.takeIf { it.isNotBlank() }?.let { url ->
                AsyncImage(model = url, contentDescription = item.title, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
            }
            // Declared last so it sits over the image. Only its bottom-end corner is rounded; its
            // top-left already follows the box's clipped corner.
            item.tag?.let { tag ->
                Text(
                    tag,
                    color = FlujoOnDark,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .clip(RoundedCornerShape(bottomEnd = 6.dp))
                        .background(FlujoOrange)
                        .padding(horizontal = 5.dp, vertical = 1.dp),
                )
            }
        }
        // One line with an ellipsis keeps a long title from pushing the card taller.
        Text(
            item.title,
            color = FlujoOnDark,
            fontSize = 12.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 4.dp),
        )
        // The year line only appears when the item has one, so cards without it are one line
        // shorter.
        item.year?.let { Text(it, color = FlujoOnDarkFaint, fontSize = 10.sp) }
    }
}
