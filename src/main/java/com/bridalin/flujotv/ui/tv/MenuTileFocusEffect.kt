package com.bridalin.flujotv.ui.tv

/** Runs the menu tile's focus callback once the tile has gained focus. */
internal suspend fun menuTileFocusEffect(focused: Boolean, onFocused: (() -> Unit)?) {
    // Does nothing when unfocused or when no callback is given.
    if (focused) onFocused?.invoke()
}
