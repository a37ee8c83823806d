/*
 * Renders the plan-purchase screen: a top bar with a back action, then a scrolling list with intro
 * text, one row per entry of ConnectionPlans.all and a QR purchase panel at the end. PlansScreen
 * holds no state of its own; it gets the current selection and two callbacks from its caller, and
 * the plan rows are built by PlanItemContent from the plan list, currentPlan and onSelectPlan.
 * PlanCard styles one plan by whether it is selected and sends both of its buttons to a single
 * onBuy callback. QrBuyPlaceholder draws a white square with a canvas pattern and a faint QR icon,
 * above two centered captions.
 */
package com.bridalin.flujotv.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.bridalin.flujotv.data.ConnectionPlan
import com.bridalin.flujotv.data.ConnectionPlans
import com.bridalin.flujotv.data.SelectedPlan
import com.bridalin.flujotv.ui.components.OrangePillButton
import com.bridalin.flujotv.ui.components.flatClick
import com.bridalin.flujotv.ui.theme.FlujoBlack
import com.bridalin.flujotv.ui.theme.FlujoDark
import com.bridalin.flujotv.ui.theme.FlujoDivider
import com.bridalin.flujotv.ui.theme.FlujoGold
import com.bridalin.flujotv.ui.theme.FlujoOnDark
import com.bridalin.flujotv.ui.theme.FlujoOnDarkFaint
import com.bridalin.flujotv.ui.theme.FlujoOnDarkMuted
import com.bridalin.flujotv.ui.theme.FlujoOrange
import com.bridalin.flujotv.ui.theme.FlujoOrangeLight
import com.bridalin.flujotv.ui.theme.FlujoPanel
import com.bridalin.flujotv.ui.theme.FlujoPanel2

/**
 * Stateless screen: what is shown as current depends only on currentPlan, so the caller must pass
 * a new value after onSelectPlan for the list to change. Back navigation is left entirely to
 * onBack.
 */
