/*
 * Shows a server picker that gets its list from the panel configuration, either full screen or
 * inside a dialog when opened from settings. A keyed effect loads the saved choice, the active
 * login and, when needed, the panel config. A second effect probes every listed server whenever
 * the entries change. Choosing a row calls pick, which logs in and saves the key. The automatic
 * row and Back call runAuto, which lets PanelSync.applyConfig find a server. Both report through
 * onDone, and both drive a shared busy overlay and error line via MutableState holders passed in.
 */
package com.bridalin.flujotv.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Autorenew
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.bridalin.flujotv.data.SessionStore
import com.bridalin.flujotv.data.panel.PanelClient
import com.bridalin.flujotv.data.panel.PanelSync
import com.bridalin.flujotv.data.panel.ServerChoice
import com.bridalin.flujotv.ui.theme.FlujoBlack
import com.bridalin.flujotv.ui.theme.FlujoBlue
import com.bridalin.flujotv.ui.theme.FlujoDivider
import com.bridalin.flujotv.ui.theme.FlujoGreen
import com.bridalin.flujotv.ui.theme.FlujoLiveRed
import com.bridalin.flujotv.ui.theme.FlujoOnDark
import com.bridalin.flujotv.ui.theme.FlujoOnDarkFaint
import com.bridalin.flujotv.ui.theme.FlujoOnDarkMuted
import com.bridalin.flujotv.ui.theme.FlujoOrange
import com.bridalin.flujotv.ui.theme.FlujoPanel
import com.bridalin.flujotv.ui.theme.FlujoPanel2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first

/**
 * Lets the user pick a panel server (or the automatic choice), and persists it.
 *
 * Si [fromSettings] es true: aparece en un [Dialog]. OK en una fila: prueba credenciales,
 * guarda la elección y `onDone(resumen)`. Atrás: [onBack].
 */
