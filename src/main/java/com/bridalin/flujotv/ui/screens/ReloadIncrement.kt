package com.bridalin.flujotv.ui.screens

import androidx.compose.runtime.MutableIntState

// Lambda `reload++` de ServerSelectScreen: incrementa el contador para volver a verificar.
internal class ReloadIncrement(private val reload: MutableIntState) : () -> Unit {
    override fun invoke() {
        // Writing the state recomposes every composable that reads this counter.
        reload.intValue++
    }
}
