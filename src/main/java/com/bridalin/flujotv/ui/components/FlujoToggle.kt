/*
 * Material 3 Switch recolored with the theme. The caller owns the checked state and must pass the
 * new value back, or the switch stays where it was.
 */
package com.bridalin.flujotv.ui.components

import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.bridalin.flujotv.ui.theme.FlujoDivider
import com.bridalin.flujotv.ui.theme.FlujoOnDarkMuted
import com.bridalin.flujotv.ui.theme.FlujoOrange

/** On/off switch in the theme's orange; reports the new value, it does not flip by itself. */
@Composable
fun FlujoToggle(checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // The unchecked border uses the divider color, the same as the track, so the off state shows
    // no contrasting outline.
    Switch(
        checked = checked,
        onCheckedChange = onCheckedChange,
        colors = SwitchDefaults.colors(
            checkedThumbColor = Color.White,
            checkedTrackColor = FlujoOrange,
            uncheckedThumbColor = FlujoOnDarkMuted,
            uncheckedTrackColor = FlujoDivider,
            uncheckedBorderColor = FlujoDivider,
        ),
    )
}
