/*
 * Shows the settings screen in one of two modes, switched by showPlans: the plans view, or a
 * scrolling list of MeRow entries. In both modes it draws at most one AlertDialog, chosen by the
 * dialog state. The state is held as remembered MutableState objects and passed into the row
 * actions (MeScreenAccountInfo and the rest) together with infoText and dialog; the INFO dialog
 * shows whatever infoText holds. The selected plan and the panel token come from SessionStore
 * flows. Logout first closes its dialog, then runs performLogout in the screen's coroutine scope.
 */
package com.bridalin.flujotv.ui.screens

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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.annotation.ExperimentalCoilApi
import coil.imageLoader
import com.bridalin.flujotv.data.SelectedPlan
import com.bridalin.flujotv.data.SessionStore
import com.bridalin.flujotv.data.XtreamCredentials
import com.bridalin.flujotv.ui.theme.FlujoDivider
import com.bridalin.flujotv.ui.theme.FlujoLiveRed
import com.bridalin.flujotv.ui.theme.FlujoOnDark
import com.bridalin.flujotv.ui.theme.FlujoOnDarkMuted
import com.bridalin.flujotv.ui.theme.FlujoOrange
import com.bridalin.flujotv.ui.theme.FlujoPanel

import kotlinx.coroutines.launch

/**
 * Me / ajustes: cuenta, fuente, servidor, planes, EPG, idioma, PIN, caché, versión, privacidad,
 * acerca de y cerrar sesión. Each row's click is its own piece (MeScreen*.kt); the dialogs are
 * drawn from [MeDialog].
 */
