/*
 * Focusable TV tiles for Compose, all built on one wrapper, FocusBox. FocusBox tracks its own
 * focus state, picks a decoration from the given FocusStyle and passes the focused flag into its
 * content lambda. CircleIconButton, MenuTile, PosterItem and BackdropCard each render through
 * FocusBox and use that flag for extra chrome such as a white frame or a bold title. PosterItem
 * sends the remote's Menu key to the same callback as a long press. The image tiles load URLs with
 * Coil, using the logo drawable as both placeholder and error image.
 */
package com.bridalin.flujotv.ui.tv

import androidx.annotation.DrawableRes
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.bridalin.flujotv.R

/**
 * Contenedor genérico de “mosaico” con foco rojo.
 *  - BORDER: marco rojo de 3dp con radio [shape] al tener el foco.
 *  - FILL:   fondo de foco + marco rojo (categorías / paquetes).
 *  - POSTER: fondo rojo sólido al tener el foco.
 *  - CIRCLE: como FILL pero siempre circular.
 *  - NONE:   sin decoración: el contenido pinta su propio chrome a partir de `focused`.
 * [selected]: estado “elegido” persistente (más tenue), p. ej. categoría activa.
 * [onMenuKey]: se dispara al soltar la tecla Menú del control remoto.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun FocusBox(
    modifier: Modifier = Modifier,
    style: FocusStyle = FocusStyle.FILL,
    shape: Shape = RoundedCornerShape(8.dp),
    selected: Boolean = false,
    onLongClick: (() -> Unit)? = null,
    onMenuKey: (() -> Unit)? = null,
    onClick: () -> Unit,
    content: @Composable BoxScope.(focused: Boolean) -> Unit
) {
    // remember keeps one interaction source across recompositions. combinedClickable reports focus
    // events into it, and collectIsFocusedAsState turns them into state that triggers
    // recomposition. A fresh source on each recomposition would lose the focus state.
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    // In FILL and CIRCLE the focused branch is tested first, so focus wins over selected. For
    // example, a focused selected category gets focusFill plus a 3dp red border, not selectedFill.
    val deco = when (style) {
        FocusStyle.BORDER -> if (focused) Modifier.border(3.dp, FlujoTv.focusRed, shape) else Modifier
        FocusStyle.FILL -> when {
            focused -> Modifier.background(FlujoTv.focusFill, shape).border(3.dp, FlujoTv.focusRed, shape)
            selected -> Modifier.background(FlujoTv.selectedFill, shape)
            else -> Modifier
        }
        // POSTER: fondo rojo sólido cuando se enfoca.
        FocusStyle.POSTER -> if (focused) Modifier.background(FlujoTv.focusRed, shape) else Modifier
        // CIRCLE ignores the shape parameter and always uses CircleShape. A selected but unfocused
        // circle still shows a red ring, 2dp against the 3dp ring used for focus.
        FocusStyle.CIRCLE -> when {
            focused -> Modifier.background(FlujoTv.focusFill, CircleShape).border(3.dp, FlujoTv.focusRed, CircleShape)
            selected -> Modifier.background(FlujoTv.selectedFill, CircleShape).border(2.dp, FlujoTv.focusRed, CircleShape)
            else -> Modifier
        }
        // With NONE, FocusBox draws nothing, so the content lambda must show focus itself from its
        // focused argument.
        FocusStyle.NONE -> Modifier
    }
    // La tecla Menú se atiende en preview, solo al soltarla (KeyUp).
    val keyMod = if (onMenuKey != null) Modifier.onPreviewKeyEvent { ev ->
        if (ev.type == KeyEventType.KeyUp && ev.key == Key.Menu) {
            onMenuKey()
            // Returning true consumes the Menu release, so it goes no further down the tree. Every
            // other event, including the Menu KeyDown, returns false and continues through normal
            // handling.
            true
        } else false
    } else Modifier
    // The caller's modifier comes first, so its size and padding enclose everything. clip comes
    // before deco, so backgrounds are cut to the shape. combinedClickable comes last with no
    // indication, because deco is the only focus feedback. It also makes the box focusable and
    // feeds the shared interaction source.
    Box(
        modifier = modifier
            .then(keyMod)
            .clip(shape)
            .then(deco)
            .combinedClickable(
                interactionSource = interaction,
                indication = null,
                onLongClick = onLongClick,
                onClick = onClick
            )
    ) {
        // The focused flag is handed down so content can change its look without its own
        // interaction source.
        content(focused)
    }
}

/**
 * Botón circular con icono centrado. Mismo lenguaje visual que el mosaico circular.
 */
