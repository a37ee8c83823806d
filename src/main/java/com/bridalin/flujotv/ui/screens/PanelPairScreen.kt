/*
 * Pairs this device with a web panel using a short code and then applies the panel's
 * configuration. A LaunchedEffect keyed on attempt drives the whole flow. If a device token is
 * already stored, it fetches and applies the config directly. Otherwise it requests a code, shows
 * it, and polls at the panel's interval until the code is linked or expires, then saves the token
 * and applies the config. The effect only writes the state variables below and the layout only
 * reads them, except that the retry button increments attempt, which cancels the running effect
 * and starts a new one.
 */
package com.bridalin.flujotv.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bridalin.flujotv.data.SessionStore
import com.bridalin.flujotv.data.panel.PanelClient
import com.bridalin.flujotv.data.panel.PanelSync
import com.bridalin.flujotv.ui.components.OrangePillButton
import com.bridalin.flujotv.ui.theme.FlujoBlack
import com.bridalin.flujotv.ui.theme.FlujoLiveRed
import com.bridalin.flujotv.ui.theme.FlujoOnDark
import com.bridalin.flujotv.ui.theme.FlujoOnDarkMuted
import com.bridalin.flujotv.ui.theme.FlujoOrange
import com.bridalin.flujotv.ui.theme.FlujoPanel
import kotlinx.coroutines.delay

/**
 * Vinculación con el panel web mediante código: muestra el código y la dirección
 * del panel; el usuario lo introduce en el panel y la app recibe el device-token
 * y descarga la configuración.
 *
 * Al final aplica la configuración y entra.
 */
