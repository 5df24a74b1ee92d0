/*
 * Draws the details card for one rocket with Compose, inside the caller's column: its icon, name,
 * category, four stat rows, a divider, the description and a button that closes the panel. The
 * caller supplies the specs, the ready-made ammo text, the accent colour as a State and the view
 * model. The accent colour is read while composing, so the category text and button recolour when
 * that State changes. RocketIcon and StatRow are small helpers the card calls.
 */
package com.renrolor.game.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.renrolor.game.engine.core.RocketSpecs
import com.renrolor.game.ui.viewmodel.GameViewModel

/**
 * Content of the rocket details card: icon, name, category, stats,
 * description and a button that closes the details panel.
 */
@Composable
internal fun ColumnScope.RocketDetailsCardContent(
    specs: RocketSpecs,
    remainingText: String,
    activeAccentColor: State<Color>,
    viewModel: GameViewModel,
) {
    // The 20 dp padding applies to everything inside, and items are centred across. StatRow still
    // fills the width, so its label and value sit at the padded edges.
    Column(modifier = Modifier.padding(20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        // Icon
        RocketIcon(specs.id, 64.dp, false)

        Spacer(Modifier.height(12.dp))

        Text(specs.name, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Black)
        Spacer(Modifier.height(2.dp))
        // Reading activeAccentColor.value here subscribes this composable to colour changes, so
        // the category text recolours without new arguments.
        Text(specs.category.uppercase(), color = activeAccentColor.value, fontSize = 9.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)

        Spacer(Modifier.height(16.dp))

        // Stats summary
        StatRow("🔥 Power Intensity", specs.blastIntensity)
        Spacer(Modifier.height(8.dp))
        // hitRadius is inserted as-is with an "m" suffix, so 12 shows as "12m".
        StatRow("📐 Blast Radius", "${specs.hitRadius}m")
        Spacer(Modifier.height(8.dp))
        StatRow("🚀 Launch Speed", "${specs.speed} m/s")
        Spacer(Modifier.height(8.dp))
        // remainingText arrives already formatted, so this card does no ammo counting of its own.
        StatRow("🎯 Ammo Remaining", remainingText)

        Spacer(Modifier.height(16.dp))
        // A full-width box 1 dp high acts as the divider, filled with mostly transparent white
        // (alpha 0x22 of 0xFF).
        Box(Modifier.fillMaxWidth().height(1.dp).background(Color(0x22FFFFFF)))
        Spacer(Modifier.height(12.dp))

        Text(
            specs.description,
            color = Color(0xCCFFFFFF),
            fontSize = 11.sp,
            textAlign = TextAlign.Center,
            lineHeight = 15.sp
        )
        Spacer(Modifier.height(18.dp))

        // The click only calls setShowDetailsPanel(false) on the gameplay scene, and the card
        // changes no other state.
        Button(
            onClick = { viewModel.gameplayScene.setShowDetailsPanel(false) },
            modifier = Modifier.fillMaxWidth().height(36.dp),
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = activeAccentColor.value
            )
        ) {
            Text("Ready", fontSize = 12.sp, fontWeight = FontWeight.Black, letterSpacing = 1.sp)
        }
    }
}

/** The rocket's placeholder icon in its own colour; dimmed draws it at 40 % alpha. */
@Composable
internal fun RocketIcon(fireworkId: String, size: Dp, dimmed: Boolean) {
    // A null contentDescription makes accessibility services skip the icon. Full opacity is used
    // unless dimmed is set.
    Image(
        painter = painterResource(id = rocketIcon(fireworkId)),
        contentDescription = null,
        modifier = Modifier.size(size).alpha(if (dimmed) 0.4f else 1f)
    )
}

/** One line of the details card: the label on the left, its value on the right. */
@Composable
internal fun StatRow(label: String, value: String) {
    // SpaceBetween pushes the label to the left edge and the value to the right edge. The label is
    // drawn in a dimmer white (alpha 0xAA) than the value.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = Color(0xAAFFFFFF), fontSize = 12.sp)
        Text(value, color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}
