package com.bridalin.flujotv.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

// Makes the grid item span the full row.
object VodGridItemSpan : (LazyGridItemSpanScope) -> GridItemSpan {
    /**
     * maxLineSpan is the full width of the current line, so the item fills the row whatever the
     * column count.
     */
    override fun invoke(scope: LazyGridItemSpanScope): GridItemSpan = GridItemSpan(scope.maxLineSpan)
}
