/*
 * Renders one shop row for a launcher base skin, with the skin's name and a fixed subtitle on the
 * left and an action button on the right. The button is picked from the constructor flags, and
 * isActive is checked before isUnlocked. An active skin gets a disabled label, an unlocked skin
 * calls selectSkin, and a locked skin shows its price and calls unlockSkin only when coins cover
 * the cost. Content is an extension on ColumnScope, so it must run inside a Column.
 */
package com.renrolor.game.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.renrolor.game.ui.viewmodel.GameViewModel

/**
 * All inputs are read-only vals, so a changed flag or coin count shows up only through a new
 * instance.
 */
internal class SkinCardContent(
    private val isActive: Boolean,
    private val isUnlocked: Boolean,
    private val coins: Int,
    private val item: ShopSkinItem,
    private val viewModel: GameViewModel
) {
    @Composable
    fun ColumnScope.Content() {
        Row(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 1. Info
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = item.name,
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = "Custom launcher base skin",
                    color = Color(0xFFBDC3C7),
                    fontSize = 11.sp
                )
            }

            // The info column takes the leftover width through weight(1f), and this spacer keeps
            // the button 8dp away from it.
            Spacer(Modifier.width(8.dp))

            // 2. Action Button
            if (isActive) {
                // Already equipped: disabled button
                Button(
                    onClick = {},
                    enabled = false,
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        disabledContainerColor = Color(0x33FFFF00),
                        disabledContentColor = Color(0xFFFFD700)
                    )
                ) {
                    // The onClick is a no-op and enabled is false, so tapping the equipped skin
                    // does nothing.
                    Text("Active")
                }
            } else if (isUnlocked) {
                // Only the id is passed here; no cost is charged for switching to an owned skin.
                Button(
                    onClick = { viewModel.selectSkin(item.id) },
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFFE08200)
                    )
                ) {
                    Text("Select")
                }
            } else {
                // Equal counts as affordable: with cost 150, coins 150 gives true, while coins 120
                // gives false and disables the button.
                val canAfford = coins >= item.cost
                Button(
                    onClick = { viewModel.unlockSkin(item.id, item.cost) },
                    enabled = canAfford,
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFFFF9800),
                        disabledContainerColor = Color(0x22FFFFFF)
                    )
                ) {
                    // The price text turns gray to match the dimmed container colour when the skin
                    // is too expensive.
                    Text(
                        text = "${item.cost}",
                        color = if (canAfford) Color.White else Color.Gray
                    )
                }
            }
        }
    }
}
