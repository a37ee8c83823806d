/*
 * Adapts a per-category content-type function to an index lookup by resolving each index against
 * the held list.
 */
package com.bridalin.flujotv.ui.screens

import com.bridalin.flujotv.data.LiveCategory

internal class CategoryItemsContentType(
  private val contentType: (LiveCategory) -> Any?,
  private val items: List<LiveCategory>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
