/*
 * Prefixes a category id with "cat_" so its keys differ from channel keys.
 */
package com.bridalin.flujotv.ui.screens

import com.bridalin.flujotv.data.LiveCategory

internal object CategoryKey : (LiveCategory) -> String {
    override fun invoke(cat: LiveCategory): String {
        return "cat_${cat.id}"
    }
}