@Composable
fun ServerSelectScreen(
    sessionStore: SessionStore,
    fromSettings: Boolean,
    onDone: (summary: String?) -> Unit,
    onBack: () -> Unit,
) {
    // Scope for the login coroutines started by pick and runAuto; it is tied to this composition,
    // so leaving the screen cancels any login still running.
    val scope = rememberCoroutineScope()
    // Reload counter. The first effect is keyed on its value, so any change reruns it, and a value
    // above 0 forces a fresh fetch from the panel even when a config is already held.
    val reloadState = remember { mutableIntStateOf(0) }
    val reload by reloadState
    val cfgState = remember {
        // From settings, cfg starts null so the panel is always asked again. Otherwise the config
        // PanelSync already holds is reused and no network call is needed.
        mutableStateOf(if (fromSettings) null else PanelSync.lastConfig)
    }
    var cfg by cfgState
    val entriesState = remember {
        // Seeded once from the starting cfg. From settings that is null, so the list starts empty
        // until the effect fills it.
        mutableStateOf(cfg?.let { PanelSync.entries(it) } ?: emptyList())
    }
    var entries by entriesState
    // Loading starts true only when there is no config to show yet.
    var loading by remember { mutableStateOf(cfg == null) }
    var loadError by remember { mutableStateOf<String?>(null) }
    val busyLabelState = remember { mutableStateOf<String?>(null) }
    var busyLabel by busyLabelState
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    // Empty until the effect reads the stored choice, so no row is marked "Elegido" before then.
    val savedKeyState = remember { mutableStateOf("") }
    var savedKey by savedKeyState
    /** Connectivity check per server key — drives the OK / Fail indicator on each row. */
    val status = remember { mutableStateMapOf<String, CheckState>() }
    val activeKeyState = remember { mutableStateOf("") }
    // Key of the server the stored credentials point at. It is compared with row keys to show "En
    // uso".
    var activeKey by activeKeyState

    // Runs on first composition and again each time reload changes. savedKey and activeKey are
    // refreshed on every run, before the early return below.
    LaunchedEffect(reload) {
        savedKey = sessionStore.serverChoice()
        val cur = sessionStore.credentials.first()
        // Only a logged-in session with a non-blank URL gets a key. The kind comes from
        // isJellyfin, so the same URL and user give different keys for Jellyfin and IPTV.
        activeKey = if (cur.isLoggedIn && cur.serverUrl.isNotBlank()) {
            ServerChoice.keyFor(
                if (cur.isJellyfin) ServerChoice.Kind.JELLYFIN else ServerChoice.Kind.IPTV,
                cur.serverUrl,
                cur.username,
            )
        } else {
            ""
        }
        // Skips the network fetch only on the first run with a config already in hand. After one
        // press of Reintentar, reload is 1 and every later run fetches.
        if (cfg != null && reload <= 0) return@LaunchedEffect
        loading = true
        loadError = null
        val fromPanel = PanelSync.fetchConfig(sessionStore)
        // A failed fetch still falls back to PanelSync.lastConfig, so the list shows whenever any
        // config exists. The error screen appears only when both are missing.
        val c = fromPanel.getOrNull() ?: PanelSync.lastConfig
        if (c == null) {
            // Uses the failure's own message when there is one, or a fixed Spanish text otherwise.
            loadError = fromPanel.exceptionOrNull()?.message
                ?: "No se pudo cargar la lista de servidores del panel."
            loading = false
            return@LaunchedEffect
        }
        cfg = c
        // Assigning a new list restarts the connectivity effect below.
        entries = PanelSync.entries(c)
        loading = false
    }

    // Whenever the entries change, check each server's connectivity.
    LaunchedEffect(entries) {
        // Clearing first drops results for keys that are no longer listed. Each probe runs as a
        // child of this effect, so a new entries value cancels probes still in flight.
        status.clear()
        entries.forEach { e ->
            status[e.key] = CheckState.Checking
            launch { checkServerEntry(e, status) }
        }
    }

    // Back runs the automatic choice, or leaves via onBack after an error or without a config;
    // it is ignored while a login is in progress.
    if (!fromSettings) {
        // Only the full-screen mode installs this handler. In the dialog, Back arrives as
        // onDismissRequest instead.
        BackHandler {
            if (busyLabel != null) {
                return@BackHandler
            } else if (error != null || cfg == null) {
                onBack()
            } else {
                // Back with a loaded config tries the automatic login without storing "auto" as
                // the user's choice.
                runAuto(scope, cfgState, busyLabelState, errorState, sessionStore, onDone, fallbackOnFail = false)
            }
        }
    }

    // Built once as a lambda so the same UI can be placed either inside the Dialog or straight on
    // screen.
    val content: @Composable () -> Unit = {
    Box(Modifier.fillMaxSize().background(FlujoBlack)) {
        Column(
            modifier = Modifier.fillMaxSize().safeDrawingPadding()
                .padding(horizontal = 24.dp, vertical = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    imageVector = Icons.Filled.Dns,
                    contentDescription = null,
                    modifier = Modifier.size(28.dp),
                    tint = FlujoOrange,
                )
                Spacer(Modifier.width(10.dp))
                Text(
                    "Elige servidor",
                    color = FlujoOnDark,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            Spacer(Modifier.height(6.dp))
            // Simple plural: 1 entry gives "1 servidor" and 3 give "3 servidores".
            val sub = if (entries.isEmpty()) {
                "Servidores del panel"
            } else {
                "El panel tiene ${entries.size} servidor${if (entries.size == 1) "" else "es"}. " +
                    "Use ▲▼ y OK para elegir; se recordará para la próxima vez."
            }
            Text(
                sub,
                color = FlujoOnDarkMuted,
                fontSize = 13.sp,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(10.dp))

            // A login error is shown above the list while the list stays usable, so the user can
            // pick another server.
            error?.let {
                Text(
                    it,
                    modifier = Modifier.widthIn(max = 760.dp),
                    color = FlujoLiveRed,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(8.dp))
            }

            // Exactly one of three bodies is shown: spinner, load error with retry and back, or
            // the server list.
            if (loading) {
                Spacer(Modifier.height(30.dp))
                CircularProgressIndicator(color = FlujoOrange)
                Spacer(Modifier.height(10.dp))
                Text(
                    "Cargando servidores del panel…",
                    color = FlujoOnDarkMuted,
                    fontSize = 13.sp,
                )
            } else if (loadError != null) {
                Spacer(Modifier.height(20.dp))
                Text(
                    loadError!!,
                    color = FlujoLiveRed,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(16.dp))
                // Takes the initial focus so a remote's OK retries right away. Its click is built
                // from reloadState itself, not from the current count.
                ServerRow(
                    icon = Icons.Filled.Autorenew,
                    badge = null,
                    title = "Reintentar",
                    subtitle = "Volver a pedir la lista al panel",
                    initialFocus = true,
                    modifier = Modifier.widthIn(max = 760.dp),
                    onClick = ReloadIncrement(reloadState),
                )
                Spacer(Modifier.height(8.dp))
                ServerRow(
                    icon = Icons.AutoMirrored.Filled.ArrowBack,
                    badge = null,
                    title = "Volver",
                    subtitle = "",
                    modifier = Modifier.widthIn(max = 760.dp),
                    onClick = BackAction(onBack),
                )
            } else {
                // The row that takes focus first is the saved entry if it is in the list.
                // Otherwise it is the first entry when a specific server was saved, or "Automático"
                // when the saved choice is "auto" or the list is empty. Before the effect loads
                // savedKey it is "", which is not "auto", so the first entry is chosen.
                val initialFocusedKey = entries.firstOrNull { it.key == savedKey }?.key
                    ?: if (savedKey != ServerChoice.AUTO_KEY) entries.firstOrNull()?.key ?: ServerChoice.AUTO_KEY
                    else ServerChoice.AUTO_KEY
                // weight(1f) lets the list take the height left under the header, and it scrolls
                // when it is longer than that.
                LazyColumn(
                    modifier = Modifier.weight(1f).widthIn(max = 760.dp).fillMaxWidth(),
                    contentPadding = PaddingValues(vertical = 4.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    content = ServerSelectLazyColumnContent(
                        initialFocusedKey, savedKeyState, busyLabelState, scope, cfgState, errorState, sessionStore,
                        onDone, entriesState, status, activeKeyState, fromSettings, onBack,
                    ),
                )
            }
        }

        // Overlay shown while logging into the chosen server (or trying the automatic choice).
        busyLabel?.let { msg ->
            Box(
                modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.72f)),
                contentAlignment = Alignment.Center,
            ) {
                // Drawn after the Column inside the same Box, so it sits on top and dims the list
                // while a login runs.
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator(color = FlujoOrange)
                    Spacer(Modifier.height(12.dp))
                    Text(msg, color = FlujoOnDark, fontSize = 15.sp, textAlign = TextAlign.Center)
                }
            }
        }
    }
    }

    if (fromSettings) {
        // Outside taps do not close the dialog, and a dismiss request is ignored while busyLabel
        // is set. Turning off the platform width lets fillMaxSize cover the whole window.
        Dialog(
            onDismissRequest = {
                if (busyLabel != null) return@Dialog
                onBack()
            },
            properties = DialogProperties(
                dismissOnClickOutside = false,
                usePlatformDefaultWidth = false,
                decorFitsSystemWindows = false,
            ),
        ) {
            content()
        }
    } else {
        content()
    }
}

