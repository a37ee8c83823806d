/*
 * Renders a login form that signs the user in to either an Xtream or a Jellyfin server and stores
 * the session on success. LoginScreen keeps all form state (source, server, username, password,
 * loading, error) in remembered Compose state, and the private SourceToggle and PillField
 * composables report edits back through callbacks. A source switch goes through applySource, which
 * may swap the server to the other source's default URL and persists the choice. A submit goes
 * through submit, which validates the fields in order and then launches the matching client's
 * authenticate on the screen's coroutine scope. A success saves the login to SessionStore before
 * calling onLoggedIn, and a failure clears loading and shows a message under the password field.
 */
package com.bridalin.flujotv.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bridalin.flujotv.R
import com.bridalin.flujotv.data.MediaSourceType
import com.bridalin.flujotv.data.SessionStore
import com.bridalin.flujotv.data.jellyfin.JellyfinApiClient
import com.bridalin.flujotv.data.jellyfin.authenticate
import com.bridalin.flujotv.data.xtream.XtreamApiClient
import com.bridalin.flujotv.ui.components.OrangePillButton
import com.bridalin.flujotv.ui.components.flatClick
import com.bridalin.flujotv.ui.theme.FlujoBlack
import com.bridalin.flujotv.ui.theme.FlujoLiveRed
import com.bridalin.flujotv.ui.theme.FlujoOnDark
import com.bridalin.flujotv.ui.theme.FlujoOnDarkFaint
import com.bridalin.flujotv.ui.theme.FlujoOnDarkMuted
import com.bridalin.flujotv.ui.theme.FlujoOrange
import com.bridalin.flujotv.ui.theme.FlujoPanel
import kotlinx.coroutines.launch

/**
 * Prefilled Xtream server, used when no initial server is given. applySource compares the current
 * server to this exact text, so a URL the user has edited is never replaced on a source switch.
 */
private const val DEFAULT_XTREAM_SERVER = "https://iptv.example:443"
/**
 * Jellyfin counterpart of the Xtream default, under the same exact-match swap rule in applySource.
 */
private const val DEFAULT_JELLYFIN_SERVER = "http://192.168.178.37:8096"

// Prefilled account name; also used as the prefilled password when no user is given.
private const val DEFAULT_USER = "demo"

/**
 * A blank initialServer or initialUser means "use the defaults" rather than an empty field.
 * onLoggedIn is called only from the success branches of submit, after the session has been saved.
 */
