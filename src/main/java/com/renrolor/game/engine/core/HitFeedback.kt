/*
 * Grades a bloom hit with a feedback label, a colour and a score multiplier; both miss grades
 * carry a multiplier of zero.
 */
package com.renrolor.game.engine.core

enum class HitFeedback(val label: String, val multiplier: Float, val colorHex: String) {
    PERFECT("Perfect!", 2.0f, "#FFD700"),
    EXCELLENT("Excellent!", 1.5f, "#FF4500"),
    GREAT("Great!", 1.2f, "#00FFFF"),
    GOOD("Good!", 1.0f, "#32CD32"),
    NEAR_MISS("Near Miss", 0.0f, "#FFA500"),
    MISS("Miss", 0.0f, "#888888")
}
