/*
 * Holds the navigation route strings as compile-time constants; HOME through ME supply the MainTab
 * routes.
 */
package com.bridalin.flujotv.ui.navigation

object Routes {
    const val SPLASH = "splash"
    const val LOGIN = "login"
    const val PAIR = "pair"
    const val SERVERS = "servers"
    const val MAIN = "main"
    const val HOME = "home"
    const val LIVE = "live"
    const val VOD = "vod"
    const val DRAMA = "drama"
    const val ME = "me"
}