@Composable
fun CircleIconButton(
    icon: Int,
    contentDescription: String,
    size: Dp = 40.dp,
    selected: Boolean = false,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // Size is applied on top of the caller's modifier. No onLongClick or onMenuKey is passed, so
    // this button only reacts to click.
    FocusBox(
        modifier = modifier.size(size),
        style = FocusStyle.CIRCLE,
        shape = CircleShape,
        selected = selected,
        onClick = onClick
    ) {
        // The icon stays 24dp whatever the button size. At the default 40dp that leaves 8dp of
        // ring area on each side.
        Icon(painterResource(icon), contentDescription, Modifier.align(Alignment.Center).size(24.dp), tint = FlujoTv.text)
    }
}

/**
 * Mosaico del menú inicial: fondo vertical de 2 tonos
 * (color → color·0.86) con icono blanco centrado, etiqueta en mayúsculas y un
 * marco blanco cuando tiene el foco. [selected] marca la sección actual con el
 * guión blanco inferior.
 */
@Composable
fun MenuTile(
    label: String,
    @DrawableRes icon: Int,
    color: Color,
    selected: Boolean,
    modifier: Modifier = Modifier,
    onFocused: (() -> Unit)? = null,
    onClick: () -> Unit
) {
    val shape = RoundedCornerShape(4.dp)
    // NONE leaves FocusBox undecorated, so the tile draws its own white focus frame below. The
    // shape is still passed so the clip matches the 4dp corners.
    FocusBox(
        modifier = modifier,
        style = FocusStyle.NONE,
        shape = shape,
        onClick = onClick
    ) { focused ->
        // Avisa cuando el mosaico recibe el foco.
        LaunchedEffect(focused) {
            // The effect restarts whenever focused changes, but it only calls back when the value
            // is true. So onFocused runs once per focus gain, including on first composition if
            // the tile is already focused, and never on focus loss.
            if (focused) onFocused?.invoke()
        }
        // The gradient runs from the full color at the top to the same color at 0.86 alpha at the
        // bottom. The white 3dp border is added only while focused.
        Box(
            Modifier
                .fillMaxSize()
                .background(Brush.verticalGradient(listOf(color, color.copy(alpha = 0.86f))), shape)
                .then(if (focused) Modifier.border(3.dp, Color.White, shape) else Modifier)
        )
        // The icon and label column is centered over the gradient box. The label is forced to
        // uppercase and kept to one line.
        Column(Modifier.align(Alignment.Center).padding(horizontal = 6.dp, vertical = 8.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(painterResource(icon), null, Modifier.size(28.dp), tint = Color.White)
            Text(
                label.uppercase(),
                modifier = Modifier.padding(top = 4.dp),
                color = Color.White,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1
            )
        }
        // The selected bar is declared last, so it draws on top: an 18×3dp white bar 5dp above the
        // bottom edge.
        if (selected) Box(
            Modifier.align(Alignment.BottomCenter).padding(bottom = 5.dp)
                .size(width = 18.dp, height = 3.dp).background(Color.White, RoundedCornerShape(2.dp))
        )
    }
}

/**
 * Póster vertical: 130×195 con placeholder, pill de estado opcional y el título
 * debajo (bold en foco). Foco rojo via [FocusBox] (fondo rojo sólido).
 */
@Composable
fun PosterItem(
    title: String,
    imageUrl: String?,
    pill: String? = null,
    favorite: Boolean = false, // corazón rojo en esquina (favoritos de contenido)
    onLongClick: (() -> Unit)? = null,
    onClick: () -> Unit
) {
    // With POSTER, the red focus background fills the 4dp inner padding of the Column. This shows
    // as a red frame around the image and title.
    FocusBox(
        modifier = Modifier.padding(horizontal = 2.dp),
        style = FocusStyle.POSTER,
        onLongClick = onLongClick,
        onMenuKey = onLongClick,  // la tecla Menú hace lo mismo que la pulsación larga
        onClick = onClick
    ) { focused ->
        Column(Modifier.padding(4.dp)) {
            // The fixed 130×195dp box shows the placeholder color while an image loads or when no
            // URL is given.
            Box(Modifier.size(width = 130.dp, height = 195.dp).background(FlujoTv.placeholder)) {
                // A null, empty or whitespace-only URL takes the text fallback instead of starting
                // a Coil request.
                if (!imageUrl.isNullOrBlank()) {
                    val ctx = LocalContext.current
                    // The request is rebuilt on each recomposition. It crossfades in and falls
                    // back to the logo drawable while loading and on error.
                    val req = ImageRequest.Builder(ctx).data(imageUrl).crossfade(true)
                        .placeholder(R.drawable.ic_logo).error(R.drawable.ic_logo).build()
                    AsyncImage(
                        model = req, contentDescription = title,
                        modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop
                    )
                } else {
                    // The fallback title is centered, muted and wraps to at most 4 lines.
                    Text(
                        title,
                        modifier = Modifier.align(Alignment.Center).padding(8.dp),
                        color = FlujoTv.muted,
                        fontSize = 12.sp,
                        maxLines = 4
                    )
                }
                // The pill is declared after the image, so it draws on top of it. Its modifier
                // order gives a 6dp outer margin, then the rounded red background, then 8×3dp
                // inner padding around the text.
                if (!pill.isNullOrBlank()) {
                    Text(
                        pill,
                        modifier = Modifier.align(Alignment.TopStart).padding(6.dp)
                            .background(FlujoTv.focusRed, RoundedCornerShape(10.dp))
                            .padding(horizontal = 8.dp, vertical = 3.dp),
                        color = Color.White,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                // The heart sits in the top-end corner, opposite the pill, so the two do not
                // overlap.
                if (favorite) Icon(painterResource(R.drawable.fl_ic_favorite_filled), null,
                    modifier = Modifier.align(Alignment.TopEnd).padding(6.dp).size(18.dp),
                    tint = FlujoTv.focusRed)
            }
            // The width is pinned to the poster's 130dp, so long titles end in an ellipsis instead
            // of widening the tile.
            Text(
                title,
                modifier = Modifier
                    .width(130.dp)
                    .padding(top = 6.dp),
                color = Color.White,
                fontSize = 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                fontWeight = if (focused) FontWeight.Bold else FontWeight.Normal
            )
        }
    }
}

/**
 * Tarjeta con backdrop de imagen a sangre + título sobre gradiente.
 * Foco rojo via [FocusBox] (fondo rojo sólido).
 */
@Composable
fun BackdropCard(
    title: String,
    imageUrl: String?,
    modifier: Modifier = Modifier,
    titleSize: Int = 22,
    onClick: () -> Unit
) {
    // BackdropCard sets no size of its own and relies on the caller's modifier for its dimensions.
    FocusBox(
        modifier = modifier,
        style = FocusStyle.POSTER,
        onClick = onClick
    ) {
        // The 3dp padding lets the red POSTER background show as a thin frame around the rounded
        // image when focused.
        Box(
            Modifier.fillMaxSize().padding(3.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(FlujoTv.placeholder)
        ) {
            // Unlike PosterItem, there is no text fallback here. A blank URL leaves only the
            // placeholder color, with the title drawn below over the gradient.
            if (!imageUrl.isNullOrBlank()) {
                val ctx = LocalContext.current
                val req = ImageRequest.Builder(ctx).data(imageUrl).crossfade(true)
                    .placeholder(R.drawable.ic_logo).error(R.drawable.ic_logo).build()
                AsyncImage(
                    model = req, contentDescription = title,
                    modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop
                )
            }
            // Gradiente + título en la parte inferior.
            Box(
                Modifier.fillMaxWidth().height(110.dp).align(Alignment.BottomCenter)
                    .background(Brush.verticalGradient(listOf(Color.Transparent, Color(0xCC000000))))
            )
            // The title is declared last, so it draws over the bottom gradient. The Int titleSize
            // becomes sp, default 22, and the text is limited to 2 lines.
            Text(
                title,
                modifier = Modifier.align(Alignment.BottomStart).padding(14.dp),
                color = Color.White, fontSize = titleSize.sp, fontWeight = FontWeight.Bold,
                maxLines = 2, overflow = TextOverflow.Ellipsis
            )
        }
    }
}

/** Título de fila / sección. */
@Composable
fun RowTitle(text: String, modifier: Modifier = Modifier) {
    // The padding is applied after the caller's modifier, so it adds to any spacing the caller
    // sets.
    Text(text, modifier = modifier.padding(start = 4.dp, top = 14.dp, bottom = 6.dp), color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
}
