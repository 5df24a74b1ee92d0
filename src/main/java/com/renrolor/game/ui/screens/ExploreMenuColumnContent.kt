/*
 * Builds the contents of an explore menu inside the caller's column: a dim, small "EXPLORE"
 * heading followed by three festival entries. The caller owns showExploreMenu, and each entry's
 * click sets it to false and then passes its FestivalType to onTravelToFestival, so picking a
 * destination both closes the menu and starts travel.
 */
package com.renrolor.game.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renrolor.game.core.utils.FestivalType

@Composable
fun ColumnScope.ExploreMenuColumnContent(
    onTravelToFestival: (FestivalType) -> Unit,
    showExploreMenu: MutableState<Boolean>
) {
    // The inner column adds 12dp padding and 10dp gaps between the heading and entries, aligned to
    // the start edge.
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
        // Each entry gets an emoji, a label, a two-colour list and a click lambda; the flag is
        // cleared before the callback, so the menu is hidden even if the callback throws.
        ExploreMenuItem("✈️", "Sky Airshow", listOf(Color(0xFFFF9933), Color(0xFF128807)), {
            showExploreMenu.value = false
            onTravelToFestival(FestivalType.SKY_AIRSHOW)
        })
        ExploreMenuItem("🎨", "Color Festival", listOf(Color(0xFFFF007F), Color(0xFF00FFFF)), {
            showExploreMenu.value = false
            onTravelToFestival(FestivalType.COLOR_FESTIVAL)
        })
        ExploreMenuItem("🪔", "Lights Festival", listOf(Color(0xFFFF9800), Color(0xFFD32F2F)), {
            showExploreMenu.value = false
            onTravelToFestival(FestivalType.FESTIVAL_OF_LIGHTS)
        })
    }
}
