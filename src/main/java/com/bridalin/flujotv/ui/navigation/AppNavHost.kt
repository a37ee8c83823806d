/*
 * Builds the app's navigation graph and decides where the splash screen leads. On first
 * composition a launched effect runs the start-up panel sync with a 25-second cap. It records
 * whether a server choice is needed and any pending notice, reads the stored login state, and then
 * lets the splash leave. Each entry route (login, pairing, server selection) ends at MAIN and
 * removes itself from the back stack, while logging out from MAIN returns to LOGIN.
 */
package com.bridalin.flujotv.ui.navigation

import android.content.res.Configuration
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.bridalin.flujotv.data.SessionStore
import com.bridalin.flujotv.data.XtreamCredentials
import com.bridalin.flujotv.data.panel.PanelSync
import com.bridalin.flujotv.ui.screens.LoginScreen
import com.bridalin.flujotv.ui.screens.PanelPairScreen
import com.bridalin.flujotv.ui.screens.ServerSelectScreen
import com.bridalin.flujotv.ui.screens.SplashScreen
import com.bridalin.flujotv.ui.tv.TvShell
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.first

@Composable
fun AppNavHost() {
    val context = LocalContext.current
    val sessionStore = remember { SessionStore(context.applicationContext) }
    val credentials by sessionStore.credentials.collectAsState(initial = XtreamCredentials())
    val navController = rememberNavController()
    // Masking uiMode keeps only the device-type bits, so a television matches however the
    // night-mode bits are set.
    val isTv = LocalConfiguration.current.uiMode and Configuration.UI_MODE_TYPE_MASK == Configuration.UI_MODE_TYPE_TELEVISION
    // These start-up flags are written only by the launched effect below and read when the splash
    // leaves.
    var sessionReady by remember { mutableStateOf(false) }
    var startLoggedIn by remember { mutableStateOf(false) }
    var startNeedsChoice by remember { mutableStateOf(false) }

    /** Aviso del panel a mostrar al salir del splash. */
    var startNotice by remember { mutableStateOf<String?>(null) }

    // The key is the remembered store, so the sync runs once rather than on every recomposition.
    LaunchedEffect(sessionStore) {
        // Sync de inicio (con tope de 25 s); un error cuenta como sin resultado.
        val outcome = try {
            // A timeout and a thrown exception both leave outcome null, so neither notice branch
            // fires and startNeedsChoice ends up false.
            withTimeoutOrNull(25_000) { PanelSync.syncOnStart(sessionStore) }
        } catch (_: Exception) {
            null
        }
        // Si el panel revocó la sesión, avisa.
        if (outcome is PanelSync.Outcome.Failed && outcome.revoked) {
            Toast.makeText(context, outcome.message, Toast.LENGTH_LONG).show()
        }
        // Aviso del panel, a mostrar al salir del splash.
        if (outcome is PanelSync.Outcome.LoggedIn && !outcome.notice.isNullOrBlank()) {
            startNotice = outcome.notice
        }
        // For example, a NeedsChoice outcome sets this to true, while LoggedIn, Failed or null set
        // it to false.
        startNeedsChoice = outcome is PanelSync.Outcome.NeedsChoice
        // The store is read after the sync finishes, not from the collected state, whose first
        // value is the empty placeholder.
        val creds = sessionStore.credentials.first()
        startLoggedIn = creds.isLoggedIn
        // This is set last, so the splash never leaves before the routing flags above hold their
        // final values.
        sessionReady = true
    }

    NavHost(navController = navController, startDestination = Routes.SPLASH) {
        composable(Routes.SPLASH) {
            SplashScreen(readyToLeave = sessionReady) {
                // A pending server choice takes precedence over being logged in, and any other
                // case goes to LOGIN.
                val dest = when {
                    startNeedsChoice -> Routes.SERVERS
                    startLoggedIn -> Routes.MAIN
                    else -> Routes.LOGIN
                }
                // Muestra el aviso pendiente, si lo hubiera.
                startNotice?.let {
                    Toast.makeText(context, it, Toast.LENGTH_LONG).show()
                    startNotice = null
                }
                // Popping SPLASH inclusively means Back from the first real screen does not return
                // to the splash.
                navController.navigate(dest) { popUpTo(Routes.SPLASH) { inclusive = true } }
            }
        }
        composable(Routes.LOGIN) {
            LoginScreen(
                sessionStore = sessionStore,
                initialServer = credentials.serverUrl,
                initialUser = credentials.username,
                initialSource = credentials.sourceType,
                onPairPanel = { navController.navigate(Routes.PAIR) },
                onLoggedIn = {
                    navController.navigate(Routes.MAIN) { popUpTo(Routes.LOGIN) { inclusive = true } }
                },
            )
        }
        composable(Routes.PAIR) {
            PanelPairScreen(
                sessionStore = sessionStore,
                onLinked = { navController.navigate(Routes.MAIN) { popUpTo(Routes.LOGIN) { inclusive = true } } },
                onBack = { navController.popBackStack() },
                onNeedsChoice = {
                    navController.navigate(Routes.SERVERS) { popUpTo(Routes.LOGIN) { inclusive = true } }
                },
            )
        }
        composable(Routes.SERVERS) {
            ServerSelectScreen(
                sessionStore = sessionStore,
                fromSettings = false,
                onDone = { label ->
                    Toast.makeText(context, "Conectado a «$label»", Toast.LENGTH_SHORT).show()
                    navController.navigate(Routes.MAIN) { popUpTo(Routes.SERVERS) { inclusive = true } }
                },
                onBack = {
                    val dest = if (credentials.isLoggedIn) Routes.MAIN else Routes.LOGIN
                    navController.navigate(dest) { popUpTo(Routes.SERVERS) { inclusive = true } }
                },
            )
        }
        composable(Routes.MAIN) {
            // Logging out removes MAIN from the back stack, so Back on LOGIN cannot reopen the old
            // session's screens.
            val onLoggedOut = { navController.navigate(Routes.LOGIN) { popUpTo(Routes.MAIN) { inclusive = true } } }
            // A television gets the TV shell; phones and tablets get the tabbed phone layout.
            if (isTv) {
                TvShell(credentials = credentials, sessionStore = sessionStore, onLoggedOut = onLoggedOut)
            } else {
                MainScaffold(credentials = credentials, sessionStore = sessionStore, onLoggedOut = onLoggedOut)
            }
        }
    }
}