/** Login with the chosen entry, remember it, then report it through [onDone]. */
internal fun pick(
    scope: CoroutineScope,
    busyLabel: MutableState<String?>,
    error: MutableState<String?>,
    sessionStore: SessionStore,
    status: SnapshotStateMap<String, CheckState>,
    onDone: (String) -> Unit,
    entry: ServerChoice.Entry,
) {
    // The label is set before launching, so the overlay appears at once. Clearing error removes
    // the previous failure text.
    busyLabel.value = "Conectando con «${entry.label}»…"
    error.value = null
    scope.launch {
        // A null result means success; any other value is the failure text shown to the user.
        val loginError = PanelSync.loginEntry(sessionStore, entry)
        busyLabel.value = null
        if (loginError != null) {
            // On failure, the probe result for this row is overwritten with the login error, so
            // the row shows "Falla" even if the earlier check passed.
            status[entry.key] = CheckState.Fail(loginError)
            error.value = "No se pudo conectar con «${entry.label}»: ${loginError}\nElija otro servidor."
        } else {
            // The key is stored only after a successful login, so a failed pick leaves the saved
            // choice unchanged.
            sessionStore.saveServerChoice(entry.key)
            status[entry.key] = CheckState.Ok
            onDone(entry.label)
        }
    }
}

// Does nothing while cfg is null. With fallbackOnFail = false (the Back path, "usar automático
// esta vez") the automatic login runs but "auto" is not stored; the Automático row (true) stores
// it, so later starts keep falling back to whichever server answers.
internal fun runAuto(
    scope: CoroutineScope,
    cfg: MutableState<PanelClient.PanelConfig?>,
    busyLabel: MutableState<String?>,
    error: MutableState<String?>,
    sessionStore: SessionStore,
    onDone: (String) -> Unit,
    fallbackOnFail: Boolean,
) {
    // Reads the config at call time. With none loaded, no overlay is shown and nothing happens.
    val c = cfg.value
    if (c != null) {
        busyLabel.value = "Buscando un servidor que responda…"
        error.value = null
        scope.launch {
            // The three outcomes each clear the overlay. Only LoggedIn calls onDone, with the
            // label suffixed "(automático)". NeedsChoice returns to the list with no message, and
            // Failed shows its message.
            when (val o = PanelSync.applyConfig(sessionStore, c)) {
                is PanelSync.Outcome.LoggedIn -> {
                    // Only the Automático row passes true. That stores AUTO_KEY, which also makes
                    // that row the first to take focus next time.
                    if (fallbackOnFail) sessionStore.saveServerChoice(ServerChoice.AUTO_KEY)
                    busyLabel.value = null
                    onDone("${o.label} (automático)")
                }
                is PanelSync.Outcome.NeedsChoice -> busyLabel.value = null
                is PanelSync.Outcome.Failed -> {
                    busyLabel.value = null
                    error.value = o.message
                }
            }
        }
    }
}

