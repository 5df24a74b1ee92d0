/*
 * Draws the Explore popup as a column with a faded header and three gradient rows. Clicking a row
 * closes the menu through the shared MutableState, then asks the caller to travel to that row's
 * festival. The caller owns the menu's visibility, and this code only ever writes false to it.
 * ExploreMenuItem builds each clickable row and runs the lambda handed to it on click.
 */
package com.renrolor.game.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renrolor.game.core.utils.FestivalType

/**
 * UI content for the Explore Menu. Lists the three festivals. Picking one sets showExploreMenu to
 * false and then calls onTravelToFestival with that entry's FestivalType.
 */
@Composable
fun ColumnScope.ExploreMenuContent(
    onTravelToFestival: (FestivalType) -> Unit,
    showExploreMenu: MutableState<Boolean>
) {
    // Padding and 10dp spacing apply inside this nested Column, so the surrounding ColumnScope
    // places it as a single child.
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            "EXPLORE",
            color = Color.White.copy(alpha = 0.5f),
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
        )
        // Gradient colours are written out here rather than read from FestivalType, so changing a
        // festival's colours means editing these lists.
        ExploreMenuItem("✈️", "Sky Airshow", listOf(Color(0xFFFF9933), Color(0xFF128807))) {
            // The menu is hidden before the callback runs, so the state is already false even if
            // onTravelToFestival switches screens.
            showExploreMenu.value = false
            onTravelToFestival(FestivalType.SKY_AIRSHOW)
        }
        ExploreMenuItem("🎨", "Color Festival", listOf(Color(0xFFFF007F), Color(0xFF00FFFF))) {
            showExploreMenu.value = false
            onTravelToFestival(FestivalType.COLOR_FESTIVAL)
        }
        ExploreMenuItem("🪔", "Lights Festival", listOf(Color(0xFFFF9800), Color(0xFFD32F2F))) {
            showExploreMenu.value = false
            onTravelToFestival(FestivalType.FESTIVAL_OF_LIGHTS)
        }
    }
}

/**
 * One festival entry of the Explore menu: its emoji and label on the festival's two gradient
 * colours (FestivalType's gradientStartHex and gradientEndHex).
 */
@Composable
fun ExploreMenuItem(emoji: String, label: String, colors: List<Color>, onClick: () -> Unit) {
    // Modifier order matters here: clip comes before background so the gradient gets rounded
    // corners. Clickable comes before padding so taps on the padded area also count.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(Brush.horizontalGradient(colors))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(emoji, fontSize = 18.sp)
        Spacer(Modifier.width(10.dp))
        Text(label, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
}
