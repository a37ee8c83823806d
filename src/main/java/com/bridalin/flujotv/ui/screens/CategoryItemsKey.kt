/*
 * Turns a per-category key function into an index-based one by fetching the category at that index
 * from the held list.
 */
package com.bridalin.flujotv.ui.screens

import com.bridalin.flujotv.data.LiveCategory

internal class CategoryItemsKey(
  private val key: (LiveCategory) -> Any,
  private val items: List<LiveCategory>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
