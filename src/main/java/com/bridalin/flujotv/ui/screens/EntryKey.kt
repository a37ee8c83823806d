package com.bridalin.flujotv.ui.screens

import com.bridalin.flujotv.data.panel.ServerChoice

// `ServerChoice.Entry::key`: key del items() de la lista de entradas.
internal object EntryKey : (ServerChoice.Entry) -> String {
    /**
     * Keys must be unique within the list, or the lazy list throws.
     */
    override fun invoke(entry: ServerChoice.Entry) = entry.key
}
