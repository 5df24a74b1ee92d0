/*
 * Shows the body of an exit confirmation prompt: a title, a question and a row of NO and YES
 * buttons. The caller owns the showExitDialog flag and decides when this content appears; both
 * buttons only ever set that flag to false. YES also asks the given activity to finish, which
 * closes the screen.
 */
package com.renrolor.game.ui.screens

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The activity is nullable. When it is null, YES behaves like NO and only clears the flag.
 */
@Composable
fun ExitDialogContent(
    showExitDialog: MutableState<Boolean>,
    activity: Activity?
) {
    Column(
        modifier = Modifier.padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(20.dp)
    ) {
        Text(
            text = "🚪 Exit Renrolor",
            color = Color(0xFFFFD700),
            fontSize = 28.sp,
            fontFamily = DisplayFont,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )

        Text(
            text = "Are you sure you want to close the app?",
            color = Color(0xAADDE1EF),
            fontSize = 15.sp,
            fontFamily = BodyFont,
            textAlign = TextAlign.Center,
            lineHeight = 22.sp
        )

        // The column's 20dp spacedBy gap also applies on both sides of this spacer, so the buttons
        // sit 20 + 4 + 20 = 44dp below the question text instead of 20dp.
        Spacer(modifier = Modifier.height(4.dp))

        // ── NO / YES buttons ──────────────────────────────────────────────
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Both buttons use weight(1f), so they split the row width equally after the 12dp gap.
            // The 23dp corner radius is half the 46dp height, which gives each button fully
            // rounded ends.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(46.dp)
                    .background(Color.White.copy(alpha = 0.08f), RoundedCornerShape(23.dp))
                    .border(1.dp, Color.White.copy(alpha = 0.15f), RoundedCornerShape(23.dp))
                    .clickable { showExitDialog.value = false },
                contentAlignment = Alignment.Center
            ) {
                Text("NO", color = Color.White, fontSize = 14.sp,
                    fontFamily = BodyFont, fontWeight = FontWeight.Bold)
            }
            // The gradient brush spans the horizontal extent of the YES button it is applied to.
            val gradient = Brush.horizontalGradient(
                listOf(Color(0xFFFF9900), Color(0xFFFF5500))
            )
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(46.dp)
                    .background(gradient, RoundedCornerShape(23.dp))
                    .border(1.dp, Color.White.copy(alpha = 0.2f), RoundedCornerShape(23.dp))
                    .clickable {
                        // The flag is cleared before finish() runs. If the activity is null, the
                        // safe call skips finish() and only the dialog is dismissed.
                        showExitDialog.value = false
                        activity?.finish()
                    },
                contentAlignment = Alignment.Center
            ) {
                Text("YES", color = Color.White, fontSize = 14.sp,
                    fontFamily = BodyFont, fontWeight = FontWeight.Bold)
            }
        }
    }
}
