/*
 * Prefixes a channel id with "ch_" so its keys differ from category keys.
 */
package com.bridalin.flujotv.ui.screens

import com.bridalin.flujotv.data.LiveChannel

internal object ChannelKey : (LiveChannel) -> String {
    override fun invoke(ch: LiveChannel): String {
        return "ch_${ch.id}"
    }
}
