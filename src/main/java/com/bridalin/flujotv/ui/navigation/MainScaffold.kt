/*
 * Builds the main phone shell: a cropped background image under a dark scrim, with a transparent
 * Material3 Scaffold whose bottom bar switches between five tab routes hosted in a NavHost. The
 * bar gets the current route from the nav controller's back stack state, so the highlight follows
 * every navigation, including back presses, without separate selection state. Tab taps navigate by
 * popping up to the start destination and saving and restoring state, so each tab keeps its own
 * screen state. The Me route can also show a server list whose chosen label is handed to
 * serverPicked with the current context.
 */
package com.bridalin.flujotv.ui.navigation

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.LiveTv
import androidx.compose.material.icons.outlined.Movie
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.PlayCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.bridalin.flujotv.R
import com.bridalin.flujotv.data.SessionStore
import com.bridalin.flujotv.data.XtreamCredentials
import com.bridalin.flujotv.ui.components.flatClick
import com.bridalin.flujotv.ui.screens.DramaScreen
import com.bridalin.flujotv.ui.screens.HomeScreen
import com.bridalin.flujotv.ui.screens.LiveScreen
import com.bridalin.flujotv.ui.screens.MeScreen
import com.bridalin.flujotv.ui.screens.ServerSelectScreen
import com.bridalin.flujotv.ui.screens.VodScreen
import com.bridalin.flujotv.ui.tv.serverPicked
import com.bridalin.flujotv.ui.theme.FlujoBlack
import com.bridalin.flujotv.ui.theme.FlujoDivider
import com.bridalin.flujotv.ui.theme.FlujoOnDarkFaint
import com.bridalin.flujotv.ui.theme.FlujoOrange
import com.bridalin.flujotv.ui.theme.FlujoPanel

/** Flat bottom bar, 5 entries, orange accent on the selected item. */
private val tabs = listOf(
    TabItem(MainTab.HOME, Icons.Filled.Home, Icons.Outlined.Home),
    TabItem(MainTab.LIVE, Icons.Filled.LiveTv, Icons.Outlined.LiveTv),
    TabItem(MainTab.VOD, Icons.Filled.Movie, Icons.Outlined.Movie),
    TabItem(MainTab.DRAMA, Icons.Filled.PlayCircle, Icons.Outlined.PlayCircle),
    TabItem(MainTab.ME, Icons.Filled.Person, Icons.Outlined.Person),
)

/**
 * Hosts the tab screens: credentials go to the Live, VOD and Me screens, sessionStore goes to Me
 * and the server list, and onLoggedOut is passed unchanged to MeScreen.
 */
@Composable
fun MainScaffold(
    credentials: XtreamCredentials,
    sessionStore: SessionStore,
    onLoggedOut: () -> Unit,
) {
    val navController = rememberNavController()
    val ctx = LocalContext.current
    // Before the back stack has an entry, the state value is null, so the route falls back to
    // Routes.HOME, the same route used as the NavHost start destination.
    val currentRoute = navController.currentBackStackEntryAsState().value?.destination?.route ?: Routes.HOME

    Box(Modifier.fillMaxSize()) {
        // Subtle watermark background.
        Image(
            painter = painterResource(R.drawable.app_background),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
            alpha = 0.40f,
        )
        // Drawn after the image so the 0.82 black layer darkens the 0.40 alpha picture into a
        // faint watermark; swapping the order would hide the scrim under the image.
        Box(Modifier.fillMaxSize().background(FlujoBlack.copy(alpha = 0.82f)))

        // The transparent container color lets the two background layers show through behind every
        // screen.
        Scaffold(
            containerColor = Color.Transparent,
            bottomBar = {
                FlujoBottomBar(
                    currentRoute = currentRoute,
                    onSelect = { route ->
                        navController.navigate(route) {
                            // Popping to the start destination keeps the stack from growing with
                            // each tap: Home, then Live, then VOD leaves Home and VOD, so back
                            // returns to Home. saveState keeps the state of the tabs that get
                            // popped.
                            popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                            // Tapping the tab that is already open does not push a second copy of
                            // it.
                            launchSingleTop = true
                            // Brings back the state saved when this tab was popped earlier.
                            restoreState = true
                        }
                    },
                )
            },
        ) { innerPadding ->
            // Pass only the bottom inset on to the screens.
            val screenPadding = PaddingValues(bottom = innerPadding.calculateBottomPadding())
            // Every screen receives only the bottom inset, so content can scroll clear of the bar
            // while the top edge is left to each screen.
            NavHost(navController = navController, startDestination = Routes.HOME) {
                composable(Routes.HOME) { HomeScreen(screenPadding) }
                composable(Routes.LIVE) { LiveScreen(credentials, screenPadding) }
                composable(Routes.VOD) { VodScreen(credentials, screenPadding) }
                composable(Routes.DRAMA) { DramaScreen(screenPadding) }
                composable(Routes.ME) {
                    // The panel's server list opens over Me, as on the TV shell.
                    var servers by remember { mutableStateOf(false) }
                    // The flag lives in plain remember inside this destination, so it is lost when
                    // Me leaves composition and the server list starts closed on return.
                    MeScreen(credentials, sessionStore, onLoggedOut, screenPadding, onServers = { servers = true })
                    // Both exits clear the flag; onDone first passes the context and the picked
                    // label to serverPicked.
                    if (servers) ServerSelectScreen(sessionStore, fromSettings = true,
                        onDone = { label -> serverPicked(ctx, label); servers = false }, onBack = { servers = false })
                }
            }
        }
    }
}

/**
 * Stateless bar: selection is found only by comparing currentRoute with each tab's route string,
 * and taps are reported through onSelect.
 */
@Composable
private fun FlujoBottomBar(currentRoute: String, onSelect: (String) -> Unit) {
    // The padding comes after the background, so the panel color runs behind the system navigation
    // bar while the items sit above it.
    Column(
        Modifier.fillMaxWidth().background(FlujoPanel).navigationBarsPadding(),
    ) {
        // A half-dp line separates the bar from the content above it.
        Box(Modifier.fillMaxWidth().height(0.5.dp).background(FlujoDivider))
        Row(
            Modifier.fillMaxWidth().height(56.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Each item takes weight 1f, so the five entries share the width equally.
            tabs.forEach { item ->
                val selected = currentRoute == item.tab.route
                // The whole cell is the tap target, and the selected tab also calls onSelect;
                // launchSingleTop stops that from stacking a duplicate.
                Column(
                    Modifier.weight(1f).fillMaxHeight()
                        .flatClick { onSelect(item.tab.route) },
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The selected icon uses the filled variant, 2dp larger and tinted orange.
                    Icon(
                        if (selected) item.selectedIcon else item.unselectedIcon,
                        contentDescription = item.tab.label,
                        modifier = Modifier.size(if (selected) 25.dp else 23.dp),
                        tint = if (selected) FlujoOrange else FlujoOnDarkFaint,
                    )
                    Spacer(Modifier.height(2.dp))
                    Text(
                        item.tab.label,
                        color = if (selected) FlujoOrange else FlujoOnDarkFaint,
                        fontSize = 10.sp,
                        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                    )
                    Spacer(Modifier.height(2.dp))
                    // The underline keeps its 2dp height even when its width is 0, so selecting a
                    // tab does not shift the icon and label vertically.
                    Box(
                        Modifier.size(width = if (selected) 14.dp else 0.dp, height = 2.dp)
                            .clip(RoundedCornerShape(1.dp))
                            .background(FlujoOrange),
                    )
                }
            }
        }
    }
}