/** One server row: icon + type badge + title + subtitle + current state + focus + status. */
@Composable
internal fun ServerRow(
    icon: ImageVector,
    badge: ServerChoice.Kind?,
    title: String,
    subtitle: String,
    modifier: Modifier = Modifier,
    check: CheckState? = null,
    saved: Boolean = false,
    active: Boolean = false,
    /** Al entrar en composición, pide el foco para esta fila. */
    initialFocus: Boolean = false,
    onClick: () -> Unit,
) {
    // Shared with clickable below, which makes the row focusable and emits its focus interactions
    // here. That is what lets focused drive the highlight.
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    val requester = remember { FocusRequester() }
    // Request focus up to 30 times, 100 ms apart, until the row reports being focused.
    if (initialFocus) {
        // Keyed on Unit, so it runs once each time the row enters composition. guard++ < 30 allows
        // 30 attempts; each waits 100 ms first, giving the row time to attach its requester.
        // requestFocus throws if it is not attached yet, and runCatching turns that into a retry.
        // After an accepted request, a 50 ms wait lets focused update before the check. The whole
        // loop gives up after about 4.5 s.
        LaunchedEffect(Unit) {
            var guard = 0
            while (guard++ < 30) {
                delay(100)
                val ok = runCatching { requester.requestFocus() }.isSuccess
                if (ok) {
                    delay(50)
                    if (focused) break
                }
            }
        }
    }
    // One shape is shared by clip and border, so the fill and outline curve together.
    val shape = RoundedCornerShape(10.dp)
    // focusRequester comes before clickable so it targets the focusable node. clip comes before
    // background so the fill is rounded, and padding comes last so it only insets the contents.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .focusRequester(requester)
            .clip(shape)
            .background(if (focused) FlujoOrange.copy(alpha = 0.28f) else FlujoPanel)
            .border(if (focused) 3.dp else 1.dp, if (focused) FlujoOrange else FlujoDivider, shape)
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = if (focused) Color.White else FlujoOrange,
        )
        Spacer(Modifier.width(12.dp))
        // Jellyfin entries get a purple badge and every other kind an orange one; the text comes
        // from the kind's badge property.
        badge?.let {
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .background(if (it == ServerChoice.Kind.JELLYFIN) Color(0xFF6A3FB5) else FlujoOrange)
                    .padding(horizontal = 7.dp, vertical = 2.dp),
            ) {
                Text(it.badge, color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.width(10.dp))
        }
        // Taking the remaining width keeps the badges and status at the right edge, and long
        // titles are cut with an ellipsis.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                title,
                color = FlujoOnDark,
                fontSize = 16.sp,
                fontWeight = if (focused) FontWeight.Bold else FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // A blank subtitle is left out, as the "Volver" row passes "".
            if (subtitle.isNotBlank()) {
                Text(
                    subtitle,
                    color = FlujoOnDarkMuted,
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // "En uso" and "Elegido" are independent, so a row can show both when the active server is
        // also the saved one.
        if (active) {
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .background(FlujoGreen.copy(alpha = 0.18f))
                    .border(1.dp, FlujoGreen, RoundedCornerShape(6.dp))
                    .padding(horizontal = 7.dp, vertical = 2.dp),
            ) {
                Text(
                    "En uso",
                    color = FlujoGreen,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            Spacer(Modifier.width(8.dp))
        }
        if (saved) {
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .background(FlujoPanel2)
                    .border(1.dp, FlujoBlue, RoundedCornerShape(6.dp))
                    .padding(horizontal = 7.dp, vertical = 2.dp),
            ) {
                Text("Elegido", color = FlujoBlue, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.width(8.dp))
        }
        // With no check state, as on the Reintentar and Volver rows, no status text is drawn.
        when (check) {
            CheckState.Checking -> Text("Comprobando…", color = FlujoOnDarkFaint, fontSize = 12.sp)
            CheckState.Ok -> Text("● OK", color = FlujoGreen, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            is CheckState.Fail -> Text("● Falla", color = FlujoLiveRed, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            null -> {}
            else -> {}
        }
    }
}
