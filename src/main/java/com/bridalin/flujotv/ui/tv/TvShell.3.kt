package com.bridalin.flujotv.ui.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bridalin.flujotv.R
import kotlinx.coroutines.delay
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
private fun TopBar(
    onSearch: () -> Unit,
    onFavorites: () -> Unit,
    onRefresh: () -> Unit,
    onProfile: () -> Unit,
) {
    // Both strings stay empty until the effect's first pass, so the first frame can show a blank
    // clock.
    var clock by remember { mutableStateOf("") }
    var dateLine by remember { mutableStateOf("") }
    // The effect starts once when the bar enters composition and is cancelled when it leaves,
    // which also ends the endless loop.
    LaunchedEffect(Unit) {
        // la fecha usa siempre el día de semana en inglés, en mayúsculas;
        // se actualiza cada 10 segundos
        val tf = SimpleDateFormat("HH:mm", Locale.getDefault())
        val df = SimpleDateFormat("EEE dd/MM/yyyy", Locale.ENGLISH)
        while (true) {
            val now = Date()
            clock = tf.format(now)
            // Uppercasing with the English locale keeps locale-specific case rules, such as the
            // Turkish dotted I, out of the weekday.
            dateLine = df.format(now).uppercase(Locale.ENGLISH)
            // The minute can change up to 10 seconds before the clock shows it.
            delay(10_000)
        }
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .padding(horizontal = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // “etiqueta/acento” del logo: FLUJO sobre el color de acento
        Box(
            modifier = Modifier
                .background(FlujoTv.accent, RoundedCornerShape(8.dp))
                .padding(horizontal = 12.dp, vertical = 6.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Text(
                "FLUJO",
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = 1.sp,
            )
        }
        // versión, justo al lado del logo
        Text(
            "1.3.12",
            color = Color.White,
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.padding(start = 10.dp),
        )
        // The weight takes all free width, pushing the logo and version to the left and everything
        // after to the right edge.
        Spacer(Modifier.weight(1f))
        // acciones junto al reloj: buscar / favoritos / actualizar (gap 6dp)
        CircleIconButton(R.drawable.fl_ic_search, "Buscar", onClick = onSearch)
        Spacer(Modifier.width(6.dp))
        CircleIconButton(R.drawable.fl_ic_favorite, "Favoritos", onClick = onFavorites)
        Spacer(Modifier.width(6.dp))
        CircleIconButton(R.drawable.fl_ic_refresh, "Actualizar catálogo", onClick = onRefresh)
        // The 1dp by 22dp divider gets 10dp of space on each side.
        Box(
            modifier = Modifier
                .padding(horizontal = 10.dp)
                .size(width = 1.dp, height = 22.dp)
                .background(FlujoTv.border)
        )
        // With no content description, accessibility services skip this decorative icon.
        Icon(painterResource(R.drawable.fl_ic_wifi), null, Modifier.size(22.dp), tint = FlujoTv.text)
        Spacer(Modifier.width(8.dp))
        // End alignment keeps the time and the wider date line flush right.
        Column(horizontalAlignment = Alignment.End) {
            Text(clock, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Text(dateLine, color = FlujoTv.muted, fontSize = 10.sp, fontWeight = FontWeight.Medium)
        }
        Spacer(Modifier.width(8.dp))
        // ajustes al extremo derecho de la barra
        CircleIconButton(R.drawable.fl_ic_profile, "Ajustes", onClick = onProfile)
    }
}
