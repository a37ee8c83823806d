package com.bridalin.flujotv.ui.navigation

/**
 * Each route string equals the same-named constant in Routes; labels are display text.
 */
enum class MainTab(val route: String, val label: String) {
    HOME("home", "Inicio"),
    LIVE("live", "En vivo"),
    VOD("vod", "VOD"),
    DRAMA("drama", "Drama"),
    ME("me", "Me"),
}
