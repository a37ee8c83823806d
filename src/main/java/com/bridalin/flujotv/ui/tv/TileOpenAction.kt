/*
 * A callback with no arguments that passes its fixed tile to onOpen.
 */
package com.bridalin.flujotv.ui.tv

internal class TileOpenAction(private val onOpen: (Tile) -> Unit, private val tile: Tile) : () -> Unit {
  override fun invoke() {
    onOpen(tile)
  }
}
