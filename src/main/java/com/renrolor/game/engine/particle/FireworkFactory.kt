/*
 * Turns a firework ID into a tree of EmitterNode values: a root emitter, usually a rocket trail,
 * whose children carry ON_START or ON_EXPIRY triggers, with particle-free nodes whose durations
 * time later stages. createEmitterGraph picks a private builder by ID, then post-processes in a
 * fixed order: customText color override, Diwali qualifier presets on the root, bloom-sound
 * rewrite, muzzle flash and smoke for rocket roots, and campaign-mode reduction. The only shared
 * state is the injected GameplayScene, read at the end of each build.
 * createCatastrophicExplosionGraph skips the ID steps and applies only that reduction.
 */
package com.renrolor.game.engine.particle

import com.renrolor.game.engine.core.GameplayScene
import com.renrolor.game.engine.math.Vector3
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.random.Random

/**
 * A single injected instance serves all callers. Apart from gameplayScene the class has no fields,
 * and the builders keep nothing between calls, so each request builds a fresh tree. Only the
 * rainbow repeater and the balloon can differ between two calls with the same arguments, because
 * they draw random values.
 */
@Singleton
class FireworkFactory @Inject constructor(
    private val gameplayScene: GameplayScene
) {
    /**
     * Builds the full emitter tree for one firework ID. Unknown IDs fall back to the plain
     * sparkler, yet the blast sound below is still derived from the raw ID, so "XYZ" yields a
     * sparkler with sound "sfx_blast_XYZ". duration defaults to 1.0 and becomes the duration of
     * the root config of most rocket builders. customText has three roles at once: the caption for
     * FW_TEXT, the splash color for FW_HOLI_SPLASH, and the "_"-separated color and qualifier pair
     * parsed after the switch. An empty string reaches all three as-is, because only null falls
     * back to "BOOM" or "#FF007F".
     */
    fun createEmitterGraph(fireworkId: String, targetY: Float, duration: Float = 1.0f, customText: String? = null): EmitterNode {
        // Matching is exact and case-sensitive, so "fw001" or an ID with a trailing space takes
        // the else branch. Most IDs forward targetY or duration, but the builders for FW_LADI,
        // FW_CATHERINE_WHEEL, FW_SMOKE_FOUNTAIN, FW_SNAKE_TABLET, the Diwali diya, lantern and
        // candle, FW_HOLI_SPLASH and FW_CELEBRATION_CONFETTI get neither, so their timing is fixed
        // inside the builder. Color variants pass a hex string or "RAINBOW", and each builder
        // decides how that word spreads over its nodes.
        val baseNode = when (fireworkId) {
            "FW001" -> createSparkler(targetY, duration)
            "FW002" -> createPeony(targetY, "#E74C3C", "sfx_burst_small_01", duration)
            "FW003" -> createPeony(targetY, "#3498DB", "sfx_burst_small_01", duration)
            "FW004" -> createChrysanthemum(targetY, duration)
            "FW005" -> createRing(targetY, duration)
            "FW006" -> createCrackler(targetY, duration)
            "FW007" -> createComet(targetY, duration)
            "FW008" -> createMine(targetY, duration)
            "FW009" -> createWillow(targetY, duration)
            "FW010" -> createPalm(targetY, duration)
            "FW011" -> createSpider(targetY, duration)

            "FW012" -> createCrossette(targetY, duration)
            "FW013" -> createFountain(targetY, duration)
            "FW014" -> createDahlia(targetY, duration)
            "FW015" -> createStrobe(targetY, duration)
            "FW016" -> createLaser(targetY, duration)
            "FW017" -> createNova(targetY, duration)
            "FW018" -> createChainLightning(targetY, duration)
            "FW019" -> createSpiral(targetY, duration)
            "FW020" -> createHomingMissile(targetY, duration)
            // --- Custom firework IDs ---
            "FW_CHAKRI" -> createChakri(duration)
            "FW_LADI" -> createLadi()
            "FW_ROMAN_CANDLE" -> createRomanCandle(targetY, duration)
            "FW_HELICOPTER" -> createHelicopter(targetY, duration)
            "FW_CATHERINE_WHEEL" -> createCatherineWheel()
            "FW_SMOKE_FOUNTAIN" -> createSmokeFountain()
            "FW_SNAKE_TABLET" -> createSnakeTablet()
            "FW_MULTI_SHOT_CAKE" -> createMultiShotCake(duration)
            "FW_BUTTERFLY" -> createButterfly(targetY, duration)
            "FW_WATERFALL" -> createWaterfall(duration)
            "FW_TEXT" -> createTextBlast(customText ?: "BOOM", targetY, duration)
            // --- Aerial Airshow ---
            "FW_SKY_AIRSHOW_JET" -> createSkyAirshowJet(duration)
            // --- Celebration Fireworks ---
            "FW_HOLI_SPLASH" -> createHoliSplash(customText ?: "#FF007F")
            "FW_DIWALI_DIYA" -> createDiwaliDiya()
            "FW_DIWALI_LANTERN" -> createDiwaliLantern()
            "FW_DIWALI_CHAKRI" -> createDiwaliChakri(duration)
            "FW_DIWALI_ANAAR" -> createDiwaliAnaar(duration)
            "FW_DIWALI_CANDLE" -> createDiwaliCandle()
            "FW_CELEBRATION_BALLOON" -> createCelebrationBalloon(targetY, duration)
            "FW_CELEBRATION_CONFETTI" -> createCelebrationConfetti()
            // --- Automatic Color Variants ---
            "FW_SPARKLER_GREEN" -> createSparkler(targetY, duration, "#00E676")
            "FW_ROCKET_GREEN" -> createPeony(targetY, "#00E676", "sfx_burst_medium_01", duration)
            "FW_SPARKLER_RED" -> createSparkler(targetY, duration, "#FF1744")
            "FW_ROCKET_RED" -> createPeony(targetY, "#FF1744", "sfx_burst_medium_01", duration)
            "FW_DIWALI_ANAAR_RED" -> createDiwaliAnaar(duration, "#FF1744")
            "FW_DIWALI_ANAAR_GREEN" -> createDiwaliAnaar(duration, "#00E676")
            "FW_DIWALI_ANAAR_SILVER" -> createDiwaliAnaar(duration, "#FFFFFF")
            "FW_DIWALI_CHAKRI_RED" -> createDiwaliChakri(duration, "#FF1744")
            "FW_DIWALI_CHAKRI_GREEN" -> createDiwaliChakri(duration, "#00E676")
            "FW_DIWALI_CHAKRI_SILVER" -> createDiwaliChakri(duration, "#FFFFFF")
            "FW_LADI_RED" -> createLadi("#FF1744")
            "FW_LADI_SILVER" -> createLadi("#FFFFFF")
            "FW_CANDLE_GREEN" -> createRomanCandle(targetY, duration, "#00E676")
            "FW_CANDLE_MAGIC" -> createRomanCandle(targetY, duration, "#FF1744")
            "FW_CANDLE_COMET" -> createRomanCandle(targetY, duration, "#FFD54F")
            "FW_CANDLE_RAINBOW" -> createRomanCandle(targetY, duration, "RAINBOW")
            "FW_CAKE_GREEN" -> createMultiShotCake(duration, "#00E676")
            "FW_CAKE_BROCADE" -> createMultiShotCake(duration, "#FFFFFF")
            "FW_CAKE_WILLOW" -> createMultiShotCake(duration, "#FFD54F")
            // --- SUTLI & LADI VARIANTS ---
            "FW_SUTLI_BLAST" -> createPeony(targetY, "#8D6E63", "sfx_burst_large_01", duration, 1.6f)
            "FW_LADI_GOLD" -> createLadi("#FFD54F")
            "FW_LADI_MEGA" -> createLadi(durationMultiplier = 2.0f)
            // --- DIWALI MEGA VARIANTS ---
            "FW_DIWALI_ANAAR_RAINBOW" -> createDiwaliAnaar(duration, "RAINBOW")
            "FW_DIWALI_CHAKRI_RAINBOW" -> createDiwaliChakri(duration, "RAINBOW")
            "FW_CAKE_RAINBOW" -> createMultiShotCake(duration, "RAINBOW")
            "FW_ROCKET_RAINBOW" -> createRainbowRepeater(duration)
            // --- EXTRA GRENADES ---
            "FW_MICRO_GRENADE" -> createPeony(targetY, "#76FF03", "sfx_burst_small_01", duration, 0.5f)
            "FW_THUNDER_BOMB" -> createPeony(targetY, "#FFEA00", "sfx_burst_medium_01", duration, 1.1f)
            // --- EXTRA SPARKLERS ---
            "FW_SPARKLER_SILVER" -> createSparkler(targetY, duration, "#FFFFFF")
            "FW_SPARKLER_RAINBOW" -> createSparkler(targetY, duration, "RAINBOW")
            else -> createSparkler(targetY, duration)
        }

        // customText may carry a color override and a variation, separated by the first '_'
        val params = customText?.split("_", limit = 2)
        // Only a first segment that starts with "#" counts as a color. The second segment is read
        // as qualifier even when the first is not a color. "#FF1744_HIGH" gives hexColor "#FF1744"
        // and qualifier "HIGH". "HAPPY_DIWALI" gives no color and qualifier "DIWALI", which only
        // the two Diwali IDs below act on. The qualifier keeps its own '_', as in COLOR_RING. For
        // FW_TEXT the same string is also the caption, so a caption starting with "#" recolors the
        // whole text graph with its first segment, e.g. "#1_WIN" applies "#1".
        val hexColor = params?.getOrNull(0)?.takeIf { it.startsWith("#") }
        // With no '_' in customText the split yields one element, so qualifier is null and neither
        // qualifier block runs. An empty customText splits to [""], giving no color and no
        // qualifier. "_HIGH" splits to ["", "HIGH"], giving no color but qualifier "HIGH".
        val qualifier = params?.getOrNull(1)

        // The override runs on the builder's tree before the sound rewrite and before the muzzle
        // flash and smoke are attached. Those two keep their own colors, while every other node,
        // delay wrappers and embers included, takes the one color. Colors chosen inside a builder
        // are lost: FW_ROCKET_RAINBOW with customText "#00E676" turns all ten rockets and their
        // blooms the same green.
        var newBaseNode = if (hexColor != null) {
            applyColorToNode(baseNode, hexColor)
        } else {
            baseNode
        }

        // Only the exact ID FW_DIWALI_ANAAR qualifies, so FW_DIWALI_ANAAR_RED and the other
        // variants skip this. A bare "HIGH" is not a qualifier, since the qualifier is the second
        // segment; it takes "_HIGH" or "#FFD54F_HIGH". Any other qualifier, such as "MID", gets
        // the else preset. Only the root nozzle config changes, and the color is not part of these
        // copies, so an override applied above survives.
        if (fireworkId == "FW_DIWALI_ANAAR" && qualifier != null) {
            val config = newBaseNode.config
            // Compared with the root as built (lifetime 1.5, size 0.07, speed 6.2, rate 220), LOW
            // lowers all four values and HIGH raises all four. The else preset keeps the rate at
            // 220 and trims lifetime, size and speed slightly.
            val enhancedConfig = when (qualifier) {
                "LOW" -> config.copy(
                    particleLifetime = 1.0f,
                    renderSize = 0.04f,
                    maxSpeed = 3.2f,
                    spawnRate = 120.0f
                )
                "HIGH" -> config.copy(
                    particleLifetime = 1.9f,
                    renderSize = 0.09f,
                    maxSpeed = 7.5f,
                    spawnRate = 380.0f
                )
                else -> config.copy(
                    particleLifetime = 1.4f,
                    renderSize = 0.06f,
                    maxSpeed = 5.2f,
                    spawnRate = 220.0f
                )
            }
            // copy replaces only config, so the six children and every other node field built by
            // createDiwaliAnaar stay as they were.
            newBaseNode = newBaseNode.copy(config = enhancedConfig)
        }

        // As above, only the plain FW_DIWALI_CHAKRI ID qualifies and only the root config changes,
        // and an unrecognized qualifier leaves it unchanged. COLOR_RING writes "RAINBOW" onto the
        // root after any hex override, so customText "#FF1744_COLOR_RING" yields a RAINBOW root
        // over three children colored "#FF1744". WHISTLER likewise replaces an override on the
        // root with "#E0F7FA".
        if (fireworkId == "FW_DIWALI_CHAKRI" && qualifier != null) {
            val config = newBaseNode.config
            // COLOR_RING lowers root speed from the built 5.2 to 4.8 while raising the rate from
            // 180 to 250. WHISTLER raises both, to 6.8 and 320. Lifetime and size stay as built in
            // both presets.
            val enhancedConfig = when (qualifier) {
                "COLOR_RING" -> config.copy(
                    gradientEndColorHex = "RAINBOW",
                    maxSpeed = 4.8f,
                    spawnRate = 250.0f
                )
                "WHISTLER" -> config.copy(
                    gradientEndColorHex = "#E0F7FA",
                    maxSpeed = 6.8f,
                    spawnRate = 320.0f
                )
                else -> config
            }
            // As with the anaar, copy swaps only the config, so neither preset reaches the gold,
            // green or smoke children.
            newBaseNode = newBaseNode.copy(config = enhancedConfig)
        }
        
        // FW_HOLI_SPLASH keeps its builder's sounds untouched. Its root is not a rocket, so it
        // also gets no muzzle flash or smoke, and its tree reaches the campaign step exactly as
        // built or recolored.
        var rootNode = if (fireworkId == "FW_HOLI_SPLASH") {
            newBaseNode
        } else {
            // Every ID starting with "FW_" shares one name, "sfx_blast_FW004". Other IDs,
            // including unknown ones that fell back to the sparkler, use their own text. FW009
            // gives "sfx_blast_FW009", FW_CAKE_GREEN gives "sfx_blast_FW004", and lowercase
            // "fw_text", which matches no branch above, gives "sfx_blast_fw_text".
            val blastSound = "sfx_blast_${if (fireworkId.startsWith("FW_")) "FW004" else fireworkId}"
            // Only nodes that already carry a bloomSound receive the name, so the number and
            // placement of the builder's sounds stay the same. FW002's burst changes from
            // "sfx_burst_small_01" to "sfx_blast_FW002". FW008's sound sits on the rocket itself
            // and becomes "sfx_blast_FW008" there.
            withBlastSound(newBaseNode, blastSound)
        }
        // Only the root's flag is read. FW_ROCKET_RAINBOW's ten inner nodes are rockets, but its
        // root is not, so it gets no muzzle flash or smoke. Every builder whose root sets isRocket
        // = true, the text and cake builders included, gets both.
        if (rootNode.isRocket) {
            // The two nodes go after the builder's own children, and after the color override and
            // sound rewrite, so they keep their fixed colors and whatever sounds their
            // constructors give. For FW007, which builds no children, they become the whole child
            // list.
            val elaborateRoot = rootNode.copy(children = rootNode.children + createMuzzleFlashNode() + createExplosionSmokeNode())
            // Campaign reduction covers the added nodes too: the smoke burst of 32 becomes 16, the
            // muzzle flash's burst of 24 becomes 12, and its rate of 220 becomes 110.
            return if (gameplayScene.isCampaignMode) optimizeForCampaign(elaborateRoot) else elaborateRoot
        }
        // Non-rocket roots, such as the chakri, ladi, Diwali pieces and holi splash, return here
        // with only the campaign step applied.
        return if (gameplayScene.isCampaignMode) optimizeForCampaign(rootNode) else rootNode
    }


    /**
     * A single 32-particle burst with no spawn rate, spread over 360 degrees and triggered
     * ON_EXPIRY, so it is tied to the end of the root's phase rather than to launch. Its 3.2 s
     * lifetime is the longer of the two add-ons, and its gravity has the same negative sign as the
     * smoke emitters elsewhere in this class.
     */
    private fun createExplosionSmokeNode(): EmitterNode {
        return EmitterNode(
            config = EmitterConfig(
                particleLifetime = 3.2f,
                renderSize = 0.42f,
                gradientEndColorHex = "#90A4AE",
                maxSpeed = 1.0f,
                gravity = -0.04f,
                minSpeed = 0.25f,
                drag = 0.2f,
                spawnRate = 0f,
                burstCount = 32,
                spreadAngle = 360f,
                duration = 0.1f,
                continuous = true
            ),
            triggerType = TriggerType.ON_EXPIRY,
            isRocket = false
        )
    }

    /**
     * Fires ON_START with the rocket: a burst of 24 plus 220 per second for 0.35 s, which is 77
     * more particles at that rate, all inside a 55-degree cone. Its gravity of 0.6 is well above
     * the 0.1 that most rocket trails here use.
     */
    private fun createMuzzleFlashNode(): EmitterNode {
        return EmitterNode(
            config = EmitterConfig(
                particleLifetime = 0.5f,
                renderSize = 0.12f,
                gradientEndColorHex = "#FF5722",
                maxSpeed = 3.0f,
                gravity = 0.6f,
                spawnRate = 220f,
                burstCount = 24,
                spreadAngle = 55f,
                duration = 0.35f
            ),
            triggerType = TriggerType.ON_START,
            isRocket = false
        )
    }

    /**
     * Shared tail stage for bursts. count goes into burstCount and no spawnRate is set, so it adds
     * one puff whose size the caller picks, from 18 in the rainbow repeater to 110 in the dahlia
     * and strobe. ON_START ties it to the start of the node that lists it as a child.
     */
    private fun createLingeringEmbersNode(color: String = "#FFCC80", count: Int = 45): EmitterNode {
        return EmitterNode(
            config = EmitterConfig(
                particleLifetime = 2.8f,
                renderSize = 0.085f,
                gradientEndColorHex = color,
                maxSpeed = 0.55f,
                gravity = 0.12f,
                drag = 0.3f,
                burstCount = count,
                duration = 0.1f
            ),
            triggerType = TriggerType.ON_START
        )
    }

    /**
     * Public entry point with no ID and no customText, so none of createEmitterGraph's steps
     * apply: no color override, no sound rewrite, and no muzzle flash or smoke, since the root is
     * not a rocket. Its bloom sound stays "sfx_burst_large_01". The root bursts 220 particles and
     * its ON_START child 100 more.
     */
    fun createCatastrophicExplosionGraph(): EmitterNode {
        val root = EmitterNode(
            config = EmitterConfig(
                particleLifetime = 2.2f,
                renderSize = 0.34f,
                gradientEndColorHex = "#FF3D00",
                maxSpeed = 5.0f,
                gravity = 0.4f,
                drag = 0.08f,
                burstCount = 220,
                spreadAngle = 360f,
                duration = 0.1f
            ),
            isRocket = false,
            bloomSound = "sfx_burst_large_01",
            children = listOf(
                EmitterNode(
                    config = EmitterConfig(
                        particleLifetime = 1.8f,
                        renderSize = 0.19f,
                        gradientEndColorHex = "#FFD54F",
                        maxSpeed = 2.8f,
                        gravity = 0.3f,
                        burstCount = 100,
                        duration = 0.1f
                    ),
                    triggerType = TriggerType.ON_START
                )
            )
        )
        // Only the campaign reduction applies, read from the scene at call time: 220 becomes 110,
        // 100 becomes 50, and the lifetimes 2.2 and 1.8 become 1.65 and 1.35.
        return if (gameplayScene.isCampaignMode) optimizeForCampaign(root) else root
    }

    // ---- Builders ----

    /**
     * FW001: Classic sparkler.
     */
    private fun createSparkler(targetY: Float, duration: Float, color: String? = null): EmitterNode {
        // null gives "#FFE57F" to both parts, and any other string besides "RAINBOW" is used
        // verbatim for both. Only "RAINBOW" splits them: the rocket trail gets dynamicColorEnd
        // ("#00E5FF") and the ON_EXPIRY child gets dynamicColorStart ("#D500F9").
        val dynamicColorStart = when (color) {
            "RAINBOW" -> "#D500F9"
            else -> color ?: "#FFE57F"
        }
        val dynamicColorEnd = when (color) {
            "RAINBOW" -> "#00E5FF"
            else -> color ?: "#FFE57F"
        }

        // The rocket's own bloomSound is the only sound in this tree. createEmitterGraph turns it
        // into "sfx_blast_" plus the ID for FW001 and for unknown IDs, and into "sfx_blast_FW004"
        // for the FW_SPARKLER_* IDs. The child has burstCount 0 and streams 75 per second for 1.8
        // s, 135 particles, instead of bursting; campaign mode halves that to 37.5 per second.
        return EmitterNode(
            config = EmitterConfig(
                particleLifetime = 0.55f,
                renderSize = 0.095f,
                gradientEndColorHex = dynamicColorEnd,
                maxSpeed = 0.8f,
                gravity = 0.1f,
                spawnRate = 65f,
                spreadAngle = 22f,
                duration = duration
            ),
            isRocket = true,
            bloomSound = "sfx_launch_whoosh_01",
            children = listOf(
                EmitterNode(
                    config = EmitterConfig(
                        particleLifetime = 0.8f,
                        renderSize = 0.11f,
                        gradientEndColorHex = dynamicColorStart,
                        maxSpeed = 1.6f,
                        gravity = 0.12f,
                        spawnRate = 75f,
                        burstCount = 0,
                        spreadAngle = 360f,
                        duration = 1.8f
                    ),
                    triggerType = TriggerType.ON_EXPIRY,
                    isRocket = false
                )
            )
        )
    }

    /**
     * FW002 & FW003: Peony shells.
     */
    private fun createPeony(targetY: Float, colorHex: String, sfx: String, duration: Float, scale: Float = 1.0f): EmitterNode {
        // Trail color: "RAINBOW" maps to "#00E5FF" and FW002's "#E74C3C" to "#FF7F50". Every other
        // color, such as FW003's "#3498DB", is reused verbatim. The burst below takes colorHex
        // itself, so a "RAINBOW" colorHex would reach its config as that word.
        val dynamicColorStart = when (colorHex) {
            "RAINBOW" -> "#00E5FF"
            "#E74C3C" -> "#FF7F50"
            else -> colorHex
        }
        // Ember color: only "RAINBOW" is remapped, to "#FFFF33", so FW002's embers stay "#E74C3C"
        // even though its trail is "#FF7F50".
        val dynamicColorCore = when (colorHex) {
            "RAINBOW" -> "#FFFF33"
            else -> colorHex
        }
        
        // scale multiplies the trail's size, speed and rate and the burst's size, speed, count and
        // ember count, but never gravity, lifetime or drag. FW_MICRO_GRENADE's 0.5 gives a trail
        // size of 0.05 at 32.5 per second, a burst of (130 * 0.5).toInt() = 65 and 25 embers.
        // toInt truncates, so fractional counts round down.
        return EmitterNode(
            config = EmitterConfig(
                particleLifetime = 0.55f,
                renderSize = 0.1f * scale,
                gradientEndColorHex = dynamicColorStart,
                maxSpeed = 0.85f * scale,
                gravity = 0.1f,
                spawnRate = 65f * scale,
                burstCount = 0,
                spreadAngle = 22f,
                duration = duration
            ),
            isRocket = true,
            children = listOf(
                EmitterNode(
                    config = EmitterConfig(
                        particleLifetime = 1.8f,
                        renderSize = 0.2f * scale,
                        gradientEndColorHex = colorHex,
                        maxSpeed = 2.8f * scale,
                        gravity = 0.22f,
                        drag = 0.08f,
                        spawnRate = 0f,
                        burstCount = (130 * scale).toInt(),
                        spreadAngle = 360f,
                        duration = 0.1f
                    ),
                    triggerType = TriggerType.ON_EXPIRY,
                    bloomSound = sfx,
                    children = listOf(
                        // Embers lingering after the shell bursts
                        createLingeringEmbersNode(color = dynamicColorCore, count = (50 * scale).toInt())
                    )
                )
            )
        )
    }

    /**
     * FW_ROCKET_RAINBOW: Ten rockets of different colors, launched 0.4 s apart.
     */
    private fun createRainbowRepeater(duration: Float): EmitterNode {
        // Exactly ten entries, matching the loop bound, so colors[i] stays in range; adding a
        // rocket means growing both.
        val colors = listOf(
            "#FF1744", "#00E676", "#29B6F6", "#FFEA00", "#E040FB",
            "#FF9100", "#00E5FF", "#76FF03", "#D500F9", "#FFFFFF"
        )
        val childRockets = mutableListOf<EmitterNode>()
        // Each pass builds one delayed rocket. Delays run 0, 0.4, 0.8 and so on, up to about 3.6 s
        // for i = 9, since the product is a float.
        for (i in 0 until 10) {
            val color = colors[i]
            val delaySec = i * 0.4f
            // Per-rocket bloom: 45 particles plus 18 embers of the same color. Its
            // "sfx_burst_medium_01" is renamed by createEmitterGraph, so all ten play
            // "sfx_blast_FW004". In campaign mode the 45 becomes 22, and the 18 embers become 10,
            // because the halved 9 is raised to the floor.
            val bloomNode = EmitterNode(
                config = EmitterConfig(
                    particleLifetime = 1.3f,
                    renderSize = 0.16f,
                    gradientEndColorHex = color,
                    maxSpeed = 2.2f,
                    gravity = 0.2f,
                    burstCount = 45,
                    duration = 0.1f
                ),
                triggerType = TriggerType.ON_EXPIRY,
                bloomSound = "sfx_burst_medium_01",
                children = listOf(createLingeringEmbersNode(color, 18))
            )
            // Small random tilt of up to 5 degrees either way
            val angleDeviation = (Random.nextFloat() - 0.5f) * 10.0f
            // The rocket is ON_EXPIRY, so it is tied to the end of its wrapper rather than to the
            // root's start. Its duration is the caller's duration, so every rocket flies equally
            // long and only the start times differ. The tilt is random per call: nextFloat()
            // returns a value in [0, 1), so 0.8 gives (0.8 - 0.5) * 10 = 3.0.
            val rocketNode = EmitterNode(
                config = EmitterConfig(
                    particleLifetime = 0.55f,
                    renderSize = 0.1f,
                    gradientEndColorHex = color,
                    maxSpeed = 0.75f,
                    gravity = 0.1f,
                    spawnRate = 50f,
                    duration = duration
                ),
                triggerType = TriggerType.ON_EXPIRY,
                relativeAngleDeviation = angleDeviation,
                isRocket = true,
                children = listOf(bloomNode)
            )
            // Particle-free wrapper whose duration is the delay, with the rocket inside waiting
            // for it to expire. Each wrapper is ON_START under the root, so all ten start together
            // and their differing durations stagger the launches.
            childRockets.add(
                EmitterNode(
                    config = EmitterConfig(spawnRate = 0f, burstCount = 0, duration = delaySec),
                    triggerType = TriggerType.ON_START,
                    children = listOf(rocketNode)
                )
            )
        }
        // Particle-free root with isRocket = false, so createEmitterGraph adds no muzzle flash or
        // smoke. Its own 0.1 s duration is independent of the rockets' delays.
        return EmitterNode(
            config = EmitterConfig(spawnRate = 0f, burstCount = 0, duration = 0.1f),
            isRocket = false,
            children = childRockets
        )
    }

    /**
     * FW005: Color Rings
     */
    private fun createRing(targetY: Float, duration: Float): EmitterNode {
        // This builder takes no color, so FW005 changes color only through a customText override.
        // Its 100-particle burst has low drag (0.04), which campaign mode keeps while halving the
        // count to 50.
        return EmitterNode(
            config = EmitterConfig(
                particleLifetime = 0.5f,
                renderSize = 0.09f,
                gradientEndColorHex = "#58D68D",
                maxSpeed = 0.8f,
                gravity = 0.1f,
                spawnRate = 60f,
                burstCount = 0,
                spreadAngle = 22f,
                duration = duration
            ),
            isRocket = true,
            children = listOf(
                EmitterNode(
                    config = EmitterConfig(
                        particleLifetime = 1.8f,
                        renderSize = 0.19f,
                        gradientEndColorHex = "#2ECC71",
                        maxSpeed = 3.0f,
                        gravity = 0.12f,
                        drag = 0.04f,
                        spawnRate = 0f,
                        burstCount = 100,
                        spreadAngle = 360f,
                        duration = 0.1f
                    ),
                    triggerType = TriggerType.ON_EXPIRY,
                    bloomSound = "sfx_burst_medium_01"
                )
            )
        )
    }

    /**
     * FW006: Cracklers
     */
    private fun createCrackler(targetY: Float, duration: Float): EmitterNode {
        // The rocket expires into two ON_EXPIRY children at once: the 140-particle primary shell
        // and a 30-particle, 0.05 s flash with drag 0.9. The shell starts its ON_START secondary
        // ring of 55 with it, and its ON_EXPIRY white crackle of 90 follows after the shell's own
        // 0.1 s. Both "sfx_burst_medium_01" and "sfx_crackle_01" become "sfx_blast_FW006", so this
        // tree plays that name twice.
        return EmitterNode(
            config = EmitterConfig(
                particleLifetime = 0.55f,
                renderSize = 0.11f,
                gradientEndColorHex = "#BB8FCE",
                maxSpeed = 0.9f,
                gravity = 0.1f,
                spawnRate = 70f,
                spreadAngle = 22f,
                duration = duration
            ),
            isRocket = true,
            children = listOf(
                // Primary shell carrying the crackle stages
                EmitterNode(
                    config = EmitterConfig(
                        particleLifetime = 1.4f,
                        renderSize = 0.22f,
                        gradientEndColorHex = "#9B59B6",
                        maxSpeed = 3.0f,
                        gravity = 0.18f,
                        drag = 0.06f,
                        burstCount = 140,
                        spreadAngle = 360f,
                        duration = 0.1f
                    ),
                    triggerType = TriggerType.ON_EXPIRY,
                    bloomSound = "sfx_burst_medium_01",
                    children = listOf(
                        // Snapping white crackles
                        EmitterNode(
                            config = EmitterConfig(
                                particleLifetime = 0.65f,
                                renderSize = 0.13f,
                                gradientEndColorHex = "#FFFFFF",
                                maxSpeed = 2.8f,
                                gravity = 0.3f,
                                drag = 0.45f,
                                burstCount = 90,
                                spreadAngle = 360f,
                                duration = 0.1f
                            ),
                            triggerType = TriggerType.ON_EXPIRY,
                            bloomSound = "sfx_crackle_01"
                        ),
                        // Secondary ring
                        EmitterNode(
                            config = EmitterConfig(
                                particleLifetime = 0.9f,
                                renderSize = 0.16f,
                                gradientEndColorHex = "#FF00CC",
                                maxSpeed = 1.8f,
                                gravity = 0.22f,
                                drag = 0.18f,
                                burstCount = 55,
                                spreadAngle = 360f,
                                duration = 0.1f
                            ),
                            triggerType = TriggerType.ON_START
                        )
                    )
                ),
                // Bright inner flash
                EmitterNode(
                    config = EmitterConfig(
                        particleLifetime = 0.25f,
                        renderSize = 0.3f,
                        gradientEndColorHex = "#E8D5F5",
                        maxSpeed = 4.5f,
                        gravity = 0.05f,
                        drag = 0.9f,
                        burstCount = 30,
                        spreadAngle = 360f,
                        duration = 0.05f
                    ),
                    triggerType = TriggerType.ON_EXPIRY
                )
            )
        )
    }

    /**
     * FW007: Comets
     */
    private fun createComet(targetY: Float, duration: Float): EmitterNode {
        // No children and no bloom sound are set, so this is a pure trail of 250 particles per
        // second, the highest rocket-trail rate in this class, for the whole duration.
        // createEmitterGraph gives it the muzzle flash and smoke as its only children.
        return EmitterNode(
            config = EmitterConfig(
                particleLifetime = 1.1f,
                renderSize = 0.19f,
                gradientEndColorHex = "#F2F4F4",
                maxSpeed = 1.1f,
                gravity = 0.15f,
                spawnRate = 250f,
                spreadAngle = 26f,
                duration = duration
            ),
            isRocket = true
        )
    }

    /**
     * FW008: Star Mines
     */
    private fun createMine(targetY: Float, duration: Float): EmitterNode {
        // The 280-particle burst sets no sound; the sound for this firework lives on the rocket
        // root below. In campaign mode the 280 becomes 140 and the 2.0 s lifetime becomes 1.5 s.
        val mineBloom = EmitterNode(
            config = EmitterConfig(
                particleLifetime = 2.0f,
                renderSize = 0.28f,
                gradientEndColorHex = "#F39C12",
                maxSpeed = 5.0f,
                gravity = 0.45f,
                drag = 0.18f,
                burstCount = 280,
                spreadAngle = 360f,
                duration = 0.1f
            ),
            triggerType = TriggerType.ON_EXPIRY,
            relativeAngleDeviation = 0f,
            isRocket = false
        )
        // Because the bloomSound is on the rocket, the rewrite turns it into "sfx_blast_FW008"
        // there, and the burst child stays without a sound.
        return EmitterNode(
            config = EmitterConfig(
                particleLifetime = 0.5f,
                renderSize = 0.115f,
                gradientEndColorHex = "#FF5722",
                maxSpeed = 0.9f,
                gravity = 0.1f,
                spawnRate = 90f,
                spreadAngle = 22f,
                duration = duration
            ),
            isRocket = true,
            bloomSound = "sfx_burst_medium_01",
            children = listOf(mineBloom)
        )
    }

    /**
     * FW009: Golden Willows
     */
    private fun createWillow(targetY: Float, duration: Float): EmitterNode {
        // Built first because the root's child list below holds it. Its 260-particle ON_EXPIRY
        // burst starts two strands of 90 and 95 plus 100 embers, all ON_START, so 545 particles
        // start at once at full scale. Campaign mode gives 130, 45, 47 and 50, 272 in all, and
        // cuts the 4.2 s lifetime to 3.15 s.
        val dyingWeep = EmitterNode(
            config = EmitterConfig(
                particleLifetime = 4.2f,
                renderSize = 0.27f,
                gradientEndColorHex = "#E67E22",
                maxSpeed = 2.9f,
                gravity = 0.28f,
                drag = 0.22f,
                burstCount = 260,
                duration = 0.1f
            ),
            triggerType = TriggerType.ON_EXPIRY,
            bloomSound = "sfx_burst_large_01",
            children = listOf(
                // Green weeping strands
                EmitterNode(
                    config = EmitterConfig(
                        particleLifetime = 3.6f,
                        renderSize = 0.085f,
                        gradientEndColorHex = "#2ECC71",
                        maxSpeed = 2.0f,
                        gravity = 0.45f,
                        drag = 0.18f,
                        burstCount = 90,
                        duration = 0.1f
                    ),
                    triggerType = TriggerType.ON_START
                ),
                // Gold weeping strands
                EmitterNode(
                    config = EmitterConfig(
                        particleLifetime = 4.2f,
                        renderSize = 0.085f,
                        gradientEndColorHex = "#F1C40F",
                        maxSpeed = 1.6f,
                        gravity = 0.45f,
                        drag = 0.18f,
                        burstCount = 95,
                        duration = 0.1f
                    ),
                    triggerType = TriggerType.ON_START
                ),
                createLingeringEmbersNode("#FADBD8", 100)
            )
        )

        // The rocket's two ON_START children share its duration, so the silver trail and the smoke
        // run exactly as long as the flight, and dyingWeep, the only ON_EXPIRY child, follows
        // them.
        return EmitterNode(
            config = EmitterConfig(
                particleLifetime = 0.6f,
                renderSize = 0.115f,
                gradientEndColorHex = "#F5B041",
                maxSpeed = 0.9f,
                gravity = 0.1f,
                spawnRate = 90f,
                duration = duration
            ),
            isRocket = true,
            children = listOf(
                // Silvery starting trail
                EmitterNode(
                    config = EmitterConfig(
                        particleLifetime = 0.45f,
                        renderSize = 0.055f,
                        gradientEndColorHex = "#E5E7E9",
                        maxSpeed = 1.1f,
                        gravity = 0.1f,
                        spawnRate = 50f,
                        spreadAngle = 25f,
                        duration = duration
                    ),
                    triggerType = TriggerType.ON_START
                ),
                // Trailing gray/charcoal smoke inside flight
                EmitterNode(
                    config = EmitterConfig(
                        particleLifetime = 1.3f,
                        renderSize = 0.15f,
                        gradientEndColorHex = "#616161",
                        maxSpeed = 0.3f,
                        gravity = -0.05f, // Drifts up
                        spawnRate = 38f,
                        spreadAngle = 18f,
                        duration = duration,
                        continuous = true
                    ),
                    triggerType = TriggerType.ON_START
                ),
                dyingWeep
            )
        )
    }

    /**
     * FW010: Palms
     */
    private fun createPalm(targetY: Float, duration: Float): EmitterNode {
        // This rocket sets no gravity, spawnRate or spreadAngle, so those come from EmitterConfig
        // defaults; the burst likewise sets no spreadAngle. The burst of 180 with 90 embers
        // becomes 90 and 45 in campaign mode.
        return EmitterNode(
            config = EmitterConfig(
                particleLifetime = 0.6f,
                renderSize = 0.115f,
                gradientEndColorHex = "#E5E7E9",
                maxSpeed = 0.9f,
                duration = duration
            ),
            isRocket = true,
            children = listOf(
                EmitterNode(
                    config = EmitterConfig(
                        particleLifetime = 3.2f,
                        renderSize = 0.27f,
                        gradientEndColorHex = "#FFFFFF",
                        maxSpeed = 4.2f,
                        gravity = 0.35f,
                        drag = 0.25f,
                        burstCount = 180,
                        duration = 0.1f
                    ),
                    triggerType = TriggerType.ON_EXPIRY,
                    bloomSound = "sfx_burst_large_01",
                    children = listOf(createLingeringEmbersNode("#FCF3CF", 90))
                )
            )
        )
    }

    /**
     * FW004: Chrysanthemums
     */
    private fun createChrysanthemum(targetY: Float, duration: Float): EmitterNode {
        // Children run in two phases. The white trail (45 per second) and smoke (35 per second)
        // are ON_START and last duration, like the rocket. The 220-particle bloom is ON_EXPIRY and
        // starts its core of 65, ring of 100 and 80 embers with it, 465 particles at once.
        return EmitterNode(
            config = EmitterConfig(
                particleLifetime = 0.55f,
                renderSize = 0.11f,
                gradientEndColorHex = "#F39C12",
                maxSpeed = 1.0f,
                gravity = 0.1f,
                spawnRate = 90f,
                burstCount = 0,
                spreadAngle = 22f,
                duration = duration
            ),
            isRocket = true,
            // Flight trails (crackle & smoke trailing behind)
            children = listOf(
                EmitterNode(
                    config = EmitterConfig(
                        particleLifetime = 0.4f,
                        renderSize = 0.05f,
                        gradientEndColorHex = "#FFFFFF",
                        maxSpeed = 1.2f,
                        gravity = 0.1f,
                        spawnRate = 45f,
                        spreadAngle = 30f,
                        duration = duration
                    ),
                    triggerType = TriggerType.ON_START
                ),
                EmitterNode(
                    config = EmitterConfig(
                        particleLifetime = 1.2f,
                        renderSize = 0.14f,
                        gradientEndColorHex = "#757575",
                        maxSpeed = 0.4f,
                        gravity = -0.05f,
                        spawnRate = 35f,
                        spreadAngle = 20f,
                        duration = duration,
                        continuous = true
                    ),
                    triggerType = TriggerType.ON_START
                ),
                // Bloom Explosion
                EmitterNode(
                    config = EmitterConfig(
                        particleLifetime = 2.2f,
                        renderSize = 0.24f,
                        gradientEndColorHex = "#F1C40F",
                        maxSpeed = 3.2f,
                        gravity = 0.28f,
                        drag = 0.22f,
                        spawnRate = 0f,
                        burstCount = 220,
                        spreadAngle = 360f,
                        duration = 0.1f
                    ),
                    triggerType = TriggerType.ON_EXPIRY,
                    bloomSound = "sfx_burst_medium_01",
                    children = listOf(
                        // Central core
                        EmitterNode(
                            config = EmitterConfig(
                                particleLifetime = 0.8f,
                                renderSize = 0.14f,
                                gradientEndColorHex = "#FF007F",
                                maxSpeed = 1.8f,
                                gravity = 0.15f,
                                burstCount = 65,
                                duration = 0.1f
                            ),
                            triggerType = TriggerType.ON_START
                        ),
                        // Crackle ring
                        EmitterNode(
                            config = EmitterConfig(
                                particleLifetime = 1.8f,
                                renderSize = 0.08f,
                                gradientEndColorHex = "#FFFFFF",
                                maxSpeed = 4.2f,
                                gravity = 0.25f,
                                drag = 0.15f,
                                burstCount = 100,
                                duration = 0.1f
                            ),
                            triggerType = TriggerType.ON_START
                        ),
                        createLingeringEmbersNode("#F5B041", 80)
                    )
                )
            )
        )
    }

    /**
     * FW011: Giant Spiders
     */
    private fun createSpider(targetY: Float, duration: Float): EmitterNode {
        // Minimal rocket: only lifetime, size, color, speed and duration are set, so gravity,
        // spawn rate and spread come from defaults. The 210-particle bloom lives 3.5 s, which
        // campaign mode cuts to 2.625 s.
        return EmitterNode(
            config = EmitterConfig(
                particleLifetime = 0.55f,
                renderSize = 0.1f,
                gradientEndColorHex = "#A2D9CE",
                maxSpeed = 0.9f,
                duration = duration
            ),
            isRocket = true,
            children = listOf(
                EmitterNode(
                    config = EmitterConfig(
                        particleLifetime = 3.5f,
                        renderSize = 0.27f,
                        gradientEndColorHex = "#2ECC71",
                        maxSpeed = 4.0f,
                        gravity = 0.18f,
                        drag = 0.18f,
                        burstCount = 210,
                        duration = 0.1f
                    ),
                    triggerType = TriggerType.ON_EXPIRY,
                    bloomSound = "sfx_burst_large_01"
                )
            )
        )
    }

    /**
     * FW012: Crackling Crossettes
     */
    private fun createCrossette(targetY: Float, duration: Float): EmitterNode {
        // The small counts show the campaign floor at work. The 12-particle first stage halves to
        // 6 and is raised to 10, while the 5-particle branch stays 5, because a count under 10 is
        // never raised. Both stages carry a sound, so after the rewrite "sfx_blast_FW012" is
        // played by each of them.
        return EmitterNode(
            config = EmitterConfig(
                particleLifetime = 0.55f,
                renderSize = 0.1f,
                gradientEndColorHex = "#F5CBA7",
                maxSpeed = 0.9f,
                duration = duration
            ),
            isRocket = true,
            children = listOf(
                EmitterNode(
                    config = EmitterConfig(
                        particleLifetime = 1.9f,
                        renderSize = 0.21f,
                        gradientEndColorHex = "#F39C12",
                        maxSpeed = 2.8f,
                        gravity = 0.18f,
                        burstCount = 12,
                        duration = 0.1f
                    ),
                    triggerType = TriggerType.ON_EXPIRY,
                    bloomSound = "sfx_burst_medium_01",
                    children = listOf(
                        // Secondary branches
                        EmitterNode(
                            config = EmitterConfig(
                                particleLifetime = 1.4f,
                                renderSize = 0.13f,
                                gradientEndColorHex = "#FFF2CC",
                                maxSpeed = 2.0f,
                                gravity = 0.28f,
                                burstCount = 5,
                                duration = 0.1f
                            ),
                            triggerType = TriggerType.ON_EXPIRY,
                            bloomSound = "sfx_crackle_01"
                        )
                    )
                )
            )
        )
    }

    /**
     * FW013: Garden Fountains
     */
    private fun createFountain(targetY: Float, duration: Float): EmitterNode {
        // The rocket's launch sound "sfx_launch_heavy_01" is its only sound and becomes
        // "sfx_blast_FW013". The child streams 340 per second for a fixed 4.2 s, 1428 particles,
        // with gravity 0.8. Campaign mode halves the rate to 170.
        return EmitterNode(
            config = EmitterConfig(
                particleLifetime = 0.55f,
                renderSize = 0.115f,
                gradientEndColorHex = "#76D7C4",
                maxSpeed = 0.9f,
                gravity = 0.1f,
                spawnRate = 95f,
                spreadAngle = 22f,
                duration = duration
            ),
            isRocket = true,
            bloomSound = "sfx_launch_heavy_01",
            children = listOf(
                EmitterNode(
                    config = EmitterConfig(
                        particleLifetime = 2.6f,
                        renderSize = 0.19f,
                        gradientEndColorHex = "#76D7C4",
                        maxSpeed = 4.8f,
                        gravity = 0.8f,
                        spawnRate = 340f,
                        burstCount = 0,
                        spreadAngle = 360f,
                        duration = 4.2f
                    ),
                    triggerType = TriggerType.ON_EXPIRY,
                    relativeAngleDeviation = 0f,
                    isRocket = false
                )
            )
        )
    }

    /**
     * FW014: Threaded Dahlias
     */
    private fun createDahlia(targetY: Float, duration: Float): EmitterNode {
        // The bloom pairs 300 particles of 3.0 s life with 110 embers, the same counts as FW015.
        // Campaign mode gives 150 and 55 and cuts that life to 2.25 s.
        return EmitterNode(
            config = EmitterConfig(
                particleLifetime = 0.6f,
                renderSize = 0.115f,
                gradientEndColorHex = "#E8D7F1",
                maxSpeed = 1.0f,
                duration = duration
            ),
            isRocket = true,
            children = listOf(
                EmitterNode(
                    config = EmitterConfig(
                        particleLifetime = 3.0f,
                        renderSize = 0.34f,
                        gradientEndColorHex = "#8E44AD",
                        maxSpeed = 2.9f,
                        gravity = 0.1f,
                        drag = 0.04f,
                        burstCount = 300,
                        duration = 0.1f
                    ),
                    triggerType = TriggerType.ON_EXPIRY,
                    bloomSound = "sfx_burst_large_01",
                    children = listOf(createLingeringEmbersNode("#D7BDE2", 110))
                )
            )
        )
    }

    /**
     * FW015: Strobes
     */
    private fun createStrobe(targetY: Float, duration: Float): EmitterNode {
        // Same counts as the dahlia, but the bloom's sound is "sfx_crackle_01", rewritten to
        // "sfx_blast_FW015". Its particles are faster (4.3 against 2.9) and live longer (3.5 s).
        return EmitterNode(
            config = EmitterConfig(
                particleLifetime = 0.6f,
                renderSize = 0.115f,
                gradientEndColorHex = "#FBFCFC",
                maxSpeed = 1.1f,
                duration = duration
            ),
            isRocket = true,
            children = listOf(
                EmitterNode(
                    config = EmitterConfig(
                        particleLifetime = 3.5f,
                        renderSize = 0.34f,
                        gradientEndColorHex = "#FFFFFF",
                        maxSpeed = 4.3f,
                        gravity = 0.18f,
                        drag = 0.08f,
                        burstCount = 300,
                        duration = 0.1f
                    ),
                    triggerType = TriggerType.ON_EXPIRY,
                    bloomSound = "sfx_crackle_01",
                    children = listOf(createLingeringEmbersNode("#EAECEE", 110))
                )
            )
        )
    }

    /**
     * FW016: Lasers / Piercing Beams
     */
    private fun createLaser(targetY: Float, duration: Float): EmitterNode {
        // A 0.12 s trail lifetime at speed 25, then a burst of 100 confined to a 15-degree spread
        // over 0.05 s at speed 14 with drag 0.3, unlike the 360-degree bursts of most builders.
        // Campaign mode shortens the trail life to 0.09 s.
        return EmitterNode(
            config = EmitterConfig(
                particleLifetime = 0.12f,
                renderSize = 0.13f,
                gradientEndColorHex = "#00E5FF",
                maxSpeed = 25.0f,
                duration = duration
            ),
            isRocket = true,
            children = listOf(
                EmitterNode(
                    config = EmitterConfig(
                        particleLifetime = 1.0f,
                        renderSize = 0.36f,
                        gradientEndColorHex = "#00E5FF",
                        maxSpeed = 14.0f,
                        drag = 0.3f,
                        burstCount = 100,
                        spreadAngle = 15f,
                        duration = 0.05f
                    ),
                    triggerType = TriggerType.ON_EXPIRY,
                    bloomSound = "sfx_burst_small_01"
                )
            )
        )
    }

    /**
     * FW017: Solar Nova Blast
     */
    private fun createNova(targetY: Float, duration: Float): EmitterNode {
        // The bloom of 340 and its ON_START core of 140 release 480 particles at once. Campaign
        // mode gives 170 and 70 and cuts the 2.8 s bloom life to 2.1 s.
        return EmitterNode(
            config = EmitterConfig(
                particleLifetime = 0.65f,
                renderSize = 0.13f,
                gradientEndColorHex = "#FFCC80",
                maxSpeed = 2.2f,
                duration = duration
            ),
            isRocket = true,
            children = listOf(
                EmitterNode(
                    config = EmitterConfig(
                        particleLifetime = 2.8f,
                        renderSize = 0.38f,
                        gradientEndColorHex = "#FF7F00",
                        maxSpeed = 5.5f,
                        gravity = 0.1f,
                        drag = 0.05f,
                        burstCount = 340,
                        duration = 0.1f
                    ),
                    triggerType = TriggerType.ON_EXPIRY,
                    bloomSound = "sfx_burst_large_01",
                    children = listOf(
                        // Solar core expansion
                        EmitterNode(
                            config = EmitterConfig(
                                particleLifetime = 2.2f,
                                renderSize = 0.29f,
                                gradientEndColorHex = "#FFD700",
                                maxSpeed = 3.4f,
                                drag = 0.1f,
                                burstCount = 140,
                                duration = 0.1f
                            ),
                            triggerType = TriggerType.ON_START
                        )
                    )
                )
            )
        )
    }

    /**
     * FW018: Zigzag Chain Lightnings
     */
    private fun createChainLightning(targetY: Float, duration: Float): EmitterNode {
        // Both the 130-particle bloom and its 40 ON_START jags set no gravity, leaving it to
        // defaults; their drags are 0.15 and 0.2 at speeds 9 and 7. Campaign mode gives 65 and 20.
        return EmitterNode(
            config = EmitterConfig(
                particleLifetime = 0.5f,
                renderSize = 0.1f,
                gradientEndColorHex = "#E0F7FA",
                maxSpeed = 3.0f,
                duration = duration
            ),
            isRocket = true,
            children = listOf(
                EmitterNode(
                    config = EmitterConfig(
                        particleLifetime = 1.4f,
                        renderSize = 0.25f,
                        gradientEndColorHex = "#00E5FF",
                        maxSpeed = 9.0f,
                        drag = 0.15f,
                        burstCount = 130,
                        duration = 0.1f
                    ),
                    triggerType = TriggerType.ON_EXPIRY,
                    bloomSound = "sfx_burst_small_01",
                    children = listOf(
                        // Secondary bolt jags
                        EmitterNode(
                            config = EmitterConfig(
                                particleLifetime = 1.0f,
                                renderSize = 0.2f,
                                gradientEndColorHex = "#E0F7FA",
                                maxSpeed = 7.0f,
                                drag = 0.2f,
                                burstCount = 40,
                                duration = 0.1f
                            ),
                            triggerType = TriggerType.ON_START
                        )
                    )
                )
            )
        )
    }

    /**
     * FW019: Spiral Wheels
     */
    private fun createSpiral(targetY: Float, duration: Float): EmitterNode {
        // Both stages last 0.15 s instead of the 0.1 s most bursts use. The bloom of 145 and its
        // inner ring of 95 become 72 and 47 in campaign mode, through integer truncation.
        return EmitterNode(
            config = EmitterConfig(
                particleLifetime = 0.6f,
                renderSize = 0.13f,
                gradientEndColorHex = "#A5D6A7",
                maxSpeed = 2.5f,
                duration = duration
            ),
            isRocket = true,
            children = listOf(
                EmitterNode(
                    config = EmitterConfig(
                        particleLifetime = 2.0f,
                        renderSize = 0.28f,
                        gradientEndColorHex = "#2ECC71",
                        maxSpeed = 5.0f,
                        drag = 0.12f,
                        burstCount = 145,
                        duration = 0.15f
                    ),
                    triggerType = TriggerType.ON_EXPIRY,
                    bloomSound = "sfx_burst_small_01",
                    children = listOf(
                        EmitterNode(
                            config = EmitterConfig(
                                particleLifetime = 1.8f,
                                renderSize = 0.23f,
                                gradientEndColorHex = "#9B59B6",
                                maxSpeed = 4.0f,
                                drag = 0.1f,
                                burstCount = 95,
                                duration = 0.15f
                            ),
                            triggerType = TriggerType.ON_START
                        )
                    )
                )
            )
        )
    }

    /**
     * FW020: Homing Missiles
     */
    private fun createHomingMissile(targetY: Float, duration: Float): EmitterNode {
        // Bloom of 240 with 100 embers and a 2.5 s life; campaign mode gives 120, 50 and 1.875 s.
        return EmitterNode(
            config = EmitterConfig(
                particleLifetime = 0.5f,
                renderSize = 0.15f,
                gradientEndColorHex = "#FFEB3B",
                maxSpeed = 4.0f,
                duration = duration
            ),
            isRocket = true,
            children = listOf(
                EmitterNode(
                    config = EmitterConfig(
                        particleLifetime = 2.5f,
                        renderSize = 0.37f,
                        gradientEndColorHex = "#F1C40F",
                        maxSpeed = 6.5f,
                        drag = 0.08f,
                        burstCount = 240,
                        duration = 0.1f
                    ),
                    triggerType = TriggerType.ON_EXPIRY,
                    bloomSound = "sfx_burst_large_01",
                    children = listOf(createLingeringEmbersNode("#F9E79F", 100))
                )
            )
        )
    }

    /**
     * Not a rocket, so createEmitterGraph adds no muzzle flash or smoke. The single emitter runs
     * 3.8 s at 250 per second, 950 particles, in a 26-degree cone. FW_CHAKRI is separate from
     * FW_DIWALI_CHAKRI, which builds a four-emitter tree.
     */
    private fun createChakri(duration: Float): EmitterNode {
        return EmitterNode(
            config = EmitterConfig(
                particleLifetime = 1.1f,
                renderSize = 0.115f,
                gradientEndColorHex = "#FF8000",
                maxSpeed = 3.8f,
                gravity = 0.05f,
                spawnRate = 250f,
                burstCount = 0,
                spreadAngle = 26f,
                duration = 3.8f
            ),
            isRocket = false
        )
    }

    /**
     * duration is 2.4 times the multiplier, so FW_LADI_MEGA gets 4.8. A null color gives
     * "#FFFFFF", so FW_LADI and FW_LADI_SILVER build the same node.
     */
    private fun createLadi(color: String? = null, durationMultiplier: Float = 1.0f): EmitterNode {
        // With no burst and a 360-degree spread, this is a steady 50 per second: 120 particles
        // over 2.4 s, or 240 over 4.8 s for FW_LADI_MEGA.
        return EmitterNode(
            config = EmitterConfig(
                particleLifetime = 0.35f,
                renderSize = 0.16f,
                gradientEndColorHex = color ?: "#FFFFFF",
                maxSpeed = 2.0f,
                gravity = 0.15f,
                spawnRate = 50f,
                burstCount = 0,
                spreadAngle = 360f,
                duration = durationMultiplier * 2.4f
            ),
            isRocket = false
        )
    }

    /**
     * A rocket whose only child starts a chain of four 35-particle bursts, one per color, linked
     * by 0.6 s delay nodes.
     */
    private fun createRomanCandle(targetY: Float, duration: Float, colorTheme: String? = null): EmitterNode {
        // Any theme not listed, null included, gets the default four colors; FW_CANDLE_MAGIC
        // passes "#FF1744" and gets the red list. Every branch has four entries, so the chain
        // below is never empty.
        val colors = when (colorTheme) {
            "#FF1744" -> listOf("#FF1744", "#FF5722", "#FF8A80", "#FF1744")
            "#00E676" -> listOf("#00E676", "#00BFA5", "#A7FFEB", "#00E676")
            "#FFD54F" -> listOf("#FFD54F", "#FFFFFF", "#FFE082", "#FFD54F")
            "RAINBOW" -> listOf("#FF1744", "#00E676", "#00E5FF", "#E040FB")
            else -> listOf("#FF3366", "#33FF66", "#3366FF", "#FFFF33")
        }
        // Built back to front: each burst fires together with a delay node that holds the rest of the chain
        var lastNode: EmitterNode? = null
        // Iterating from the last color backwards lets each new node wrap the chain built so far.
        // For four colors: i = 3 yields the bare burst B3; i = 2 wraps B2 and B3 in delay D2; i =
        // 1 wraps B1 and D2 in D1; i = 0 wraps B0 and D1 in D0, which becomes the rocket's only
        // child.
        for (i in colors.indices.reversed()) {
            val burstNode = EmitterNode(
                config = EmitterConfig(
                    particleLifetime = 1.0f,
                    renderSize = 0.07f,
                    gradientEndColorHex = colors[i],
                    maxSpeed = 1.8f,
                    gravity = 0.25f,
                    burstCount = 35,
                    duration = 0.1f
                ),
                triggerType = TriggerType.ON_EXPIRY,
                bloomSound = "sfx_burst_small_01"
            )
            // The first pass, the last color, has nothing to wrap, so it is a burst directly. D2
            // holds both B2 and B3 as ON_EXPIRY children, so B0, B1 and the pair B2 and B3 are
            // released by the expiries of D0, D1 and D2 in turn.
            lastNode = if (lastNode == null) {
                burstNode
            } else {
                // Particle-free 0.6 s delay node, itself ON_EXPIRY, so it starts when its parent,
                // the rocket or the previous delay, ends.
                EmitterNode(
                    config = EmitterConfig(spawnRate = 0f, burstCount = 0, duration = 0.6f),
                    triggerType = TriggerType.ON_EXPIRY,
                    children = listOf(burstNode, lastNode)
                )
            }
        }
        // The trail color is colorTheme itself, so FW_CANDLE_RAINBOW puts "RAINBOW" on the root,
        // and null falls back to "#FFEB3B". Each burst's "sfx_burst_small_01" is rewritten, giving
        // four "sfx_blast_FW004" sounds. Campaign mode turns each 35 into 17.
        return EmitterNode(
            config = EmitterConfig(
                particleLifetime = 0.45f,
                renderSize = 0.045f,
                gradientEndColorHex = colorTheme ?: "#FFEB3B",
                maxSpeed = 0.5f,
                gravity = 0.1f,
                spawnRate = 40f,
                duration = duration
            ),
            isRocket = true,
            children = if (lastNode != null) listOf(lastNode) else listOf()
        )
    }

    /**
     * The trail spreads over 180 degrees, far wider than the 22 degrees of most rockets, and ends
     * in a 40-particle ON_EXPIRY burst, 20 in campaign mode.
     */
    private fun createHelicopter(targetY: Float, duration: Float): EmitterNode {
        return EmitterNode(
            config = EmitterConfig(
                particleLifetime = 0.5f,
                renderSize = 0.055f,
                gradientEndColorHex = "#39FF14",
                maxSpeed = 0.8f,
                gravity = 0.1f,
                spawnRate = 90f,
                spreadAngle = 180f,
                duration = duration
            ),
            isRocket = true,
            children = listOf(
                EmitterNode(
                    config = EmitterConfig(
                        particleLifetime = 1.2f,
                        renderSize = 0.06f,
                        gradientEndColorHex = "#00FF80",
                        maxSpeed = 2.2f,
                        gravity = 0.1f,
                        burstCount = 40,
                        spreadAngle = 360f,
                        duration = 0.1f
                    ),
                    triggerType = TriggerType.ON_EXPIRY,
                    bloomSound = "sfx_burst_small_01"
                )
            )
        )
    }

    /**
     * Fixed 5 s at 180 per second, 900 particles, over a full circle. No argument of
     * createEmitterGraph reaches this builder, so only a customText color and campaign mode can
     * change it.
     */
    private fun createCatherineWheel(): EmitterNode {
        return EmitterNode(
            config = EmitterConfig(
                particleLifetime = 1.4f,
                renderSize = 0.05f,
                gradientEndColorHex = "#FF00FF",
                maxSpeed = 2.8f,
                gravity = 0.2f,
                spawnRate = 180f,
                spreadAngle = 360f,
                duration = 5.0f
            ),
            isRocket = false
        )
    }

    /**
     * Three colored plumes in one tree. The particle-free root lasts 5.5 s, the same as its
     * children, which all start with it.
     */
    private fun createSmokeFountain(): EmitterNode {
        // One ON_START child per entry, in list order, so adding a color adds a plume.
        val smokeColors = listOf("#E74C3C", "#F1C40F", "#3498DB")
        // Each plume runs 25 per second for 5.5 s, about 137 particles, with the same 90-degree
        // deviation and no originOffset, so the three differ only in color.
        return EmitterNode(
            config = EmitterConfig(spawnRate = 0f, burstCount = 0, duration = 5.5f),
            isRocket = false,
            children = smokeColors.map { color ->
                EmitterNode(
                    config = EmitterConfig(
                        particleLifetime = 2.8f,
                        renderSize = 0.18f,
                        gradientEndColorHex = color,
                        maxSpeed = 0.6f,
                        gravity = -0.05f,
                        minSpeed = 0.3f,
                        spawnRate = 25f,
                        spreadAngle = 40f,
                        duration = 5.5f,
                        continuous = true
                    ),
                    triggerType = TriggerType.ON_START,
                    relativeAngleDeviation = 90f
                )
            }
        )
    }

    /**
     * Slow, long-lived output: 30 per second for 7 s, 210 particles, each living 6 s at speeds up
     * to 0.18. Campaign mode cuts the life to 4.5 s and the rate to 15.
     */
    private fun createSnakeTablet(): EmitterNode {
        return EmitterNode(
            config = EmitterConfig(
                particleLifetime = 6.0f,
                renderSize = 0.08f,
                gradientEndColorHex = "#424242",
                maxSpeed = 0.18f,
                gravity = -0.02f,
                drag = 0.05f,
                spawnRate = 30f,
                spreadAngle = 45f,
                duration = 7.0f
            ),
            isRocket = false
        )
    }

    /**
     * A rocket carrying six offset shots of 55 particles, chained by 0.45 s delay nodes.
     */
    private fun createMultiShotCake(duration: Float, colorTheme: String? = null): EmitterNode {
        // Six launch positions relative to the cake. The list size sets the shot count and the
        // length of the single-color lists. Index 0 sits at the origin and is released first;
        // index 5 is the highest, at y = 1.8.
        val offsets = listOf(
            Vector3(0f, 0f, 0f),
            Vector3(-1.8f, 0.8f, 0f),
            Vector3(1.8f, 0.8f, 0f),
            Vector3(-2.8f, -0.4f, 0f),
            Vector3(2.8f, -0.4f, 0f),
            Vector3(0f, 1.8f, 0f)
        )

        // The themes "#00E676", "#FFD54F" and "#FFFFFF" repeat one color six times. Anything else,
        // "RAINBOW" and null included, takes the fixed six-color list, which must stay as long as
        // offsets because colors[i] follows the offset index.
        val colors = when (colorTheme) {
            "#00E676" -> List(offsets.size) { "#00E676" }
            "#FFD54F" -> List(offsets.size) { "#FFD54F" }
            "#FFFFFF" -> List(offsets.size) { "#FFFFFF" }
            else -> listOf("#FF5722", "#E91E63", "#9C27B0", "#00BCD4", "#4CAF50", "#FFEB3B")
        }

        // Built back to front: each shot fires together with a delay node that holds the remaining shots
        var lastNode: EmitterNode? = null
        // Same back-to-front chaining as the Roman candle, with 0.45 s delays. The shot at offset
        // 0 is released by the outermost delay, and the last two shots, offsets 4 and 5, share one
        // delay node.
        for (i in offsets.indices.reversed()) {
            val burstNode = EmitterNode(
                originOffset = offsets[i],
                config = EmitterConfig(
                    particleLifetime = 1.4f,
                    renderSize = 0.19f,
                    gradientEndColorHex = colors[i],
                    maxSpeed = 2.4f,
                    gravity = 0.2f,
                    burstCount = 55,
                    duration = 0.1f
                ),
                triggerType = TriggerType.ON_EXPIRY,
                bloomSound = "sfx_burst_small_01"
            )
            // The first pass, offset 5, has nothing to wrap and becomes the bare shot.
            lastNode = if (lastNode == null) {
                burstNode
            } else {
                // Particle-free 0.45 s ON_EXPIRY delay holding the current shot and the rest of
                // the chain; five of these wrap six shots.
                EmitterNode(
                    config = EmitterConfig(spawnRate = 0f, burstCount = 0, duration = 0.45f),
                    triggerType = TriggerType.ON_EXPIRY,
                    children = listOf(burstNode, lastNode)
                )
            }
        }

        // The root trail color is the theme string, so FW_CAKE_RAINBOW's root gets "RAINBOW" while
        // its shots use the fixed list; null falls back to "#FF9800". Shots of 55 become 27 in
        // campaign mode.
        return EmitterNode(
            config = EmitterConfig(
                particleLifetime = 0.55f,
                renderSize = 0.115f,
                gradientEndColorHex = colorTheme ?: "#FF9800",
                maxSpeed = 0.75f,
                gravity = 0.1f,
                spawnRate = 60f,
                duration = duration
            ),
            isRocket = true,
            children = if (lastNode != null) listOf(lastNode) else listOf()
        )
    }

    /**
     * A rocket that expires into two 30-particle wings placed either side of its end point.
     */
    private fun createButterfly(targetY: Float, duration: Float): EmitterNode {
        // Left wing at x = -0.3 with a deviation of 180, against the right wing's 0. Only this
        // wing sets a bloomSound, so the whole butterfly plays a single "sfx_blast_FW004".
        val leftWing = EmitterNode(
            originOffset = Vector3(-0.3f, 0f, 0f),
            config = EmitterConfig(
                particleLifetime = 1.2f,
                renderSize = 0.14f,
                gradientEndColorHex = "#E040FB",
                maxSpeed = 1.8f,
                gravity = 0.1f,
                burstCount = 30,
                spreadAngle = 90f,
                duration = 0.1f
            ),
            triggerType = TriggerType.ON_EXPIRY,
            relativeAngleDeviation = 180f,
            bloomSound = "sfx_burst_small_01"
        )

        // Mirror of the left wing at x = +0.3, with a different color and no sound of its own.
        // Both wings are ON_EXPIRY children of the rocket, so the same expiry releases them.
        val rightWing = EmitterNode(
            originOffset = Vector3(0.3f, 0f, 0f),
            config = EmitterConfig(
                particleLifetime = 1.2f,
                renderSize = 0.14f,
                gradientEndColorHex = "#00E5FF",
                maxSpeed = 1.8f,
                gravity = 0.1f,
                burstCount = 30,
                spreadAngle = 90f,
                duration = 0.1f
            ),
            triggerType = TriggerType.ON_EXPIRY,
            relativeAngleDeviation = 0f
        )

        // The 180-degree trail spread and gravity 0.05 differ from the usual rocket trail; both
        // wings hang from this root.
        return EmitterNode(
            config = EmitterConfig(
                particleLifetime = 0.5f,
                renderSize = 0.13f,
                gradientEndColorHex = "#FF4081",
                maxSpeed = 0.85f,
                gravity = 0.05f,
                spawnRate = 95f,
                spreadAngle = 180f,
                duration = duration
            ),
            isRocket = true,
            children = listOf(leftWing, rightWing)
        )
    }

    /**
     * The rocket expires into a 6.2 s stream of 165 per second, about 1023 particles, deviated 270
     * degrees with gravity 0.7. Campaign mode halves the rate to 82.5 and cuts the life from 3.2 s
     * to 2.4 s.
     */
    private fun createWaterfall(duration: Float): EmitterNode {
        return EmitterNode(
            config = EmitterConfig(
                particleLifetime = 0.55f,
                renderSize = 0.115f,
                gradientEndColorHex = "#FFFFFF",
                maxSpeed = 0.75f,
                gravity = 0.1f,
                spawnRate = 55f,
                duration = duration
            ),
            isRocket = true,
            children = listOf(
                EmitterNode(
                    config = EmitterConfig(
                        particleLifetime = 3.2f,
                        renderSize = 0.115f,
                        gradientEndColorHex = "#ECEFF1",
                        maxSpeed = 1.0f,
                        gravity = 0.7f,
                        spawnRate = 165f,
                        spreadAngle = 45f,
                        duration = 6.2f
                    ),
                    triggerType = TriggerType.ON_EXPIRY,
                    relativeAngleDeviation = 270f, // Fired downwards
                    isRocket = false
                )
            )
        )
    }

    /**
     * Spells the text as one emitter per lit glyph cell, all hung under a sparkler-like rocket
     * trail.
     */
    private fun createTextBlast(text: String, targetY: Float, duration: Float): EmitterNode {
        // Each glyph is five rows of five characters, with '#' marking a lit cell. Only A to Z,
        // '!' and space are defined. Each character is uppercased before lookup, and anything
        // else, such as digits or other punctuation, falls back to the blank space glyph and
        // leaves a gap.
        val glyphs = mapOf(
            'A' to listOf(" ### ", "#   #", "#####", "#   #", "#   #"),
            'B' to listOf("#### ", "#   #", "#### ", "#   #", "#### "),
            'C' to listOf(" ####", "#    ", "#    ", "#    ", " ####"),
            'D' to listOf("#### ", "#   #", "#   #", "#   #", "#### "),
            'E' to listOf("#####", "#    ", "#### ", "#    ", "#####"),
            'F' to listOf("#####", "#    ", "#### ", "#    ", "#    "),
            'G' to listOf(" ####", "#    ", "#  ##", "#   #", " ####"),
            'H' to listOf("#   #", "#   #", "#####", "#   #", "#   #"),
            'I' to listOf("#####", "  #  ", "  #  ", "  #  ", "#####"),
            'J' to listOf("#####", "  #  ", "  #  ", "# #  ", " #   "),
            'K' to listOf("#   #", "#  # ", "###  ", "#  # ", "#   #"),
            'L' to listOf("#    ", "#    ", "#    ", "#    ", "#####"),
            'M' to listOf("#   #", "## ##", "# # #", "#   #", "#   #"),
            'N' to listOf("#   #", "##  #", "# # #", "#  ##", "#   #"),
            'O' to listOf(" ### ", "#   #", "#   #", "#   #", " ### "),
            'P' to listOf("#### ", "#   #", "#### ", "#    ", "#    "),
            'Q' to listOf(" ### ", "#   #", "# # #", "#  # ", " ## #"),
            'R' to listOf("#### ", "#   #", "#### ", "#  # ", "#   #"),
            'S' to listOf(" ####", "#    ", " ### ", "    #", "#### "),
            'T' to listOf("#####", "  #  ", "  #  ", "  #  ", "  #  "),
            'U' to listOf("#   #", "#   #", "#   #", "#   #", " ### "),
            'V' to listOf("#   #", "#   #", "#   #", " # # ", "  #  "),
            'W' to listOf("#   #", "#   #", "# # #", "## ##", "#   #"),
            'X' to listOf("#   #", " # # ", "  #  ", " # # ", "#   #"),
            'Y' to listOf("#   #", " # # ", "  #  ", "  #  ", "  #  "),
            'Z' to listOf("#####", "   # ", "  #  ", " #   ", "#####"),
            '!' to listOf("  #  ", "  #  ", "  #  ", "     ", "  #  "),
            ' ' to listOf("     ", "     ", "     ", "     ", "     ")
        )

        // Glyphs are five columns wide, so a spacing of 6 leaves one empty column between letters.
        val charSpacing = 6
        val totalChars = text.length
        // Width in grid columns. For "BOOM", 4 * 6 - 1 = 23, so the first column sits at -11.5 and
        // the last lit column of M at 6.5 + 4 = 10.5. Empty text gives -1, a start of 0.5, and no
        // pixels at all.
        val totalSpan = totalChars * charSpacing - 1
        // The integer span divided by 2f gives a half-step start for odd spans such as 23.
        val startX = -totalSpan / 2f

        val pixelChildren = mutableListOf<EmitterNode>()
        // Longer captions use smaller cells: up to three characters 0.16, four or five 0.13, six
        // or more 0.10. "BOOM" uses 0.13, so its leftmost pixel lands at -11.5 * 0.13 = -1.495 and
        // its rightmost at 10.5 * 0.13 = 1.365.
        val chunkScale = when {
            totalChars <= 3 -> 0.16f
            totalChars <= 5 -> 0.13f
            else -> 0.10f
        }

        // One pass per character, spaces and unknown characters included; these still advance
        // charBaseX but add no pixel.
        for (cIndex in 0 until totalChars) {
            val char = text[cIndex].uppercaseChar()
            // The ' ' key is in the map, so the !! on the fallback lookup cannot fail.
            val matrix = glyphs[char] ?: glyphs[' ']!!
            
            // Grid column where this glyph starts; the fourth character of "BOOM" starts at -11.5
            // + 18 = 6.5.
            val charBaseX = startX + (cIndex * charSpacing)

            for (mRow in 0 until 5) {
                val line = matrix[mRow]
                for (mCol in 0 until 5) {
                    // Every row here is five characters long, and the length check keeps a shorter
                    // row from being indexed past its end.
                    if (mCol < line.length && line[mCol] == '#') {
                        // Positions are grid units times chunkScale, so cell size and letter
                        // spacing shrink together for long captions.
                        val pixelOffsetX = (charBaseX + mCol) * chunkScale
                        // Row 0 maps to +2 cells, row 2 to 0 and row 4 to -2, so the glyph's
                        // middle row lies on the origin's height and its top row is highest.
                        val pixelOffsetY = (2 - mRow) * chunkScale // Flipped rendering vertical index

                        // One node per lit cell: a single-particle ON_EXPIRY burst living 4.5 s,
                        // plus an ON_START sparkle of 12 per second for 4 s. "BOOM" has 53 lit
                        // cells, so 106 nodes hang under the root. In campaign mode each pixel
                        // still emits 1, and each sparkle rate halves to 6, which the floor raises
                        // to 10.
                        pixelChildren.add(
                            EmitterNode(
                                originOffset = Vector3(pixelOffsetX, pixelOffsetY, 0f),
                                config = EmitterConfig(
                                    particleLifetime = 4.5f,
                                    renderSize = 0.13f,
                                    gradientEndColorHex = "#FBBF24",
                                    maxSpeed = 0.12f,
                                    gravity = 0.01f,
                                    burstCount = 1,
                                    duration = 0.1f
                                ),
                                triggerType = TriggerType.ON_EXPIRY,
                                children = listOf(
                                    EmitterNode(
                                        config = EmitterConfig(
                                            particleLifetime = 1.2f,
                                            renderSize = 0.03f,
                                            gradientEndColorHex = "#FFF9C4",
                                            maxSpeed = 0.22f,
                                            gravity = 0.08f,
                                            drag = 0.2f,
                                            spawnRate = 12f,
                                            burstCount = 0,
                                            spreadAngle = 360f,
                                            duration = 4.0f
                                        ),
                                        triggerType = TriggerType.ON_START
                                    )
                                )
                            )
                        )
                    }
                }
            }
        }

        // The root trail uses the sparkler's color and rate. All pixels are its ON_EXPIRY
        // children, so one expiry releases the whole caption. A customText starting with "#"
        // recolors every pixel and sparkle together.
        return EmitterNode(
            config = EmitterConfig(
                particleLifetime = 0.55f,
                renderSize = 0.115f,
                gradientEndColorHex = "#FFE57F",
                maxSpeed = 0.75f,
                gravity = 0.1f,
                spawnRate = 65f,
                spreadAngle = 22f,
                duration = duration
            ),
            isRocket = true,
            children = pixelChildren
        )
    }

    /**
     * Aerial airshow jet trailing three colored smoke streaks.
     */
    private fun createSkyAirshowJet(duration: Float): EmitterNode {
        // Three continuous streaks stacked at y = +0.12, 0 and -0.12, differing only in offset and
        // color. All are ON_START and last the caller's duration, like the root.
        val saffronStreak = EmitterNode(
            originOffset = Vector3(0f, 0.12f, 0f),
            config = EmitterConfig(
                particleLifetime = 2.2f,
                renderSize = 0.16f,
                gradientEndColorHex = "#FF9933", // Saffron
                maxSpeed = 0.2f,
                gravity = -0.02f,
                minSpeed = 0.3f,
                spawnRate = 75f,
                duration = duration,
                continuous = true
            ),
            triggerType = TriggerType.ON_START
        )

        val whiteStreak = EmitterNode(
            originOffset = Vector3(0f, 0.0f, 0f),
            config = EmitterConfig(
                particleLifetime = 2.2f,
                renderSize = 0.16f,
                gradientEndColorHex = "#FFFFFF", // White
                maxSpeed = 0.2f,
                gravity = -0.02f,
                minSpeed = 0.3f,
                spawnRate = 75f,
                duration = duration,
                continuous = true
            ),
            triggerType = TriggerType.ON_START
        )

        val greenStreak = EmitterNode(
            originOffset = Vector3(0f, -0.12f, 0f),
            config = EmitterConfig(
                particleLifetime = 2.2f,
                renderSize = 0.16f,
                gradientEndColorHex = "#128807", // Green
                maxSpeed = 0.2f,
                gravity = -0.02f,
                minSpeed = 0.3f,
                spawnRate = 75f,
                duration = duration,
                continuous = true
            ),
            triggerType = TriggerType.ON_START
        )

        // The root emits 20 per second with a 0.1 s life and zero gravity. As a rocket root it
        // also receives the muzzle flash and smoke, and its sound-free tree is left alone by the
        // rewrite.
        return EmitterNode(
            config = EmitterConfig(
                particleLifetime = 0.1f,
                renderSize = 0.08f,
                gradientEndColorHex = "#E0F7FA",
                maxSpeed = 0.5f,
                gravity = 0.0f,
                spawnRate = 20f,
                duration = duration
            ),
            isRocket = true,
            children = listOf(saffronStreak, whiteStreak, greenStreak)
        )
    }

    /**
     * Holi Splash: Compact colored splash explosion.
     */
    private fun createHoliSplash(colorHex: String): EmitterNode {
        // A particle-free 0.25 s wrapper around two ON_START emitters: a spray of 180 per second
        // for 0.15 s, 27 particles, and a continuous cloud of 35 per second for 0.2 s, 7
        // particles. colorHex is used unchecked, so "PINK" reaches both configs as it is, while
        // "#00FF00_X" is first stored whole and then overwritten with "#00FF00" by the override
        // step.
        return EmitterNode(
            config = EmitterConfig(spawnRate = 0f, burstCount = 0, duration = 0.25f),
            isRocket = false,
            children = listOf(
                EmitterNode(
                    config = EmitterConfig(
                        particleLifetime = 1.6f,
                        renderSize = 0.08f,
                        gradientEndColorHex = colorHex,
                        maxSpeed = 3.6f,
                        gravity = 0.6f,
                        drag = 0.15f,
                        spawnRate = 180f,
                        spreadAngle = 360f,
                        duration = 0.15f
                    ),
                    triggerType = TriggerType.ON_START
                ),
                EmitterNode(
                    config = EmitterConfig(
                        particleLifetime = 2.4f,
                        renderSize = 0.22f,
                        gradientEndColorHex = colorHex,
                        maxSpeed = 0.8f,
                        gravity = -0.05f,
                        minSpeed = 0.2f,
                        spawnRate = 35f,
                        spreadAngle = 360f,
                        duration = 0.2f,
                        continuous = true
                    ),
                    triggerType = TriggerType.ON_START
                )
            )
        )
    }

    /**
     * A fixture with a 99999 s duration, about 27.8 hours, emitting 45 per second with negative
     * gravity and a 90-degree deviation. With no rocket root, it receives no muzzle flash or
     * smoke.
     */
    private fun createDiwaliDiya(): EmitterNode {
        return EmitterNode(
            config = EmitterConfig(
                particleLifetime = 0.6f,
                renderSize = 0.05f,
                gradientEndColorHex = "#FF5722",
                maxSpeed = 0.6f,
                gravity = -0.3f,
                spawnRate = 45f,
                spreadAngle = 15f,
                duration = 99999f
            ),
            relativeAngleDeviation = 90f,
            isRocket = false
        )
    }

    /**
     * Same 99999 s span as the diya, but with a 360-degree spread at 22 per second, positive
     * gravity and a 1.8 s life; campaign mode makes that 11 per second and 1.35 s.
     */
    private fun createDiwaliLantern(): EmitterNode {
        return EmitterNode(
            config = EmitterConfig(
                particleLifetime = 1.8f,
                renderSize = 0.05f,
                gradientEndColorHex = "#FFD54F",
                maxSpeed = 0.4f,
                gravity = 0.15f,
                drag = 0.05f,
                spawnRate = 22f,
                spreadAngle = 360f,
                duration = 99999f
            ),
            isRocket = false
        )
    }

    /**
     * Ground wheel: a 360-degree root emitter plus gold and green spark emitters and grey smoke,
     * all running for the caller's duration.
     */
    private fun createDiwaliChakri(duration: Float, customColorHex: String? = null): EmitterNode {
        // Three color slots derive from one argument. null gives "#00E5FF", "#FFB300" and
        // "#00E676", and "RAINBOW" gives "#00E5FF", "#FF1744" and "#E040FB". Any other string
        // fills all three, so FW_DIWALI_CHAKRI_SILVER is "#FFFFFF" throughout except for the fixed
        // smoke.
        val rootColor = if (customColorHex == null || customColorHex == "RAINBOW") "#00E5FF" else customColorHex
        val goldColor = if (customColorHex == "RAINBOW") "#FF1744" else customColorHex ?: "#FFB300"
        val greenColor = if (customColorHex == "RAINBOW") "#E040FB" else customColorHex ?: "#00E676"

        // Gold and green sparks run for the full duration at 140 and 120 per second; with the
        // root's 180, the chakri emits 440 sparks per second plus 40 of smoke.
        val goldSparks = EmitterNode(
            config = EmitterConfig(
                particleLifetime = 0.9f,
                renderSize = 0.055f,
                gradientEndColorHex = goldColor,
                maxSpeed = 4.8f,
                gravity = 0.15f,
                drag = 0.06f,
                spawnRate = 140f,
                spreadAngle = 360f,
                duration = duration
            ),
            triggerType = TriggerType.ON_START
        )

        val greenSparks = EmitterNode(
            config = EmitterConfig(
                particleLifetime = 0.8f,
                renderSize = 0.05f,
                gradientEndColorHex = greenColor,
                maxSpeed = 4.4f,
                gravity = 0.15f,
                drag = 0.06f,
                spawnRate = 120f,
                spreadAngle = 360f,
                duration = duration
            ),
            triggerType = TriggerType.ON_START
        )

        // The smoke keeps "#B0BEC5" whatever the theme; only a customText override recolors it.
        val greySmoke = EmitterNode(
            config = EmitterConfig(
                particleLifetime = 2.4f,
                renderSize = 0.2f,
                gradientEndColorHex = "#B0BEC5",
                maxSpeed = 0.8f,
                gravity = -0.05f,
                minSpeed = 0.35f,
                drag = 0.08f,
                spawnRate = 40f,
                spreadAngle = 360f,
                duration = duration,
                continuous = true
            ),
            triggerType = TriggerType.ON_START
        )

        // Not a rocket, so no muzzle flash or smoke is added. The qualifier presets in
        // createEmitterGraph edit only this root config, leaving sparks and smoke as built.
        return EmitterNode(
            config = EmitterConfig(
                particleLifetime = 1.0f,
                renderSize = 0.06f,
                gradientEndColorHex = rootColor,
                maxSpeed = 5.2f,
                gravity = 0.15f,
                drag = 0.05f,
                spawnRate = 180f,
                spreadAngle = 360f,
                duration = duration
            ),
            relativeAngleDeviation = 0f,
            isRocket = false,
            children = listOf(goldSparks, greenSparks, greySmoke)
        )
    }

    /**
     * Ground fountain: a 35-degree nozzle at a 90-degree deviation with five ON_START parts and
     * one ON_EXPIRY apex bloom.
     */
    private fun createDiwaliAnaar(duration: Float, customColorHex: String? = null): EmitterNode {
        // null and "RAINBOW" share the gradient, crackle and sparkle colors ("RAINBOW", "#FFFFFF",
        // "#FF8F00") but differ in the three slots below. null gives "#FF9100" to both cascades
        // and "#FFA000" to the nozzle; "RAINBOW" gives "#FF1744", "#00E676" and "#00E5FF". Any hex
        // string fills all six slots.
        val targetGradientColor = if (customColorHex == null || customColorHex == "RAINBOW") "RAINBOW" else customColorHex
        val targetCrackleColor = if (customColorHex == null || customColorHex == "RAINBOW") "#FFFFFF" else customColorHex
        val targetSparkleColor = if (customColorHex == null || customColorHex == "RAINBOW") "#FF8F00" else customColorHex
        val leftColor = if (customColorHex == "RAINBOW") "#FF1744" else customColorHex ?: "#FF9100"
        val rightColor = if (customColorHex == "RAINBOW") "#00E676" else customColorHex ?: "#FF9100"
        val nozzleColor = if (customColorHex == "RAINBOW") "#00E5FF" else customColorHex ?: "#FFA000"

        // 1. Final explosive blast bloom at the apex
        val explosiveCoreBloom = EmitterNode(
            config = EmitterConfig(
                particleLifetime = 2.4f,
                renderSize = 0.26f,
                gradientEndColorHex = targetGradientColor,
                maxSpeed = 4.8f,
                gravity = 0.8f,
                drag = 0.12f,
                burstCount = 180,
                duration = 0.15f
            ),
            triggerType = TriggerType.ON_EXPIRY,
            bloomSound = "sfx_burst_large_01",
            children = listOf(
                createLingeringEmbersNode(if (targetGradientColor == "RAINBOW") "#FFEB3B" else targetGradientColor, 100)
            )
        )

        // 2. Crackling sparks
        val upperCrackleAsh = EmitterNode(
            config = EmitterConfig(
                particleLifetime = 0.9f,
                renderSize = 0.045f,
                gradientEndColorHex = targetCrackleColor,
                maxSpeed = 3.5f,
                gravity = 0.9f,
                drag = 0.05f,
                spawnRate = 80f,
                spreadAngle = 30f,
                duration = duration
            ),
            triggerType = TriggerType.ON_START
        )

        // The smoke color is fixed, as in the chakri. Its continuous plume of 45 per second runs
        // the full duration alongside the other fountain parts.
        val upperSmokeTrail = EmitterNode(
            config = EmitterConfig(
                particleLifetime = 2.8f,
                renderSize = 0.22f,
                gradientEndColorHex = "#757575",
                maxSpeed = 0.6f,
                gravity = -0.06f,
                minSpeed = 0.4f,
                drag = 0.06f,
                spawnRate = 45f,
                spreadAngle = 26f,
                duration = duration,
                continuous = true
            ),
            triggerType = TriggerType.ON_START
        )

        // Gravity 1.6 is the highest in this class, shared only with the two cascades.
        val upperDroppingSparks = EmitterNode(
            config = EmitterConfig(
                particleLifetime = 1.8f,
                renderSize = 0.055f,
                gradientEndColorHex = targetSparkleColor,
                maxSpeed = 3.5f,
                gravity = 1.6f, // Heavy sparkler fall
                drag = 0.08f,
                spawnRate = 90f,
                spreadAngle = 360f,
                duration = duration
            ),
            triggerType = TriggerType.ON_START
        )

        // The cascades sit 18 degrees either side of the root's own deviation of 90: 108 here and
        // 72 for the right cascade.
        val leftCascade = EmitterNode(
            config = EmitterConfig(
                particleLifetime = 1.9f,
                renderSize = 0.06f,
                gradientEndColorHex = leftColor,
                maxSpeed = 6.0f,
                gravity = 1.6f, // Cascading fast
                drag = 0.06f,
                spawnRate = 120f,
                spreadAngle = 28f,
                duration = duration
            ),
            triggerType = TriggerType.ON_START,
            relativeAngleDeviation = 108f // Arches left
        )

        val rightCascade = EmitterNode(
            config = EmitterConfig(
                particleLifetime = 1.9f,
                renderSize = 0.06f,
                gradientEndColorHex = rightColor,
                maxSpeed = 6.0f,
                gravity = 1.6f, // Cascading fast
                drag = 0.06f,
                spawnRate = 120f,
                spreadAngle = 28f,
                duration = duration
            ),
            triggerType = TriggerType.ON_START,
            relativeAngleDeviation = 72f // Arches right
        )

        // The root nozzle emits 220 per second. Every child is ON_START except the apex bloom,
        // which is ON_EXPIRY and so follows the nozzle's duration. The bloom's embers take the
        // gradient color, or "#FFEB3B" when it is "RAINBOW". LOW, HIGH or any other qualifier
        // rewrites only this root config.
        return EmitterNode(
            config = EmitterConfig(
                particleLifetime = 1.5f,
                renderSize = 0.07f,
                gradientEndColorHex = nozzleColor,
                maxSpeed = 6.2f,
                gravity = 1.0f,
                drag = 0.07f,
                spawnRate = 220f,
                spreadAngle = 35f,
                duration = duration
            ),
            relativeAngleDeviation = 90f,
            isRocket = false,
            children = listOf(
                upperCrackleAsh,
                upperSmokeTrail,
                upperDroppingSparks,
                leftCascade,
                rightCascade,
                explosiveCoreBloom
            )
        )
    }

    /**
     * Like the lantern, a 99999 s fixture, here at 12 per second with negative gravity. Campaign
     * mode halves 12 to 6, and the floor raises that to 10.
     */
    private fun createDiwaliCandle(): EmitterNode {
        return EmitterNode(
            config = EmitterConfig(
                particleLifetime = 1.5f,
                renderSize = 0.04f,
                gradientEndColorHex = "#FFE082",
                maxSpeed = 0.3f,
                gravity = -0.08f,
                drag = 0.05f,
                spawnRate = 12f,
                spreadAngle = 360f,
                duration = 99999f
            ),
            isRocket = false
        )
    }

    /**
     * Rebuilds the whole tree depth-first, giving every node, wrappers and delays included, the
     * same gradientEndColorHex and keeping the rest of each config. Recursion depth equals tree
     * depth, e.g. five for the Roman candle: rocket, D0, D1, D2 and a burst.
     */
    private fun applyColorToNode(node: EmitterNode, hexColor: String): EmitterNode {
        val updatedConfig = node.config.copy(
            gradientEndColorHex = hexColor
        )
        // map builds a new child list from the recolored copies, and the builder's own tree is not
        // written to.
        val updatedChildren = node.children.map { applyColorToNode(it, hexColor) }
        return node.copy(
            config = updatedConfig,
            children = updatedChildren
        )
    }

    /**
     * Balloon that rises like a rocket and pops into confetti of a random color.
     */
    private fun createCelebrationBalloon(targetY: Float, duration: Float): EmitterNode {
        // Six colors drawn twice and independently with Kotlin's default random source, so balloon
        // and confetti share a color one time in six on average.
        val colors = listOf("#FF1744", "#FFEA00", "#00E5FF", "#00E676", "#D500F9", "#FF9100")
        val balloonColor = colors.random()
        val confettiColor = colors.random()

        // The rocket has speed 0 and a 0.05 s life at 20 per second. Its "sfx_blast_FW001" is
        // rewritten by createEmitterGraph to "sfx_blast_FW004", because FW_CELEBRATION_BALLOON
        // starts with "FW_". The confetti streams 120 per second for 0.15 s, 18 particles, on the
        // rocket's expiry.
        return EmitterNode(
            config = EmitterConfig(
                particleLifetime = 0.05f,
                renderSize = 0.12f,
                gradientEndColorHex = balloonColor,
                maxSpeed = 0f,
                spawnRate = 20f,
                duration = duration
            ),
            isRocket = true,
            bloomSound = "sfx_blast_FW001",
            children = listOf(
                EmitterNode(
                    config = EmitterConfig(
                        particleLifetime = 1.8f,
                        renderSize = 0.07f,
                        gradientEndColorHex = confettiColor,
                        maxSpeed = 2.8f,
                        gravity = 0.2f,
                        drag = 0.1f,
                        spawnRate = 120f,
                        spreadAngle = 360f,
                        duration = 0.15f
                    ),
                    triggerType = TriggerType.ON_EXPIRY
                )
            )
        )
    }

    /**
     * Five continuous confetti emitters, one per color, spaced side by side.
     */
    private fun createCelebrationConfetti(): EmitterNode {
        // Five emitters at x = (index - 2) * 1.5, i.e. -3, -1.5, 0, 1.5 and 3, so index 2 sits at
        // the center; all share a 270 deviation and a 99999 s span.
        val confettiColors = listOf("#FF1744", "#FFEA00", "#00E5FF", "#00E676", "#D500F9")
        // The root sets spawnRate 0 and no burstCount, so any output it has rests on the
        // EmitterConfig default. Each child emits 14 per second, which campaign mode halves to 7
        // and the floor raises to 10.
        return EmitterNode(
            config = EmitterConfig(spawnRate = 0f, duration = 99999f),
            isRocket = false,
            children = confettiColors.mapIndexed { index, hexColor ->
                EmitterNode(
                    config = EmitterConfig(
                        particleLifetime = 4.0f,
                        renderSize = 0.06f,
                        gradientEndColorHex = hexColor,
                        maxSpeed = 1.4f,
                        gravity = 0.1f,
                        drag = 0.05f,
                        spawnRate = 14f,
                        spreadAngle = 70f,
                        duration = 99999f
                    ),
                    originOffset = Vector3((index - 2) * 1.5f, 0f, 0f),
                    triggerType = TriggerType.ON_START,
                    relativeAngleDeviation = 270f
                )
            }
        )
    }

    /**
     * Recursively replaces every bloom sound in the tree with the given blast sound.
     */
    private fun withBlastSound(node: EmitterNode, sfxName: String): EmitterNode {
        // A null sound stays null, so the number of sounds in the tree is unchanged, and the
        // rebuilt children keep their order.
        return node.copy(
            bloomSound = if (node.bloomSound != null) sfxName else null,
            children = node.children.map { withBlastSound(it, sfxName) }
        )
    }

    /**
     * Halves spawn rates and burst counts (keeping at least 10, or all of a smaller one) and shortens
     * lifetimes for campaign mode.
     */
    private fun optimizeForCampaign(node: EmitterNode): EmitterNode {
        // Applied last in both public builders, after the added muzzle flash and smoke exist, so
        // those are reduced too. Each build runs it once over the whole tree, so no node is halved
        // twice.
        val config = node.config
        // Rates are halved but never pushed below 10, and a rate under 10 is kept, never raised. A
        // zero or negative rate becomes 0, so delay and wrapper nodes stay without particles. For
        // example, 65 gives 32.5, 15 gives 10, 12 gives 10 and 5 stays 5.
        val newSpawnRate = if (config.spawnRate > 0f) (config.spawnRate * 0.5f).coerceAtLeast(minOf(10f, config.spawnRate)) else 0f
        // Bursts follow the same rule with integer truncation: 130 gives 65, 55 gives 27, and 15
        // gives 7, which is raised to 10. A single-particle burst such as a text pixel (burstCount
        // = 1) stays single in campaign mode.
        val newBurstCount = if (config.burstCount > 0) (config.burstCount * 0.5f).toInt().coerceAtLeast(minOf(10, config.burstCount)) else 0
        // Lifetime is scaled with no floor: 0.55 gives 0.4125 and 0.05 gives 0.0375.
        // duration, speeds, sizes and colors are left as built.
        val newLifetime = config.particleLifetime * 0.75f

        // Only spawnRate, burstCount and particleLifetime change. The children are rebuilt through
        // the same method, so a 53-pixel caption is reduced pixel by pixel along with its
        // sparkles.
        return node.copy(
            config = config.copy(
                spawnRate = newSpawnRate,
                burstCount = newBurstCount,
                particleLifetime = newLifetime
            ),
            children = node.children.map { optimizeForCampaign(it) }
        )
    }
}
