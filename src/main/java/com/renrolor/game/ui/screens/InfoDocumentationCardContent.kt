/*
 * Builds the body of the info dialog card as a fixed header, a scrollable middle of static text
 * sections, and a Close button pinned at the bottom. Both the header icon and the bottom button
 * call the same onDismiss callback, so the caller decides how the dialog closes. The only state
 * here is the remembered scroll position. No input changes what is shown; every section is
 * hard-coded text with shared heading and body styles.
 */
package com.renrolor.game.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// In-game documentation panel shown as the content of the info dialog card
@Composable
fun ColumnScope.InfoDocumentationCardContent(onDismiss: () -> Unit) {
    // fillMaxSize lets the card's own size bound this column. That bound gives the weighted scroll
    // area below a finite height to fill.
    Column(
        modifier = Modifier.fillMaxSize().padding(18.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Header row
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon and title are grouped in a nested row so that SpaceBetween pushes only the
            // close icon to the far right.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("ℹ️", fontSize = 20.sp)
                Spacer(Modifier.width(8.dp))
                // The 0xFF60A5FA accent is reused for every section heading below, so changing the
                // theme means editing each heading.
                Text("Renrolor Simulator Info", color = Color(0xFF60A5FA), fontSize = 18.sp, fontWeight = FontWeight.Bold, fontFamily = DisplayFont)
            }
            // This compact close control does the same thing as the full-width Close button at the
            // bottom.
            IconButton(onClick = onDismiss) { Text("✕") }
        }

        // The content column below takes weight(1f), so it gets whatever height is left after the
        // header and the bottom button. With verticalScroll, long text scrolls inside that space
        // instead of pushing the Close button off the card.
        Spacer(Modifier.height(10.dp))

        // Scrollable contents of the card
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // Application Title and Info Block
            Column(
                modifier = Modifier.fillMaxWidth().background(Color(0x1F2563EB), RoundedCornerShape(10.dp)).padding(12.dp)
            ) {
                // The block behind this text is tinted with 0x1F2563EB, the Close button's blue at
                // alpha 0x1F (31 of 255, about 12%).
                Text("Game: Renrolor - Cracker Simulator", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = BodyFont)
                Spacer(Modifier.height(4.dp))
                // Secondary lines step down from 0.8 to 0.6 alpha, so each line reads dimmer than
                // the one above it.
                Text("Developer: Jordan", color = Color.White.copy(alpha = 0.8f), fontSize = 11.sp, fontFamily = LabelFont)
                Spacer(Modifier.height(2.dp))
                Text("Version: v1.4.8-Pro (Stable Build)", color = Color.White.copy(alpha = 0.6f), fontSize = 10.sp, fontFamily = LabelFont)
            }

            // Game Tutorial section
            Column {
                // Sections have no outer padding of their own. The parent's spacedBy(14.dp)
                // separates them, and only a 4dp spacer sits between a heading and its body.
                Text("🎮 How to Play", color = Color(0xFF60A5FA), fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = BodyFont)
                Spacer(Modifier.height(4.dp))
                // The steps are joined with "\n" into a single Text, so they wrap as one block.
                // The 16sp lineHeight keeps wrapped lines of 11sp text evenly spaced.
                Text(
                    "1. Pick a category card from the carousel dock (Fountains, Spinners, Bombs, Rockets, Garlands, Candles, Sparklers, or Cakes).\n" +
                    "2. Click a category card to open its variant selector and pick your custom cracker casing design.\n" +
                    "3. Tap anywhere on the simulator sky or ground to place it.\n" +
                    "4. Press the large rectangular IGNITE button to start fuse burning.\n" +
                    "5. Use Settings (⚙️) to adjust camera values (Zoom, Orbit angle) and atmospheric weather (Wind strength, Fog level, and Rain).",
                    color = Color.White.copy(alpha = 0.85f), fontSize = 11.sp, fontFamily = LabelFont, lineHeight = 16.sp
                )
            }

            // Play Store policy & safety section
            Column {
                // This heading copies the style of the other section headings; a change to one
                // should be mirrored in all.
                Text("🛡️ Play Store Policy & Safety", color = Color(0xFF60A5FA), fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = BodyFont)
                Spacer(Modifier.height(4.dp))
                // Bullets are plain "•" characters inside one string rather than a list layout, so
                // long bullets wrap under the bullet, not indented.
                Text(
                    "• Content Rating: PEGI 3+ / ESRB Everyone. Safe for all ages.\n" +
                    "• Virtual Simulation Only: The app simulates graphical lights and audio effects. No hazardous or real explosives are promoted, manufactured, or displayed.\n" +
                    "• Eco-Friendly Celebrations: Encourages zero-pollution, zero-noise, and green Indian festival celebrations (Diwali, Dussehra, New Year) on a safe digital screen.\n" +
                    "• User Safety First: Adheres fully to Google Play Developer Policies on simulated utility safety.",
                    color = Color.White.copy(alpha = 0.85f), fontSize = 11.sp, fontFamily = LabelFont, lineHeight = 16.sp
                )
            }

            // User experience design section
            Column {
                // This is the same heading pattern, accent color and spacer as the sections above.
                Text("🌟 User Experience Design", color = Color(0xFF60A5FA), fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = BodyFont)
                Spacer(Modifier.height(4.dp))
                // The body style matches the earlier sections: 11sp text, 16sp line height and
                // 0.85 alpha.
                Text(
                    "• Fluid Touch Controls: Pinch-to-zoom and drag-to-orbit for fully interactive 3D visual review of the cracker casings.\n" +
                    "• Premium Soundscapes: Science-accurate whistle, ignition, travel, and multi-shot blast sound effects.\n" +
                    "• Auto-Launch Tools: Multi-mode automated fire settings (Auto-Single, Category Sequential, Random, and Grand Cracker Show) for custom firework sky displays.",
                    color = Color.White.copy(alpha = 0.85f), fontSize = 11.sp, fontFamily = LabelFont, lineHeight = 16.sp
                )
            }

            // Terms & Eco-Friendly Policy summary
            Column {
                // This last section's heading keeps the shared style even though its body below is
                // set smaller.
                Text("📄 Terms & Eco-Friendly Policy", color = Color(0xFF60A5FA), fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = BodyFont)
                Spacer(Modifier.height(4.dp))
                // This closing paragraph is deliberately lighter, at 10sp with a 14sp line height
                // and 0.8 alpha, so it reads as fine print.
                Text(
                    "This application respects your privacy and works fully offline. Level unlocks, stars, and sparkles are saved locally on your device. By using Renrolor Simulator, you support green festivals. Let's make celebrations clean, bright, and safe for everyone!",
                    color = Color.White.copy(alpha = 0.8f), fontSize = 10.sp, fontFamily = LabelFont, lineHeight = 14.sp
                )
            }
        }

        // The spacer and button sit outside the scroll column, so the Close button stays visible
        // however far the text is scrolled.
        Spacer(Modifier.height(14.dp))
        // The button is full width and 42dp tall, using the opaque 0xFF2563EB blue that the info
        // block tint is based on.
        Button(
            onClick = onDismiss,
            modifier = Modifier.fillMaxWidth().height(42.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2563EB)),
            shape = RoundedCornerShape(8.dp)
        ) {
            // Its label is plain Text, so it takes the button's default content color rather than
            // a set font.
            Text("Close")
        }
    }
}