@OptIn(ExperimentalCoilApi::class)
@Composable
fun MeScreen(
    credentials: XtreamCredentials,
    sessionStore: SessionStore,
    onLogout: () -> Unit,
    contentPadding: PaddingValues = PaddingValues(),
    onServers: () -> Unit = {},
) {
    // The scope is tied to this composition, so the plan-selection and logout coroutines are
    // cancelled if the screen leaves composition.
    val scope = rememberCoroutineScope()
    // The context is read here during composition because the cache button's lambda runs later,
    // outside composition, where LocalContext cannot be read.
    val ctx = LocalContext.current
    // Plain state objects, not `by` delegates: the pieces take the states themselves.
    val dialog = remember { mutableStateOf(MeDialog.NONE) }
    // This is the body of the INFO dialog. It is empty until something writes it, and it keeps its
    // last value after the dialog closes.
    val infoText = remember { mutableStateOf("") }
    // The EPG switch starts on, and this state is never read from or written to SessionStore in
    // this code.
    val epgOn = remember { mutableStateOf(true) }
    val showPlans = remember { mutableStateOf(false) }
    // collectAsState needs a starting value, so a default SelectedPlan() and an empty token are
    // shown until the stores emit.
    val selectedPlan = sessionStore.selectedPlan.collectAsState(SelectedPlan())
    val panelToken = sessionStore.panelToken.collectAsState("")

    val account = credentials.username
    val server = credentials.serverUrl
    // isJellyfin decides the label used by the account row, the Fuente row and the info actions;
    // any source that is not Jellyfin is labelled Xtream.
    val sourceLabel = if (credentials.isJellyfin) "Jellyfin" else "Xtream"

    // The plans view replaces the whole list instead of stacking on top of it, and the dialogs
    // below still draw in either mode.
    if (showPlans.value) {
        Box(Modifier.fillMaxSize().padding(contentPadding)) {
            // Picking a plan calls MeScreenSelectPlan with the store, the plan, showPlans,
            // infoText and dialog, and invokes its result inside scope.launch. Back only clears
            // showPlans, which returns to the list.
            PlansScreen(
                currentPlan = selectedPlan.value,
                onSelectPlan = { plan ->
                    scope.launch { MeScreenSelectPlan(sessionStore, plan, showPlans, infoText, dialog)() }
                },
                onBack = { showPlans.value = false },
            )
        }
    } else {
        // The requester is remembered inside the list branch, so a new one is created each time
        // the list returns from the plans view. The LaunchedEffect below then runs again and puts
        // focus back on the first row.
        val firstRow = remember { FocusRequester() }
        // verticalScroll comes before padding, so the padding scrolls with the rows instead of
        // framing a fixed viewport.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(contentPadding)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // A blank username shows a dash. This header row carries firstRow's focusRequester, so
            // D-pad focus starts here.
            MeRow(account.ifBlank { "—" }, "$sourceLabel · $server", MeScreenNoOpAction,
                Modifier.focusRequester(firstRow))
            MeRow("Cuenta", "Usuario, servidor y plan",
                MeScreenAccountInfo(account, sourceLabel, server, selectedPlan, infoText, dialog))
            MeRow("Fuente", sourceLabel, MeScreenSourceInfo(sourceLabel, server, infoText, dialog))
            MeRow("Cambiar servidor", "Lista de servidores (DNS) del panel",
                MeScreenServerChange(onServers, panelToken, infoText, dialog))
            // The subtitle shows the stored plan's label only when isSelected is true, and
            // "Ninguno" otherwise. The click only sets showPlans.
            MeRow("Planes", if (selectedPlan.value.isSelected) selectedPlan.value.label else "Ninguno",
                { showPlans.value = true })
            // The trailing lambda fills MeRow's trailing slot, so the EPG row draws
            // MeScreenEpgToggleContent(epgOn) at its end; no other row passes trailing content.
            MeRow("Guía EPG", if (epgOn.value) "Activada" else "Desactivada", MeScreenToggleEpg(epgOn)) {
                MeScreenEpgToggleContent(epgOn)
            }
            // MeRow skips empty subtitles, so these rows show only their title.
            MeRow("Idioma", "", MeScreenShowLanguage(dialog))
            MeRow("PIN", "", MeScreenShowPin(dialog))
            MeRow("Borrar caché", "", MeScreenShowCache(dialog))
            MeRow("Última versión", "", MeScreenLatestVersion(infoText, dialog))
            MeRow("Política de privacidad", "", MeScreenPrivacy(infoText, dialog))
            MeRow("Acerca de", "", MeScreenAbout(infoText, dialog))
            // This row only opens the LOGOUT confirmation dialog; nothing is cleared until that
            // dialog is confirmed.
            MeRow("Cerrar sesión", "", { dialog.value = MeDialog.LOGOUT })
        }
        // On TV the D-pad starts on the first row; a requester not yet attached is ignored.
        LaunchedEffect(Unit) { runCatching { firstRow.requestFocus() } }
    }

    // Every dialog's dismiss and cancel actions share this lambda, and setting NONE removes the
    // dialog on the next recomposition.
    val close = { dialog.value = MeDialog.NONE }
    when (dialog.value) {
        MeDialog.NONE -> {}
        // The picked language string is not used here; onPick only closes the dialog.
        MeDialog.LANGUAGE -> LanguageDialog(onPick = { close() }, onDismiss = close)
        // Here both confirm and dismiss only reset dialog to NONE.
        MeDialog.PIN -> PinDialog(onConfirm = close, onDismiss = close)
        // The cache is cleared through Coil's imageLoader for the context. The null-safe calls
        // skip a memory or disk cache that is not configured, and the dialog closes after both
        // calls.
        MeDialog.CACHE -> AlertDialog(
            onDismissRequest = close,
            title = { Text("Caché") },
            text = { Text("¿Borrar la caché?") },
            confirmButton = {
                // The app's only cache is the image loader's (posters, logos): memory and disk.
                TextButton(onClick = {
                    ctx.imageLoader.memoryCache?.clear()
                    ctx.imageLoader.diskCache?.clear()
                    close()
                }) { Text("Borrar") }
            },
            dismissButton = { TextButton(onClick = close) { Text("Cancelar") } },
        )
        // close() runs before the launch, so the dialog disappears at once. performLogout then
        // runs in scope and receives onLogout.
        MeDialog.LOGOUT -> AlertDialog(
            onDismissRequest = close,
            title = { Text("Cerrar sesión") },
            text = { Text("¿Desea cerrar la sesión?") },
            confirmButton = {
                TextButton(onClick = {
                    close()
                    scope.launch { performLogout(sessionStore, onLogout) }
                }) { Text("Cerrar sesión") }
            },
            dismissButton = { TextButton(onClick = close) { Text("Cancelar") } },
        )
        // This dialog has no title; its body is whatever infoText holds when the branch is drawn.
        MeDialog.INFO -> AlertDialog(
            onDismissRequest = close,
            text = { Text(infoText.value) },
            confirmButton = { TextButton(onClick = close) { Text("Aceptar") } },
        )
    }
}

