/*
 * Defines the fixed catalogue of crackers that the simulator screen offers, as one top-level list.
 * Each entry gives an id, a display name, a category, and the firework id the screen uses to find
 * that cracker's launched piece. It then gives a float, a flag and a one-line description, and
 * ends with two ARGB colours that the screen draws as the casing gradient from top to bottom. The
 * screen selects, shows and auto-launches entries by their index in this list, so the order here
 * is part of its behaviour. Entries are grouped by category, five to a group across eight groups.
 */
package com.renrolor.game.ui.simulator

/**
 * Order matters here. selectedCrackerIndex is an index into this list, and CRACKER_SHOW mode steps
 * to index + 1, wrapping from the last entry (index 39) back to 0. CATEGORY mode cycles through
 * one category's entries in the order they appear here. Moving or inserting an entry therefore
 * changes which cracker a stored index names and also the show's sequence. The list must not be
 * empty, since the screen reads an entry by index and takes a modulo by its size. Ids are not in
 * list order (C001 is followed by C011). The flag argument is false only for the five ROCKET
 * entries.
 */
val SIMULATOR_CRACKERS = listOf(
    // FOUNTAIN CRACKERS
    SimulatorCracker("C001", "Flower Pot", CrackerCategory.FOUNTAIN, "FW_DIWALI_ANAAR", 2.0f, true, "Classic golden fountain of sparks", 0xFF7B2D00, 0xFFFF6F00),
    SimulatorCracker("C011", "Crimson Pot", CrackerCategory.FOUNTAIN, "FW_DIWALI_ANAAR_RED", 2.0f, true, "Fiery crimson flame fountain", 0xFF7F0000, 0xFFD32F2F),
    SimulatorCracker("C012", "Emerald Pot", CrackerCategory.FOUNTAIN, "FW_DIWALI_ANAAR_GREEN", 2.0f, true, "Spectacular green star shower", 0xFF004D40, 0xFF00E676),
    SimulatorCracker("C013", "Silver Crackle Pot", CrackerCategory.FOUNTAIN, "FW_DIWALI_ANAAR_SILVER", 2.0f, true, "Crackling silver stars & white core", 0xFF37474F, 0xFFECEFF1),
    SimulatorCracker("C014", "Rainbow Pot", CrackerCategory.FOUNTAIN, "FW_DIWALI_ANAAR_RAINBOW", 2.0f, true, "Dazzling multi-colored fountain burst", 0xFF4A148C, 0xFFE040FB),

    // SPINNER CRACKERS
    SimulatorCracker("C002", "Ground Spinner", CrackerCategory.SPINNER, "FW_DIWALI_CHAKRI", 1.5f, true, "Spinning ground wheel of coloured fire", 0xFF1A237E, 0xFF42A5F5),
    SimulatorCracker("C015", "Crimson Firewheel", CrackerCategory.SPINNER, "FW_DIWALI_CHAKRI_RED", 1.5f, true, "Fast spinning wheel of red embers", 0xFF4A0000, 0xFFFF1744),
    SimulatorCracker("C016", "Emerald Vortex", CrackerCategory.SPINNER, "FW_DIWALI_CHAKRI_GREEN", 1.5f, true, "Spinning wheel of neon green starbursts", 0xFF003300, 0xFF00E676),
    SimulatorCracker("C017", "Silver Strobe Chakri", CrackerCategory.SPINNER, "FW_DIWALI_CHAKRI_SILVER", 1.5f, true, "Sputtering silver strobe spinner wheel", 0xFF212121, 0xFFCFD8DC),
    SimulatorCracker("C018", "Rainbow Tornado", CrackerCategory.SPINNER, "FW_DIWALI_CHAKRI_RAINBOW", 1.5f, true, "Dazzling multi-color spinning chakri", 0xFF311B92, 0xFFFF4081),

    // BOMB CRACKERS
    SimulatorCracker("C003", "Jute Bomb", CrackerCategory.BOMB, "FW014", 3.0f, true, "Classic ground burst with deep boom", 0xFF4A0000, 0xFFD32F2F),
    SimulatorCracker("C008", "Electric Crackers", CrackerCategory.BOMB, "FW006", 2.0f, true, "High-voltage capacitive discharge flash", 0xFF0D47A1, 0xFF40C4FF),
    SimulatorCracker("C019", "Sutli Blast", CrackerCategory.BOMB, "FW_SUTLI_BLAST", 2.5f, true, "Huge twine-wrapped bomb, massive rumble", 0xFF5D4037, 0xFF8D6E63),
    SimulatorCracker("C020", "Thunder Bomb", CrackerCategory.BOMB, "FW_THUNDER_BOMB", 2.0f, true, "Red firecracker packet, rapid flashes", 0xFFBF360C, 0xFFFF9100),
    SimulatorCracker("C021", "Micro Grenade", CrackerCategory.BOMB, "FW_MICRO_GRENADE", 1.5f, true, "Miniature cast iron grenade, fast pop", 0xFF1B5E20, 0xFF8BC34A),

    // ROCKET CRACKERS
    SimulatorCracker("C004", "Sky Rocket", CrackerCategory.ROCKET, "FW004", 2.5f, false, "Soars high and blooms in golden chrysanthemum", 0xFF311B92, 0xFF7B1FA2),
    SimulatorCracker("C009", "Willow Sky", CrackerCategory.ROCKET, "FW009", 2.5f, false, "Drooping willow of rainbow embers", 0xFF1B5E20, 0xFF76FF03),
    SimulatorCracker("C022", "Crimson Comet", CrackerCategory.ROCKET, "FW_ROCKET_RED", 2.5f, false, "Screaming red flight, crimson dahlia", 0xFF880E4F, 0xFFFF1744),
    SimulatorCracker("C023", "Emerald Strobe Rocket", CrackerCategory.ROCKET, "FW_ROCKET_GREEN", 2.5f, false, "Green strobe flight, green peony", 0xFF004D40, 0xFF00E676),
    SimulatorCracker("C024", "10-Shot Rainbow Repeater", CrackerCategory.ROCKET, "FW_ROCKET_RAINBOW", 2.5f, false, "Fires 10 rockets sequentially in a rapid loop", 0xFF4A148C, 0xFFD500F9),

    // GARLAND CRACKERS
    SimulatorCracker("C005", "Garland Crackers", CrackerCategory.GARLAND, "FW_LADI", 0.5f, true, "Rapid-fire string of mini red explosions", 0xFF880E4F, 0xFFE91E63),
    SimulatorCracker("C025", "Silver Rain Ladi", CrackerCategory.GARLAND, "FW_LADI_SILVER", 0.5f, true, "Crackling garland string of silver stars", 0xFF263238, 0xFF90A4AE),
    SimulatorCracker("C026", "Red Thunder Ladi", CrackerCategory.GARLAND, "FW_LADI_RED", 0.5f, true, "Deafening rapid pops, crimson sparks", 0xFFBF360C, 0xFFFF3D00),
    SimulatorCracker("C027", "Golden Spark Ladi", CrackerCategory.GARLAND, "FW_LADI_GOLD", 0.5f, true, "String of bright golden sparks & pops", 0xFFE65100, 0xFFFFB74D),
    SimulatorCracker("C028", "Mega 1000 Ladi", CrackerCategory.GARLAND, "FW_LADI_MEGA", 0.5f, true, "Extra-long garland of continuous fire", 0xFF4A148C, 0xFFFF4081),

    // CANDLE CRACKERS
    SimulatorCracker("C006", "Roman Candle", CrackerCategory.CANDLE, "FW_ROMAN_CANDLE", 1.0f, true, "Successive colored balls from green tube", 0xFF004D40, 0xFF00BFA5),
    SimulatorCracker("C029", "Magic Shots", CrackerCategory.CANDLE, "FW_CANDLE_MAGIC", 1.0f, true, "Successive crackling comet stars", 0xFFB71C1C, 0xFFFF5252),
    SimulatorCracker("C030", "Emerald Pillar", CrackerCategory.CANDLE, "FW_CANDLE_GREEN", 1.0f, true, "Rising green strobe fireball shots", 0xFF006064, 0xFF00E5FF),
    SimulatorCracker("C031", "Rainbow Fountain Candle", CrackerCategory.CANDLE, "FW_CANDLE_RAINBOW", 1.0f, true, "Ejects multi-colored neon sphere shots", 0xFFE65100, 0xFFFFD54F),
    SimulatorCracker("C032", "Super Comet Ejector", CrackerCategory.CANDLE, "FW_CANDLE_COMET", 1.0f, true, "High-pressure golden comet sparks", 0xFF212121, 0xFFFFEA00),

    // SPARKLER CRACKERS
    SimulatorCracker("C007", "Sparkler", CrackerCategory.SPARKLER, "FW001", 0.0f, true, "Handheld shower of golden sparks", 0xFF3E2723, 0xFFFFC107),
    SimulatorCracker("C033", "Green Glow Sparkler", CrackerCategory.SPARKLER, "FW_SPARKLER_GREEN", 0.0f, true, "Vibrant green neon spark rain", 0xFF1B5E20, 0xFF00E676),
    SimulatorCracker("C034", "Crimson Fire Sparkler", CrackerCategory.SPARKLER, "FW_SPARKLER_RED", 0.0f, true, "Vibrant red neon spark rain", 0xFF880E4F, 0xFFFF1744),
    SimulatorCracker("C035", "Silver Crackle Sparkler", CrackerCategory.SPARKLER, "FW_SPARKLER_SILVER", 0.0f, true, "Crackling silver sparks, hot white core", 0xFF263238, 0xFFB0BEC5),
    SimulatorCracker("C036", "Rainbow Neon Sparkler", CrackerCategory.SPARKLER, "FW_SPARKLER_RAINBOW", 0.0f, true, "Layered coating, multi-colored sparks", 0xFF311B92, 0xFF00E5FF),

    // CAKE CRACKERS
    SimulatorCracker("C010", "Multi-Shot Cake", CrackerCategory.CAKE, "FW_MULTI_SHOT_CAKE", 0.8f, true, "Rapid sequence of colourful aerial shots", 0xFF4A148C, 0xFFE040FB),
    SimulatorCracker("C037", "Glittering Willow Cake", CrackerCategory.CAKE, "FW_CAKE_WILLOW", 0.8f, true, "Gold box, cascading gold willow crowns", 0xFF5D4037, 0xFFD7CCC8),
    SimulatorCracker("C038", "Emerald Strobe Cake", CrackerCategory.CAKE, "FW_CAKE_GREEN", 0.8f, true, "Green box, green strobe peony shells", 0xFF004D40, 0xFF00E676),
    SimulatorCracker("C039", "Rainbow Dahlia Cake", CrackerCategory.CAKE, "FW_CAKE_RAINBOW", 0.8f, true, "Blue box, vibrant multi-colored stars", 0xFF0D47A1, 0xFF00E5FF),
    SimulatorCracker("C040", "Brocade Crown Cake", CrackerCategory.CAKE, "FW_CAKE_BROCADE", 0.8f, true, "Black box, massive crackling gold crowns", 0xFF212121, 0xFFFFD54F)
)