@Composable
fun PlansScreen(
    currentPlan: SelectedPlan,
    onSelectPlan: (ConnectionPlan) -> Unit,
    onBack: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(FlujoBlack)
            .statusBarsPadding(),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp)
                .padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The 40dp clickable box gives the 22dp arrow a larger touch area, and centers the
            // arrow inside it.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .flatClick(onBack),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "Volver",
                    tint = FlujoOnDark,
                    modifier = Modifier.size(22.dp),
                )
            }
            // weight(1f) lets the title take all row width left after the 40dp back box, so long
            // text stays in the bar.
            Text(
                text = "Comprar / planes",
                color = FlujoOnDark,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f),
            )
        }
        // A 0.5dp full-width rule separates the fixed header from the scrolling list.
        Box(
            Modifier
                .fillMaxWidth()
                .height(0.5.dp)
                .background(FlujoDivider),
        )

        // weight(1f) gives the list the height left below the 52dp header and divider, so only the
        // list scrolls and the header stays put.
        LazyColumn(
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(horizontal = 14.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The intro text and the section label share one item, so they scroll together and the
            // 10dp list spacing is not applied between them; the 14dp spacer sets that gap
            // instead.
            item {
                Text(
                    text = "Elige tu plan por cantidad de conexiones simultáneas.",
                    color = FlujoOnDarkMuted,
                    fontSize = 13.sp,
                )
                Spacer(Modifier.height(14.dp))
                Text(
                    text = "Planes disponibles",
                    color = FlujoOrangeLight,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            // Built inside the list content, so it captures the current plan list, selection and
            // callback each time this content runs.
            val planContent = PlanItemContent(ConnectionPlans.all, currentPlan, onSelectPlan)
            // One item per plan, keyed by PlanIdKey of the plan at that index; Compose requires
            // lazy keys to be unique, so two plans with the same key would fail at runtime. The
            // index and the LazyItemScope receiver are passed to planContent.
            items(ConnectionPlans.all.size, key = { PlanIdKey(ConnectionPlans.all[it]) }) { planContent(this, it) }
            item {
                QrBuyPlaceholder(modifier = Modifier.fillMaxWidth())
            }
        }
    }
}

/**
 * Draws one plan as a rounded panel; selected only changes styling and which buttons are enabled
 * or shown, and every button calls the same onBuy.
 */
@Composable
internal fun PlanCard(
    plan: ConnectionPlan,
    selected: Boolean,
    onBuy: () -> Unit,
) {
    val shape = RoundedCornerShape(12.dp)
    // Clip comes before background so the fill follows the 12dp corners, and the border uses the
    // same shape. Selected cards get FlujoPanel2 with a 1.5dp orange border; others get FlujoPanel
    // with a 1dp divider-colored border.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(if (selected) FlujoPanel2 else FlujoPanel)
            .border(
                width = if (selected) 1.5.dp else 1.dp,
                color = if (selected) FlujoOrange else FlujoDivider,
                shape = shape,
            )
            .padding(14.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // 44dp icon tile with a diagonal gradient from light orange at 35% alpha to orange at
            // 15% alpha.
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(
                        Brush.linearGradient(
                            listOf(
                                FlujoOrangeLight.copy(alpha = 0.35f),
                                FlujoOrange.copy(alpha = 0.15f),
                            ),
                        ),
                    ),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Filled.Devices, contentDescription = null, tint = FlujoOrange, modifier = Modifier.size(24.dp))
            }
            Spacer(Modifier.width(12.dp))
            // weight(1f) makes the label and details column fill the space between the icon tile
            // and the price.
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(plan.label, color = FlujoOnDark, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    // The check icon appears only beside the selected plan's label.
                    if (selected) {
                        Spacer(Modifier.width(6.dp))
                        Icon(Icons.Filled.CheckCircle, contentDescription = null, tint = FlujoOrange, modifier = Modifier.size(16.dp))
                    }
                }
                // Pluralizes by count: maxConnections 1 gives "Máx. 1 stream · " plus durationTip,
                // and 3 gives "Máx. 3 streams · " plus durationTip.
                Text(
                    text = "Máx. ${plan.maxConnections} stream${if (plan.maxConnections == 1) "" else "s"} · ${plan.durationTip}",
                    color = FlujoOnDarkMuted,
                    fontSize = 12.sp,
                )
            }
            Text(plan.pricePlaceholder, color = FlujoGold, fontSize = 18.sp, fontWeight = FontWeight.Black)
        }
        Spacer(Modifier.height(12.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // When selected the button reads "Plan actual" and is disabled; otherwise it reads
            // "Comprar" and is enabled.
            OrangePillButton(
                text = if (selected) "Plan actual" else "Comprar",
                onClick = onBuy,
                modifier = Modifier.weight(1f),
                enabled = !selected,
                height = 40.dp,
            )
            // The outlined "Elegir" button exists only for unselected plans. For the selected plan
            // the single weighted button fills the whole row, and for others the two buttons split
            // it evenly with an 8dp gap.
            if (!selected) {
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(40.dp)
                        .clip(RoundedCornerShape(20.dp))
                        .border(1.dp, FlujoOrange, RoundedCornerShape(20.dp))
                        .flatClick(onBuy),
                    contentAlignment = Alignment.Center,
                ) {
                    Text("Elegir", color = FlujoOrange, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

/**
 * The caller's modifier is applied first and then fillMaxWidth, rounding, background, border and
 * 18dp padding are chained after it.
 */
@Composable
fun QrBuyPlaceholder(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(FlujoDark)
            .border(1.dp, FlujoDivider, RoundedCornerShape(12.dp))
            .padding(18.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Box draws its children in order, so the canvas pattern is painted first and the QR icon,
        // at 35% orange alpha and centered, is drawn on top of it.
        Box(
            modifier = Modifier
                .size(120.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(Color.White)
                .padding(10.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Stand-in QR pattern (QrPatternDraw): an 11x11 grid of black cells. The box is 120dp
            // with 10dp padding, so the canvas is 100dp.
            Canvas(Modifier.fillMaxSize(), onDraw = QrPatternDraw)
            Icon(
                Icons.Filled.QrCode2,
                contentDescription = null,
                tint = FlujoOrange.copy(alpha = 0.35f),
                modifier = Modifier.size(36.dp),
            )
        }
        // Puts 12dp between the white square and the captions.
        Spacer(Modifier.height(12.dp))
        Text(
            text = "Escanea QR para comprar",
            color = FlujoOnDark,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
        // A smaller, fainter caption under the title; its 4dp top padding sets it slightly apart
        // from the title.
        Text(
            text = "Placeholder — pagos reales no implementados",
            color = FlujoOnDarkFaint,
            fontSize = 11.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = 4.dp),
        )
    }
}