@Composable
fun LoginScreen(
    sessionStore: SessionStore,
    initialServer: String = "",
    initialUser: String = "",
    initialSource: MediaSourceType = MediaSourceType.XTREAM,
    onPairPanel: () -> Unit = LoginScreenNoOp,
    onLoggedIn: () -> Unit
) {
    // Coroutines launched from this scope are cancelled when LoginScreen leaves the composition,
    // so an authentication still running at that point cannot update this screen's state.
    val scope = rememberCoroutineScope()
    var source by remember { mutableStateOf(initialSource) }
    // The default server follows initialSource only when initialServer is blank. For example,
    // initialSource JELLYFIN with an empty initialServer starts on DEFAULT_JELLYFIN_SERVER, while
    // any non-blank initialServer is used unchanged.
    var server by remember {
        mutableStateOf(
            if (initialServer.isBlank()) {
                if (initialSource == MediaSourceType.JELLYFIN) DEFAULT_JELLYFIN_SERVER else DEFAULT_XTREAM_SERVER
            } else {
                initialServer
            }
        )
    }
    // With no initial user, the account field is prefilled with DEFAULT_USER.
    var username by remember { mutableStateOf(if (initialUser.isBlank()) DEFAULT_USER else initialUser) }
    // The password is prefilled only in the no-user case. With an initial user it starts empty, so
    // submit stops at the password check until one is typed.
    var password by remember { mutableStateOf(if (initialUser.isBlank()) DEFAULT_USER else "") }
    // The state object itself is kept, not only the delegated Boolean, so it can be handed to
    // LoginPasswordToggle in the trailing icon's click while passwordVisible reads the same state.
    val passwordVisibleState = remember { mutableStateOf(false) }
    val passwordVisible by passwordVisibleState
    // While true, the submit button is replaced by a spinner, the source toggle ignores taps and
    // the keyboard Done action is ignored.
    var loading by remember { mutableStateOf(false) }
    // Null means no message is shown. Every field edit and every real source switch resets it.
    var error by remember { mutableStateOf<String?>(null) }

    // Picking the already selected source returns early, so the error stays and nothing is saved.
    // Otherwise the server is replaced only if it is blank or still equals the other source's
    // default. For example, Xtream with its default URL switched to Jellyfin gets
    // DEFAULT_JELLYFIN_SERVER, while a custom URL is kept.
    fun applySource(next: MediaSourceType) {
        if (next == source) return
        source = next
        error = null
        when (next) {
            MediaSourceType.XTREAM -> {
                if (server == DEFAULT_JELLYFIN_SERVER || server.isBlank()) server = DEFAULT_XTREAM_SERVER
            }
            MediaSourceType.JELLYFIN -> {
                if (server == DEFAULT_XTREAM_SERVER || server.isBlank()) server = DEFAULT_JELLYFIN_SERVER
            }
        }
        // The choice is saved in the background, and the on-screen state has already changed
        // before the save completes.
        scope.launch { sessionStore.saveSourceType(next) }
    }

    // Fields are checked in the order server, username, password, stopping at the first blank one,
    // so only one message appears at a time. isBlank treats whitespace-only input as empty.
    fun submit() {
        error = null
        if (server.isBlank()) {
            error = "Introduce la URL del servidor"
            return
        }
        if (username.isBlank()) {
            error = "Por favor ingrese su cuenta"
            return
        }
        if (password.isBlank()) {
            error = "Se requiere contraseña"
            return
        }
        // loading is set before the coroutine starts, so the button becomes a spinner at once. The
        // Done action also checks loading, which keeps a second submit from starting.
        loading = true
        scope.launch {
            // The branch on source is taken inside the coroutine. The toggle is disabled while
            // loading, so the source cannot change once the attempt has begun.
            when (source) {
                MediaSourceType.XTREAM -> {
                    // Server, username and password are passed exactly as typed, and only the
                    // stored username is trimmed. The stored server URL is the one returned in the
                    // result, which need not match the typed text.
                    XtreamApiClient.authenticate(server, username, password)
                        .onSuccess { result ->
                            sessionStore.saveLogin(
                                serverUrl = result.serverUrl,
                                username = username.trim(),
                                password = password,
                                outputExtension = result.preferredExtension
                            )
                            // loading is cleared only after saveLogin has run, so the spinner
                            // stays up until the session is stored and onLoggedIn is called.
                            loading = false
                            onLoggedIn()
                        }
                        .onFailure { e ->
                            loading = false
                            // A null or blank exception message falls back to the generic Xtream
                            // failure text.
                            error = e.message?.takeIf { it.isNotBlank() }
                                ?: "No se pudo iniciar sesión. Compruebe la URL y las credenciales."
                        }
                }
                // This branch mirrors the Xtream one but stores the access token and user id from
                // the result alongside the credentials.
                MediaSourceType.JELLYFIN -> {
                    JellyfinApiClient.authenticate(server, username, password)
                        .onSuccess { result ->
                            sessionStore.saveJellyfinLogin(
                                serverUrl = result.serverUrl,
                                username = username.trim(),
                                password = password,
                                accessToken = result.accessToken,
                                userId = result.userId
                            )
                            loading = false
                            onLoggedIn()
                        }
                        .onFailure { e ->
                            loading = false
                            // Same fallback rule as the Xtream branch, with a Jellyfin-specific
                            // default message.
                            error = e.message?.takeIf { it.isNotBlank() }
                                ?: "No se pudo conectar a Jellyfin. Compruebe la URL y las credenciales."
                        }
                }
            }
        }
    }

    // Layers are drawn in order, so the background image sits under the dark gradient, the orange
    // tint and finally the form.
    Box(Modifier.fillMaxSize()) {
        Image(
            painter = painterResource(R.drawable.login_bg),
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxSize()
        )
        // The scrim darkens from top to bottom (alpha 0.55, 0.78, 0.92), which keeps the lower
        // form readable over the photo.
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            FlujoBlack.copy(alpha = 0.55f),
                            FlujoBlack.copy(alpha = 0.78f),
                            FlujoBlack.copy(alpha = 0.92f)
                        )
                    )
                )
        )
        Box(
            Modifier
                .fillMaxSize()
                .background(FlujoOrange.copy(alpha = 0.10f))
        )

        val focusManager = LocalFocusManager.current
        // imePadding comes before verticalScroll, so the scrollable area shrinks when the keyboard
        // opens and the lower fields can still be scrolled into view.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 28.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(Modifier.height(56.dp))

            Image(
                painter = painterResource(R.drawable.ic_logo_big),
                contentDescription = "FlujoTV",
                modifier = Modifier
                    .width(200.dp)
                    .height(120.dp),
                contentScale = ContentScale.Fit
            )
            Text(
                text = "BridaLin",
                color = FlujoOnDarkMuted,
                fontSize = 13.sp,
                letterSpacing = 1.5.sp,
                modifier = Modifier.padding(top = 4.dp)
            )

            Spacer(Modifier.height(36.dp))

            Text(
                text = "Iniciar sesión",
                color = FlujoOnDark,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.fillMaxWidth()
            )
            // Subtitle and field hints are recomputed from source, so they change as soon as the
            // toggle is used.
            Text(
                text = when (source) {
                    MediaSourceType.XTREAM -> "Servidor Xtream, cuenta y contraseña"
                    MediaSourceType.JELLYFIN -> "Servidor Jellyfin, usuario y contraseña"
                },
                color = FlujoOnDarkFaint,
                fontSize = 12.sp,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp, bottom = 12.dp)
            )

            // ── source toggle ───────────────────────────────────────────────
            SourceToggle(
                selected = source,
                onSelect = { applySource(it) },
                enabled = !loading
            )

            Spacer(Modifier.height(14.dp))

            // Each field's onValueChange also clears error, so a validation or login message
            // disappears on the next edit. Next moves focus down to the following field.
            PillField(
                value = server,
                onValueChange = { server = it; error = null },
                hint = when (source) {
                    MediaSourceType.XTREAM -> "https://servidor:puerto"
                    MediaSourceType.JELLYFIN -> "http://192.168.178.37:8096"
                },
                icon = Icons.Filled.Dns,
                keyboardType = KeyboardType.Uri,
                imeAction = ImeAction.Next,
                onIme = { focusManager.moveFocus(FocusDirection.Down) }
            )

            Spacer(Modifier.height(14.dp))

            PillField(
                value = username,
                onValueChange = { username = it; error = null },
                hint = when (source) {
                    MediaSourceType.XTREAM -> "Cuenta (usuario Xtream)"
                    MediaSourceType.JELLYFIN -> "Usuario Jellyfin"
                },
                icon = Icons.Filled.Person,
                imeAction = ImeAction.Next,
                onIme = { focusManager.moveFocus(FocusDirection.Down) }
            )

            Spacer(Modifier.height(14.dp))

            // The password field's Done action submits, so a keyboard user can sign in without
            // reaching the button.
            PillField(
                value = password,
                onValueChange = { password = it; error = null },
                hint = "Contraseña (6–16 caracteres)",
                icon = Icons.Filled.Lock,
                keyboardType = KeyboardType.Password,
                imeAction = ImeAction.Done,
                // Done does nothing while a login is already running, like the hidden button.
                onIme = { if (!loading) submit() },
                visual = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
                trailing = {
                    Icon(
                        if (passwordVisible) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                        contentDescription = if (passwordVisible) "Ocultar" else "Mostrar",
                        tint = FlujoOnDarkFaint,
                        modifier = Modifier
                            .size(20.dp)
                            .flatClick(LoginPasswordToggle(passwordVisibleState))
                    )
                }
            )

            // The fixed 34dp box keeps the same space whether or not an error is shown, so the
            // buttons below do not move when a message appears.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(34.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                error?.let {
                    Text(
                        text = it,
                        color = FlujoLiveRed,
                        fontSize = 12.sp,
                        modifier = Modifier.padding(start = 8.dp)
                    )
                }
            }

            // The spinner box keeps the button's 48dp height and rounded shape, at 0.6 alpha
            // orange, so swapping between the two does not shift the layout.
            if (loading) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .clip(RoundedCornerShape(24.dp))
                        .background(FlujoOrange.copy(alpha = 0.6f)),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(22.dp),
                        color = Color.White,
                        strokeWidth = 2.dp
                    )
                }
            } else {
                OrangePillButton(
                    text = "Iniciar sesión",
                    onClick = { submit() },
                    modifier = Modifier.fillMaxWidth(),
                    height = 48.dp
                )
            }

            Spacer(Modifier.height(12.dp))

            // The pairing button calls onPairPanel directly and is not disabled while a login is
            // running.
            OrangePillButton(
                text = "Vincular con panel (código)",
                onClick = onPairPanel,
                modifier = Modifier.fillMaxWidth(),
                height = 46.dp
            )

            Spacer(Modifier.height(18.dp))

            // Neither text in this row has a click handler, so both are display only.
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text("¿Olvidó su contraseña?", color = FlujoOnDarkMuted, fontSize = 12.sp)
                Text(
                    "Comprar plan",
                    color = FlujoOrange,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }

            Spacer(Modifier.height(40.dp))

            Text(
                text = "Consejo: cambie su contraseña después del primer inicio de sesión.",
                color = FlujoOnDarkFaint,
                fontSize = 11.sp,
                textAlign = TextAlign.Center
            )

            Spacer(Modifier.height(28.dp))
        }
    }
}