@Composable
fun PanelPairScreen(
    sessionStore: SessionStore,
    onLinked: () -> Unit,
    onBack: () -> Unit,
    onNeedsChoice: () -> Unit = onLinked,
) {
    // The same base is used for every panel request and, without its scheme, in the instructions
    // shown to the user. It is the stored panel URL (SessionStore.panelInfo), read by the effect.
    var base by remember { mutableStateOf("") }
    // attempt es la clave del LaunchedEffect: al incrementarlo con «Reintentar»
    // se cancela el intento anterior y se pide un código nuevo.
    var attempt by remember { mutableIntStateOf(0) }
    // An empty code hides the code box and its countdown; it is cleared on expiry and on a failed
    // config apply.
    var code by remember { mutableStateOf("") }
    // The status text is shown only while error is null.
    var status by remember { mutableStateOf("Pidiendo un código al panel…") }
    var error by remember { mutableStateOf<String?>(null) }
    // busy only toggles the spinner; it starts true so the first frame already shows progress.
    var busy by remember { mutableStateOf(true) }
    // The countdown is refreshed only once per polling round, not every second.
    var secondsLeft by remember { mutableIntStateOf(0) }

    // System back goes to onBack, the same as the «Volver» button.
    BackHandler { onBack() }

    // Each run first resets error, busy and code, so a retry always starts from the spinner state.
    LaunchedEffect(attempt) {
        error = null
        busy = true
        code = ""

        // Si ya hay un device-token guardado, descarga la configuración y la aplica.
        val (panelBase, existing) = sessionStore.panelInfo()
        // base is set before any request, so the instructions show the panel address even if every
        // call fails.
        base = panelBase
        if (existing.isNotBlank()) {
            status = "Sincronizando con el panel…"
            // On failure, a PanelException marked revoked clears the stored panel data, so the
            // next retry finds a blank token and pairs again from scratch.
            PanelClient.config(base, existing).onSuccess { conf ->
                when (val o = PanelSync.applyPreferred(sessionStore, conf)) {
                    is PanelSync.Outcome.LoggedIn -> onLinked()
                    is PanelSync.Outcome.NeedsChoice -> onNeedsChoice()
                    is PanelSync.Outcome.Failed -> {
                        error = o.message; busy = false
                    }
                }
            }.onFailure { t ->
                if (t is PanelClient.PanelException && t.revoked) sessionStore.clearPanel()
                error = t.message ?: "Panel no disponible"
                busy = false
            }
            // Returning here means a stored token never leads to a new code request in the same
            // attempt.
            return@LaunchedEffect
        }

        // 1) Empezar y mostrar el código.
        val started = PanelClient.start(base).getOrElse { t ->
            error = t.message ?: "No se pudo obtener un código del panel."
            busy = false
            return@LaunchedEffect
        }
        // A successful start with a blank code is treated as the same failure as a failed request.
        if (started.code.isBlank()) {
            error = "No se pudo obtener un código del panel."
            busy = false
            return@LaunchedEffect
        }
        code = started.code
        // The spinner is hidden while the code waits to be entered, although the effect keeps
        // running.
        busy = false

        // 2) Sondear hasta linked / expired con el intervalo indicado por el panel.
        val deadline = System.currentTimeMillis() + started.expiresIn * 1000L
        status = "Esperando a que lo introduzca en el panel…"
        val linked = run {
            while (true) {
                // Integer division truncates; for example, 125900 ms left gives 125, which is
                // shown as 2:05, and any negative remainder becomes 0.
                secondsLeft = (((deadline - System.currentTimeMillis()) / 1000).toInt()).coerceAtLeast(0)
                // The local deadline ends polling even if the panel never answers "expired".
                if (secondsLeft <= 0) {
                    error = "El código ha caducado. Pulse «Generar código nuevo»."
                    code = ""
                    return@LaunchedEffect
                }
                // The wait comes before each poll, including the first one, so the first check
                // happens one interval after the code is shown.
                delay(started.interval * 1000L)
                // A failed poll is silently retried on the next round; only the deadline bounds
                // how long this goes on.
                val poll = PanelClient.poll(base, started.pollToken).getOrNull() ?: continue
                // A "linked" status without a device token does not count as linked, and polling
                // continues.
                if (poll.status == "linked" && poll.deviceToken.isNotBlank()) return@run poll
                if (poll.status == "expired") {
                    error = "El código ha caducado. Pulse «Generar código nuevo»."
                    code = ""
                    return@LaunchedEffect
                }
            }
            // The loop is left only through return@run or return@LaunchedEffect, so this null is
            // never produced and the !! never sees it.
            @Suppress("UNREACHABLE_CODE") null
        }!!

        // 3) Guardar el device-token y descargar la configuración.
        sessionStore.savePanel(base, linked.deviceToken, linked.deviceName)
        // The code stays visible alongside the spinner during the download; only a Failed outcome
        // clears it.
        busy = true
        status = "¡Vinculado como «${linked.deviceName}»! Descargando la configuración…"
        PanelClient.config(base, linked.deviceToken).onSuccess { conf ->
            PanelSync.applyPreferred(sessionStore, conf).let { o ->
                when (o) {
                    is PanelSync.Outcome.LoggedIn -> onLinked()
                    is PanelSync.Outcome.NeedsChoice -> onNeedsChoice()
                    is PanelSync.Outcome.Failed -> {
                        error = o.message; busy = false; code = ""
                    }
                }
            }
        }.onFailure { t ->
            error = t.message ?: "Panel no disponible"; busy = false
        }
    }

    Box(
        Modifier
            .fillMaxSize()
            .background(FlujoBlack),
        contentAlignment = Alignment.Center,
    ) {
        // Scrolling keeps everything reachable on short screens, and the width is capped at 640 dp
        // on wide ones.
        Column(
            Modifier
                .statusBarsPadding()
                .verticalScroll(rememberScrollState())
                .padding(28.dp)
                .widthIn(max = 640.dp)
                .fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            Text("Vincular con el panel", color = FlujoOnDark, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(10.dp))
            Text(
                "1) En el ordenador o el móvil abra ${base.removePrefix("https://")} e inicie sesión.\n" +
                    "2) Vaya a «Dispositivos» y escriba este código con un nombre para este equipo.\n" +
                    "3) La app se configurará sola con los proveedores del panel.",
                color = FlujoOnDarkMuted,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(26.dp))

            if (code.isNotBlank()) {
                Box(
                    Modifier
                        .clip(RoundedCornerShape(16.dp))
                        .background(FlujoPanel)
                        .border(2.dp, FlujoOrange, RoundedCornerShape(16.dp))
                        .padding(horizontal = 34.dp, vertical = 18.dp),
                ) {
                    Text(
                        code,
                        color = Color.White,
                        fontSize = 46.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace,
                        letterSpacing = 10.sp,
                    )
                }
                Spacer(Modifier.height(10.dp))
                // Minutes and zero-padded seconds; for example, 65 gives 1:05.
                val mm = secondsLeft / 60
                val ss = secondsLeft % 60
                Text(
                    "Caduca en $mm:${ss.toString().padStart(2, '0')}",
                    color = FlujoOnDarkMuted,
                    fontSize = 12.sp,
                )
            }

            if (busy) {
                Spacer(Modifier.height(16.dp))
                CircularProgressIndicator(color = FlujoOrange)
            }

            Spacer(Modifier.height(14.dp))
            // Error and status text never appear together, and the retry button exists only while
            // there is an error.
            if (error == null) {
                Text(status, color = FlujoOnDarkMuted, fontSize = 13.sp, textAlign = TextAlign.Center)
            } else {
                Text(error!!, color = FlujoLiveRed, fontSize = 14.sp, textAlign = TextAlign.Center)
                Spacer(Modifier.height(16.dp))
                // Incrementing attempt changes the effect key, which cancels any polling still
                // running and requests a fresh code or re-syncs.
                OrangePillButton(
                    "Reintentar / Generar código nuevo",
                    modifier = Modifier.fillMaxWidth(),
                    height = 48.dp,
                ) { attempt++ }
            }

            Spacer(Modifier.height(14.dp))
            // «Volver» is always shown, whatever state the pairing is in.
            OrangePillButton(
                "Volver",
                modifier = Modifier.fillMaxWidth(),
                height = 44.dp,
            ) { onBack() }
        }
    }
}
