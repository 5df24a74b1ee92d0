/*
 * Only x is var, so a cloud moves horizontally in place.
 */
package com.renrolor.game.ui.screens

data class ParallaxCloud(var x: Float, val y: Float, val size: Float, val speed: Float)
