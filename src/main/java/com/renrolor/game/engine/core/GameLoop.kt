package com.renrolor.game.engine.core

import kotlin.math.min
import timber.log.Timber

// Runs fixed 60 updates-per-second steps
/**
 * Game loop running on its own thread.
 * Feeds updates in fixed delta intervals, running at most 5 updates per pass
 * to limit catch-up under heavy loads.
 */
class GameLoop(private val onUpdate: (dt: Float) -> Unit) : Runnable {

    companion object {
        /**
         * Every onUpdate call receives exactly this 1/60 s step, whatever the real frame time.
         */
        private const val FIXED_TIMESTEP = 1f / 60f
        private const val MAX_FRAME_SKIP = 5
    }

    @Volatile
    private var running = false
    @Volatile
    private var paused = false

    private var thread: Thread? = null
    private var accumulator = 0f

    /**
     * Spawns and initiates loop. Does nothing if already running.
     */
    fun start() {
        // Prevents a second loop thread. The flag is volatile because run reads it on the loop
        // thread.
        if (running) return
        running = true
        paused = false
        accumulator = 0f
        thread = Thread(this, "RenrolorGameLoopThread").apply {
            priority = Thread.MAX_PRIORITY
            start()
        }
        Timber.d("GameLoop started")
    }

    /**
     * Interrupts the loop thread and waits briefly for it to finish.
     */
    fun stop() {
        if (!running) return
        running = false
        // The interrupt wakes the thread from sleep so it exits promptly. The join waits at most
        // 500 ms, and the reference is dropped even if the thread is still ending.
        thread?.interrupt()
        try {
            thread?.join(500)
        } catch (e: InterruptedException) {
            // Restores the caller's interrupt flag instead of swallowing it.
            Thread.currentThread().interrupt()
        }
        thread = null
        Timber.d("GameLoop stopped")
    }

    /**
     * Pauses or resumes frame updates.
     */
    fun pause() {
        paused = true
        Timber.d("GameLoop paused")
    }

    fun resume() {
        paused = false
        Timber.d("GameLoop resumed")
    }

    override fun run() {
        var lastTime = System.nanoTime()

        while (running) {
            if (paused) {
                try {
                    Thread.sleep(20)
                } catch (e: InterruptedException) {
                    break
                }
                // Resetting the clock keeps time spent paused from counting as elapsed on resume.
                lastTime = System.nanoTime()
                continue
            }

            val currentTime = System.nanoTime()
            // Clamp elapsed delta time to avoid huge jumps after stalls
            val rawElapsedTime = (currentTime - lastTime) / 1_000_000_000f
            // 1/12 s equals five steps, so one stall can feed at most about five updates.
            val elapsed = min(rawElapsedTime, 1f / 12f) // Max 83ms jump threshold
            lastTime = currentTime

            accumulator += elapsed

            var iterations = 0
            // Leftover time below one step carries over into the next pass.
            while (accumulator >= FIXED_TIMESTEP) {
                onUpdate(FIXED_TIMESTEP)
                accumulator -= FIXED_TIMESTEP
                iterations++

                // Limit catch-up updates per pass
                if (iterations >= MAX_FRAME_SKIP) {
                    // Discarding the backlog lets the simulation fall behind wall time instead of
                    // piling up updates.
                    accumulator = 0f // Drop the remaining backlog
                    break
                }
            }

            // Short sleep to yield the CPU
            try {
                // Without this sleep the thread would spin. The 2 ms nap also sets how often the
                // clock is polled.
                Thread.sleep(2)
            } catch (e: InterruptedException) {
                break
            }
        }
    }
}
