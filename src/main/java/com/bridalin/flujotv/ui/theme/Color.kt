package com.bridalin.flujotv.ui.theme

import androidx.compose.ui.graphics.Color

// Paleta — naranja + negro.
val FlujoOrange = Color(0xFFDC4800)
val FlujoOrangeLight = Color(0xFFFF8F5D)
val FlujoOrangeDark = Color(0xFFB33A00)
val FlujoOrangeRed = Color(0xFFE75946)
val FlujoBlack = Color(0xFF141414)
val FlujoDark = Color(0xFF1A1A1A)
/**
 * Same value as FlujoBlack.
 */
val FlujoPanel = Color(0xFF141414)
val FlujoPanel2 = Color(0xFF1A1A25)
val FlujoSurface = Color(0xFF1A1A25)
val FlujoSurfaceVariant = Color(0xFF252833)
val FlujoDivider = Color(0xFF2A2A3A)

val FlujoOnDark = Color(0xFFE6E6EA)
val FlujoOnDarkMuted = Color(0xFF8A8A99)
val FlujoOnDarkFaint = Color(0xFF6C6C6C)
val FlujoOnOrange = Color(0xFFFFFFFF) // blanco sobre naranja.

// Azul — énfasis secundario.
val FlujoBlue = Color(0xFF00A8FF)
val FlujoBlue2 = Color(0xFF4293F7)

// Dorado — amarillo vivo.
val FlujoGold = Color(0xFFF4D227)

val FlujoGreen = Color(0xFF2EA043)

val FlujoLiveRed = Color(0xFFE11D2A)

/** Focus TV — borde y relleno. */
val FlujoFocus = Color(0xFFE11D2A)            // foco — rojo
/**
 * Alpha 0x66 is 102 of 255, about 40% opacity over the same red as FlujoFocus.
 */
val FlujoFocusFill = Color(0x66E11D2A)        // relleno del foco, translúcido
