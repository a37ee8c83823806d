package com.bridalin.flujotv.ui.navigation

/**
 * Each route is the same-named constant in Routes; labels are display text.
 */
enum class MainTab(val route: String, val label: String) {
    HOME(Routes.HOME, "Inicio"),
    LIVE(Routes.LIVE, "En vivo"),
    VOD(Routes.VOD, "VOD"),
    DRAMA(Routes.DRAMA, "Drama"),
    ME(Routes.ME, "Me"),
}
