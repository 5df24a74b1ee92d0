/*
 * Builds the content of one firework slot in the HUD's lazy list from shared Compose state. For an
 * index it looks up the item, its remaining uses and its unlock level in ROCKET_BALANCING, then
 * picks card color, border, alpha, icon and label with locked first, exhausted second and selected
 * third. A tap toggles the shared selected id, except after the launcher has detonated, when it
 * opens post-mortem telemetry through the view model. rocketIcon maps the digits of an id to one
 * of twenty drawables.
 */
package com.renrolor.game.ui.screens

import androidx.annotation.DrawableRes
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.renrolor.game.R
import com.renrolor.game.engine.core.ROCKET_BALANCING
import com.renrolor.game.ui.viewmodel.GameViewModel

/**
 * Returns the per-index item content rather than composing directly; the states are passed as
 * State holders and read inside the lambda, so each item uses their current values when it
 * composes, not values captured when the lambda was built.
 */
internal fun FireworkHudItemContent(
    items: List<FireworkHUDItem>,
    effectiveUnlockLevel: Int,
    selectedIdState: MutableState<String?>,
    remainingUsesState: State<Map<String, Int?>>,
    activeAccentColorState: State<Color>,
    viewModel: GameViewModel,
    isLauncherDetonatedState: State<Boolean>
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index]
    val isSelected = selectedIdState.value == item.id
    val usesLeft = remainingUsesState.value[item.id]
    val isExhausted = usesLeft == 0
    // Bloqueo por nivel de progresión
    val rocketSpec = ROCKET_BALANCING[item.id]
    val requiredUnlockLevel = rocketSpec?.unlockLevel ?: 1
    val isLockedByLevel = requiredUnlockLevel > effectiveUnlockLevel
    val itemShape = RoundedCornerShape(10.dp)
    val cardColor = when {
        // Branch order sets precedence: a locked item looks locked even when exhausted or
        // selected, and an exhausted item never shows the selection tint.
        isLockedByLevel -> Color(0x33000000)   // más oscurecido — bloqueado por nivel
        // Only a stored count of exactly 0 marks exhaustion; a missing id or a null count in the
        // map leaves the item looking usable.
        isExhausted     -> Color(0x33FF0000)
        isSelected      -> activeAccentColorState.value.copy(alpha = 0.25f)
        else            -> Color(0x99000000)
    }
    val itemBorderWidth = if (isSelected && !isLockedByLevel) 1.5.dp else 0.5.dp
    val itemBorderColor = when {
        isLockedByLevel                -> Color(0x11FFFFFF)
        isExhausted                    -> Color(0x44FF0000)
        isSelected && !isLockedByLevel -> activeAccentColorState.value
        else                           -> Color(0x33FFFFFF)
    }
    Card(
        modifier = Modifier
            .size(52.dp)
            .border(width = itemBorderWidth, color = itemBorderColor, shape = itemShape)
            .alpha(if (isLockedByLevel) 0.40f else if (isExhausted) 0.50f else 1f)
            .clickable(enabled = !isLockedByLevel) {
                // After detonation a tap opens the telemetry view, and the return skips the
                // selection toggle below; locked items stay unclickable even then, because
                // clickable is disabled for them.
                if (isLauncherDetonatedState.value) {
                    viewModel.openPostMortemTelemetry()
                    return@clickable
                }
                // Tapping the selected item clears the selection to null and tapping any other
                // item replaces it, so at most one id is selected at a time.
                selectedIdState.value = if (selectedIdState.value == item.id) null else item.id
            },
        shape = itemShape,
        colors = CardDefaults.cardColors(containerColor = cardColor)
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // An id missing from ROCKET_BALANCING counts as level 1. For example, unlockLevel 5
            // with effectiveUnlockLevel 3 gives 5 > 3, so the lock icon and "Niv. 5" show, the
            // card is drawn at 40% alpha and taps are off.
            if (isLockedByLevel) {
                // Icono de candado en lugar del icono de cohete
                Icon(
                    Icons.Filled.Lock,
                    contentDescription = "Bloqueado",
                    tint = Color(0x55FFFFFF),
                    modifier = Modifier.size(16.dp)
                )
            } else {
                // The drawable comes from the digits in the id, not from the item's name.
                Icon(
                    painter = painterResource(id = rocketIcon(item.id)),
                    contentDescription = item.name,
                    tint = Color(0xCCFFFFFF),
                    modifier = Modifier.size(20.dp)
                )
            }
            Spacer(Modifier.height(2.dp))
            // Long names wrap to at most three 8sp lines to fit the 52dp card.
            Text(
                // Mostrar nivel requerido si está bloqueado
                text = if (isLockedByLevel) "Niv. ${ROCKET_BALANCING[item.id]?.unlockLevel ?: 1}" else item.name,
                color = if (isLockedByLevel) Color(0x55FFFFFF) else Color(0xCCFFFFFF),
                style = MaterialTheme.typography.labelSmall,
                maxLines = 3,
                textAlign = TextAlign.Center,
                lineHeight = 10.sp,
                fontSize = 8.sp
            )
        }
    }
}

/** Placeholder icon of a rocket, one solid disc per FW001..FW020; any other id gets FW001's. */
@DrawableRes
internal fun rocketIcon(fireworkId: String): Int {
    // Index n - 1 holds the drawable for number n, which the lookup below relies on; the list is
    // built again on every call.
    val icons = listOf(
        R.drawable.rocket_fw001, R.drawable.rocket_fw002, R.drawable.rocket_fw003, R.drawable.rocket_fw004, R.drawable.rocket_fw005,
        R.drawable.rocket_fw006, R.drawable.rocket_fw007, R.drawable.rocket_fw008, R.drawable.rocket_fw009, R.drawable.rocket_fw010,
        R.drawable.rocket_fw011, R.drawable.rocket_fw012, R.drawable.rocket_fw013, R.drawable.rocket_fw014, R.drawable.rocket_fw015,
        R.drawable.rocket_fw016, R.drawable.rocket_fw017, R.drawable.rocket_fw018, R.drawable.rocket_fw019, R.drawable.rocket_fw020
    )
    // Worked cases: "FW007" keeps "007", which parses to 7 and gives index 6; "FW025" gives index
    // 24, which is out of range, so getOrElse returns icons[0]; an id with no digits parses to
    // null, falls back to 1 and gives index 0; "FW000" gives index -1, which also falls back.
    return icons.getOrElse((fireworkId.filter { it.isDigit() }.toIntOrNull() ?: 1) - 1) { icons[0] }
}
