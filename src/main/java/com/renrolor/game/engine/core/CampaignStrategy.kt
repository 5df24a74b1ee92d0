package com.renrolor.game.engine.core

/**
 * Holds the per-mission visual variations and level-specific campaign scaling parameters.
 */
object CampaignStrategy {

    /**
     * Maps a mission id to the visual type of its targets.
     */
    fun getTargetVisualType(missionId: String?): TargetVisualType {
        // Null and unlisted ids fall back to CIRCLE, which is also the look of MS001.
        return when (missionId) {
            "MS001" -> TargetVisualType.CIRCLE
            "MS002" -> TargetVisualType.BALLOON
            "MS003" -> TargetVisualType.SOAP_BUBBLE
            "MS004" -> TargetVisualType.SPORTS_BALL
            "MS005" -> TargetVisualType.COLORFUL_INSECT
            "MS006" -> TargetVisualType.DANGEROUS_BUG
            "MS007" -> TargetVisualType.DRAGON
            "MS008" -> TargetVisualType.ASTEROID
            "MS009" -> TargetVisualType.COMET
            "MS010" -> TargetVisualType.STAR_TARGET
            "MS011" -> TargetVisualType.PLANET
            "MS012" -> TargetVisualType.MOON
            "MS013" -> TargetVisualType.ARTIFICIAL_SATELLITE
            "MS014" -> TargetVisualType.SPACECRAFT
            "MS015" -> TargetVisualType.ROCKET_TARGET
            "MS016" -> TargetVisualType.JET_FIGHTER
            "MS017" -> TargetVisualType.BOMBER
            "MS018" -> TargetVisualType.HELICOPTER
            "MS019" -> TargetVisualType.TRANSPORT_PLANE
            "MS020" -> TargetVisualType.AIRSHIP
            "MS021" -> TargetVisualType.DRONE
            "MS022" -> TargetVisualType.KITE
            "MS023" -> TargetVisualType.BIRD
            "MS024" -> TargetVisualType.UFO
            "MS025" -> TargetVisualType.PAPER_AIRPLANE
            "MS026" -> TargetVisualType.CARTOON_SMILEY
            "MS027" -> TargetVisualType.PARTY_OBJECT
            "MS028" -> TargetVisualType.GLIDER
            "MS029" -> TargetVisualType.METEOR_SHOWER
            "MS030" -> TargetVisualType.FIREWORK_TARGET

            else -> TargetVisualType.CIRCLE
        }
    }

    /**
     * Difficulty curve for Target Kill counts, based on the digits of the mission id
     * (level 10 when there are none):
     *   - Levels 1-5:   10 Kills
     *   - Levels 6-10:  12 Kills
     *   - Levels 11-15: 14 Kills
     *   - Levels 16-20: 16 Kills
     *   - Levels 21-25: 18 Kills
     *   - Levels 26+:   20 Kills
     */
    fun getTargetKillsForMission(missionId: String?): Int {
        // All digits of the id are kept, so "MS012" gives level 12 and 14 kills. A null id, an id
        // without digits, or digits too long for Int fall back to level 10 (12 kills). "MS000"
        // gives level 0, which falls in the first band.
        val levelNumber = missionId?.filter { it.isDigit() }?.toIntOrNull() ?: 10
        // Bands are tested in ascending order, so each branch only sees levels above the previous
        // bound.
        return when {
            levelNumber <= 5 -> 10
            levelNumber <= 10 -> 12
            levelNumber <= 15 -> 14
            levelNumber <= 20 -> 16
            levelNumber <= 25 -> 18
            else -> 20
        }
    }
}