/**
 * Draws two equal-weight segments, one per source, with the selected one filled orange. When
 * enabled is false, no click modifier is attached at all, so taps on either segment do nothing.
 */
@Composable
private fun SourceToggle(
    selected: MediaSourceType,
    onSelect: (MediaSourceType) -> Unit,
    enabled: Boolean
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(42.dp)
            .clip(RoundedCornerShape(21.dp))
            .background(FlujoPanel.copy(alpha = 0.92f))
            .border(
                1.dp,
                Color.White.copy(alpha = 0.08f),
                RoundedCornerShape(21.dp)
            )
            .padding(3.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        listOf(
            MediaSourceType.XTREAM to "Xtream",
            MediaSourceType.JELLYFIN to "Jellyfin"
        ).forEach { (type, label) ->
            val isSel = type == selected
            // weight(1f) splits the row evenly between the two segments. The 18dp corner radius
            // sits inside the 21dp outer shape after the 3dp padding.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxSize()
                    .clip(RoundedCornerShape(18.dp))
                    .background(if (isSel) FlujoOrange else Color.Transparent)
                    .then(if (enabled) Modifier.flatClick { onSelect(type) } else Modifier),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = label,
                    color = if (isSel) Color.White else FlujoOnDarkMuted,
                    fontSize = 13.sp,
                    fontWeight = if (isSel) FontWeight.Bold else FontWeight.Medium
                )
            }
        }
    }
}