/** One option per language; each click goes through [LanguageDialogPickAction]. */
@Composable
private fun LanguageDialog(onPick: (String) -> Unit, onDismiss: () -> Unit) {
    // confirmButton is empty, so the only ways out are picking a language, pressing Cancelar, or a
    // dismiss request.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Idioma") },
        text = {
            Column {
                // The list is fixed at two entries, and each button gets its own action built from
                // onPick and that language name.
                listOf("Español", "English").forEach { lang ->
                    TextButton(onClick = LanguageDialogPickAction(onPick, lang)) { Text(lang) }
                }
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } },
    )
}

/** Up to four digits ([PinDialogInput]); OK checks them ([PinConfirmAction]). */
@Composable
private fun PinDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // pin and error are remembered inside the dialog, so they start again at empty and false each
    // time it opens.
    val pin = remember { mutableStateOf("") }
    val error = remember { mutableStateOf(false) }
    // The field masks the digits with PasswordVisualTransformation and asks for a numeric password
    // keyboard. The red supporting text appears only while error is true.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("PIN") },
        text = {
            OutlinedTextField(
                value = pin.value,
                onValueChange = PinDialogInput(pin, error),
                singleLine = true,
                isError = error.value,
                label = { Text("PIN (4 dígitos)") },
                supportingText = { if (error.value) Text("PIN incorrecto", color = FlujoLiveRed) },
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            )
        },
        confirmButton = { TextButton(onClick = PinConfirmAction(onConfirm, pin, error)) { Text("Aceptar") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } },
    )
}

/** A settings row: title, optional subtitle, optional trailing content; focus shows an orange border. */
@Composable
private fun MeRow(
    title: String,
    subtitle: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    trailing: (@Composable () -> Unit)? = null,
) {
    // Each row has its own interaction source, so focus is tracked per row. The same source feeds
    // collectIsFocusedAsState and clickable.
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    val shape = RoundedCornerShape(10.dp)
    // A focused row gets an orange fill at 28% alpha and a 3 dp orange border; an unfocused row
    // gets FlujoPanel with a 1 dp divider border. indication = null drops the default indication,
    // so this fill and border are what show focus. clip comes before background, so the fill
    // follows the 10 dp corners.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(if (focused) FlujoOrange.copy(alpha = 0.28f) else FlujoPanel)
            .border(if (focused) 3.dp else 1.dp, if (focused) FlujoOrange else FlujoDivider, shape)
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text column all the width the trailing content leaves, so long
        // titles end in an ellipsis instead of pushing that content away.
        Column(Modifier.weight(1f)) {
            Text(title, color = FlujoOnDark, fontSize = 16.sp, fontWeight = FontWeight.Medium,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
            // isNotBlank also hides a subtitle made only of whitespace.
            if (subtitle.isNotBlank()) {
                Text(subtitle, color = FlujoOnDarkMuted, fontSize = 12.sp,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
        trailing?.invoke()
    }
}
