/*
 * The two answers a conflict's resolve callback can take: keep local or cloud.
 */
package com.renrolor.game.data.cloud

enum class ResolutionChoice {
    USE_LOCAL,
    USE_CLOUD
}