/**
 * Draws a rounded single-line text field with a leading icon, a placeholder and an optional
 * trailing slot. The border and icon turn orange while the inner text field has focus, tracked in
 * the local focused flag through onFocusChanged.
 */
@Composable
private fun PillField(
    value: String,
    onValueChange: (String) -> Unit,
    hint: String,
    icon: ImageVector,
    keyboardType: KeyboardType = KeyboardType.Text,
    imeAction: ImeAction,
    onIme: () -> Unit,
    visual: VisualTransformation = VisualTransformation.None,
    trailing: (@Composable () -> Unit)? = null
) {
    var focused by remember { mutableStateOf(false) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
            .clip(RoundedCornerShape(25.dp))
            .background(FlujoPanel.copy(alpha = 0.92f))
            .border(
                1.dp,
                if (focused) FlujoOrange else Color.White.copy(alpha = 0.08f),
                RoundedCornerShape(25.dp)
            )
            .padding(horizontal = 18.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            icon,
            contentDescription = null,
            tint = if (focused) FlujoOrange else FlujoOnDarkFaint,
            modifier = Modifier.size(20.dp)
        )
        Spacer(Modifier.width(12.dp))
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
            // The hint is drawn in the same Box before the text field, so it sits underneath and
            // shows only while the value is empty.
            if (value.isEmpty()) {
                Text(hint, color = FlujoOnDarkFaint, fontSize = 14.sp, maxLines = 1)
            }
            // Both onDone and onNext call onIme, so the keyboard's single action, set by
            // imeAction, always reaches the caller's handler whichever kind it is.
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                singleLine = true,
                textStyle = TextStyle(color = FlujoOnDark, fontSize = 15.sp),
                cursorBrush = SolidColor(FlujoOrange),
                keyboardOptions = KeyboardOptions(
                    keyboardType = keyboardType,
                    imeAction = imeAction
                ),
                keyboardActions = KeyboardActions(
                    onDone = { onIme() },
                    onNext = { onIme() }
                ),
                visualTransformation = visual,
                modifier = Modifier
                    .fillMaxWidth()
                    .onFocusChanged { focused = it.isFocused }
            )
        }
        // The spacer is added only when a trailing composable is supplied, so fields without one
        // keep the full width for text.
        trailing?.let {
            Spacer(Modifier.width(8.dp))
            it()
        }
    }
}
