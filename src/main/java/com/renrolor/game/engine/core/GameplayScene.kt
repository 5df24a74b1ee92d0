package com.renrolor.game.engine.core

/**
 * Each key repeats the id given as the first RocketSpecs argument, so the two must be kept equal
 * when an entry is added or renamed. get with an id not listed here returns null rather than
 * throwing. mapOf keeps insertion order, so iterating the map yields FW001 through FW020 in the
 * order written. A repeated key would not fail: the later pair would silently replace the earlier
 * one. In every entry the first float argument is strictly below the second, for example 0.25 and
 * 0.4 for FW001.
 */
val ROCKET_BALANCING = mapOf(
    "FW001" to RocketSpecs("FW001", "Sparkler", "🪄", "Basic Utility", "Precise", 0.25f, 0.4f, -1, 10, 7.5f, 1, "Unlimited, fast-firing sparkler for single close targets."),
    "FW002" to RocketSpecs("FW002", "Red Peony", "🔴", "Peony Burst", "Medium", 0.9f, 1.2f, 30, 40, 6.2f, 1, "Classic firework with high availability and a balanced blast."),
    "FW003" to RocketSpecs("FW003", "Blue Peony", "🔵", "Peony Burst", "Medium", 0.9f, 1.2f, 30, 40, 6.2f, 2, "Balanced blue peony burst for routine target practice."),
    "FW004" to RocketSpecs("FW004", "Chrysanthemum", "🟡", "Stellar Burst", "High", 1.2f, 1.6f, 15, 60, 5.0f, 4, "High intensity golden star burst with a larger blast radius."),
    "FW005" to RocketSpecs("FW005", "Green Ring", "🟢", "Ring Shell", "Precise", 0.85f, 1.2f, 25, 45, 7.0f, 6, "Spreads particles in a green ring, ideal for moving lines of targets."),
    "FW006" to RocketSpecs("FW006", "Purple Crackler", "💜", "Crackler", "Medium", 1.0f, 1.2f, 25, 45, 6.0f, 8, "Splits into tiny crackling purple sparks covering a medium zone."),
    "FW007" to RocketSpecs("FW007", "Silver Comet", "☄️", "Guaranteed One-Shot", "High", 1.1f, 1.4f, 15, 50, 5.5f, 10, "Fires a trailing silver comet that flies slowly and hits hard."),
    "FW008" to RocketSpecs("FW008", "Color Mine", "💥", "Persistent Mine", "Persistent", 1.3f, 1.8f, 8, 75, 4.2f, 14, "Very high intensity multi-color mine burst covering a wide area."),
    "FW009" to RocketSpecs("FW009", "Rainbow Willow", "🌈", "Willow Droop", "High", 1.4f, 1.8f, 8, 80, 4.8f, 16, "Hanging rainbow star trails that float slowly down for easy hits."),
    "FW010" to RocketSpecs("FW010", "Silver Palm", "🌴", "Palm Branch", "High", 1.4f, 1.8f, 8, 80, 4.8f, 18, "Heavy palm-shaped burst with strong, long-lasting trailing branches."),
    "FW011" to RocketSpecs("FW011", "Green Spider", "🕷️", "Spider Tentacle", "High", 1.4f, 1.8f, 8, 80, 4.5f, 20, "Green spider tentacles that spread rapidly, catching targets instantly."),
    "FW012" to RocketSpecs("FW012", "Crossette", "➿", "Crossette Split", "Medium", 1.1f, 1.6f, 12, 65, 5.8f, 12, "Branches out into sub-bursts to cover wide target clusters."),
    "FW013" to RocketSpecs("FW013", "Fountain", "⛲", "Persistent Fountain", "Persistent", 1.5f, 2.2f, 5, 100, 3.8f, 22, "Massive fountain burst covering extreme ground-to-air radii."),
    "FW014" to RocketSpecs("FW014", "Dahlia", "🌺", "Heavy Dahlia", "Destructive", 1.6f, 2.2f, 5, 100, 4.0f, 24, "Extreme intensity crimson burst, ideal for clustered target groups."),
    "FW015" to RocketSpecs("FW015", "Strobe", "✨", "Strobe Embers", "Destructive", 1.6f, 2.2f, 5, 100, 4.0f, 26, "Glimmering strobing embers that flash repeatedly for maximum points."),
    "FW016" to RocketSpecs("FW016", "Precision Laser", "🔷", "Guidance/Precision", "Medium", 0.5f, 1.2f, 15, 75, 9.0f, 27, "Fires a ultra-fast straight cyan laser beam for a guaranteed line hit."),
    "FW017" to RocketSpecs("FW017", "Nova Burst", "🎇", "Guidance/Precision", "Destructive", 2.0f, 2.5f, 5, 120, 4.5f, 28, "Massive spherical gold-orange explosion covering a giant radius."),
    "FW018" to RocketSpecs("FW018", "Chain Lightning", "⚡", "Guidance/Precision", "High", 1.4f, 1.8f, 10, 90, 5.5f, 29, "Electric blue electric arcs that split and clear target clusters."),
    "FW019" to RocketSpecs("FW019", "Spiral Shot", "🪐", "Guidance/Precision", "Medium", 1.3f, 1.6f, 12, 80, 5.2f, 30, "Spins and releases multiple emerald-green and purple spark trails."),
    "FW020" to RocketSpecs("FW020", "Homing Missile", "🚀", "Guidance/Precision", "Destructive", 1.7f, 2.2f, 5, 150, 6.5f, 30, "Locks onto a target with guided trails and a final high-impact burst.")
)
