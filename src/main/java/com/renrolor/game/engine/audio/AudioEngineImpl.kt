/*
 * Synthesizes every game sound effect and music loop as 16-bit mono PCM WAV files in the app
 * cache, then plays effects through one shared SoundPool and music through MediaPlayer.
 * Construction builds the SoundPool and starts one IO coroutine. That coroutine deletes the cached
 * files, renders the names in CORE_SFX_NAMES through generateSfxSamples and writeWavFile, loads
 * each into SoundPool and records its id in soundMap, then writes the menu, festival and 30
 * campaign themes with generateMusicTheme. Effect playback looks names up in soundMap, so a sound
 * requested before its entry exists plays nothing, and startMusic likewise needs its theme file on
 * disk. Enable flags and volumes persist in SharedPreferences, and music changes pass through a
 * one-second crossfade around activeMusicPlayer.
 */
package com.renrolor.game.engine.audio

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.SoundPool
import com.renrolor.game.domain.engine.IAudioEngine
import com.renrolor.game.engine.core.GameplayScene
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileOutputStream
import java.util.Random
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Bound as a single instance, so one SoundPool, one soundMap and one music player slot serve the
 * whole app; the GameplayScene comes through a Provider and is only resolved inside playback
 * coroutines, each time a sound plays.
 */
@Singleton
class AudioEngineImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val gameplaySceneProvider: Provider<GameplayScene>
) : IAudioEngine {

    /**
     * Child coroutines run on Main unless they pass another dispatcher; the SupervisorJob keeps
     * one failed launch, such as a crashed generation or playback coroutine, from cancelling the
     * others or the scope.
     */
    private val audioScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * Shared by every synthesizer and by the pitch variation in playSound and playSound3D, so the
     * noise baked into generated files differs between runs of the app.
     */
    private val random = Random()
    
    // SoundPool for fast SFX playback
    private val soundPool: SoundPool
    /**
     * Maps a sound name to the id SoundPool.load returned; written only by the generation
     * coroutine and read by the play methods, which treat a missing name as silence.
     */
    private val soundMap = ConcurrentHashMap<String, Int>() // Thread-safe concurrent mapping
    
    // MediaPlayer instances for music & ambient
    private var activeMusicPlayer: MediaPlayer? = null
    private var activeAmbientPlayer: MediaPlayer? = null
    
    // Persistent settings
    private val prefs = context.getSharedPreferences("renrolor_audio_prefs", Context.MODE_PRIVATE)
    /**
     * Property initializers run in declaration order, so prefs must stay above these properties
     * that read it; a missing key yields the default true or 1.0f.
     */
    override var isSoundEnabled = prefs.getBoolean("sound_enabled", true)
        set(enabled) {
            // The field is set before the preference is saved, so play calls made right after
            // already see the new value; apply() writes the preference asynchronously.
            field = enabled
            prefs.edit().putBoolean("sound_enabled", enabled).apply()
            if (!enabled) stopAmbient()
        }
    override var isMusicEnabled = prefs.getBoolean("music_enabled", true)
        set(enabled) {
            field = enabled
            prefs.edit().putBoolean("music_enabled", enabled).apply()
            // Turning music off stops and releases the current track; turning it back on starts
            // nothing until startMusic is called again.
            if (!enabled) stopMusic()
        }
    override var soundVolume = prefs.getFloat("sound_volume", 1.0f)
        /**
         * Only setVolumes writes these in this class, and it clamps to 0..1 before storing and
         * persisting.
         */
        private set
    override var musicVolume = prefs.getFloat("music_volume", 1.0f)
        private set

    /**
     * Runs after the property initializers above, so prefs and the flags are ready; the generation
     * call must stay after soundPool is assigned because its coroutine loads files into it.
     */
    init {
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
            
        // Caps how many effects sound at once; when a play request exceeds it, SoundPool stops an
        // existing stream by priority, and every play call here passes priority 1.
        val maxStreams = 16
        soundPool = SoundPool.Builder()
            .setMaxStreams(maxStreams)    // Allows up to 16 simultaneous sound channels!
            .setAudioAttributes(audioAttributes)
            .build()
            
        // Synthesize and load audio files dynamically in background
        generateAndLoadAudioResources()
    }

    /**
     * Does all synthesis off the main thread in one IO coroutine, in a fixed order: delete cached
     * WAVs, build and load every effect, then write the music files. Effects therefore become
     * playable one by one as their ids land in soundMap, and a theme can only be started once its
     * file is written. Any exception ends the rest of the sequence and is only logged.
     */
    private fun generateAndLoadAudioResources() {
        audioScope.launch(Dispatchers.IO) {
            try {
                // Cleanup any old cached files to force clear stale audio from storage
                CORE_SFX_NAMES.forEach { sfxName ->
                    val sfxFile = File(context.cacheDir, "$sfxName.wav")
                    // Deleting first means every effect below is synthesized and loaded again on
                    // each construction rather than reused from an earlier run.
                    if (sfxFile.exists()) sfxFile.delete()
                }
                
                // This list must name the same files the theme steps below write, three fixed
                // themes plus mus_campaign_MS001 to MS030, because generation skips any theme file
                // that already exists and a stale one would survive.
                val allMusicThemes = listOf("mus_menu_theme", "mus_varanasi_flute", "mus_diwali_festive") +
                                   (1..30).map { "mus_campaign_MS" + it.toString().padStart(3, '0') }
                allMusicThemes.forEach { musName ->
                    val musFile = File(context.cacheDir, "$musName.wav")
                    if (musFile.exists()) musFile.delete()
                }

                // 1. Synthesize and load SoundPool SFX
                for (sfxName in CORE_SFX_NAMES) {
                    val soundFile = File(context.cacheDir, "$sfxName.wav")
                    
                    if (!soundFile.exists()) {
                        // Effects are written at 44100 Hz, the rate every generator uses for its
                        // sample timing, so the header rate matches and playback speed and pitch
                        // come out as synthesized.
                        val samples = generateSfxSamples(sfxName)
                        writeWavFile(soundFile, 44100, samples)
                        Timber.d("Synthesized SFX file: ${soundFile.absolutePath}")
                    }
                    // SoundPool.load returns an id at once and decodes asynchronously; the id is
                    // stored only after the file is written, so a name appears in soundMap only
                    // once its WAV exists.
                    val soundId = soundPool.load(soundFile.absolutePath, 1)
                    soundMap[sfxName] = soundId
                }
                
                // 2. Synthesize standard default music themes
                // Menu theme (Chords: 130.81, 196.0, 261.63, 329.63)
                generateMusicTheme(
                    "mus_menu_theme", 
                    listOf(
                        listOf(130.81f, 196.0f, 261.63f, 329.63f), // C Major
                        listOf(130.81f, 196.0f, 261.63f, 349.23f)  // C Major Variant
                    )
                )
                
                // Varanasi flute loop (C, F, G, C triads)
                generateMusicTheme(
                    "mus_varanasi_flute", 
                    listOf(
                        listOf(261.63f, 329.63f, 392.00f),
                        listOf(349.23f, 440.00f, 523.25f),
                        listOf(392.00f, 493.88f, 587.33f),
                        listOf(261.63f, 329.63f, 392.00f)
                    )
                )
                
                // Diwali festive (Upbeat chords: D Major, G Major, A Major)
                generateMusicTheme(
                    "mus_diwali_festive", 
                    listOf(
                        listOf(293.66f, 369.99f, 440.00f), // D Major
                        listOf(392.00f, 493.88f, 587.33f), // G Major
                        listOf(440.00f, 554.37f, 659.25f), // A Major
                        listOf(293.66f, 369.99f, 440.00f)  // D Major
                    )
                )

                // 3. Generate 30 regional music themes for Campaign Missions
                for (i in 1..30) {
                    // Mission i becomes a zero-padded id, so i = 7 gives MS007 and the file
                    // mus_campaign_MS007.wav that startMusic looks for.
                    val missionId = "MS" + i.toString().padStart(3, '0')
                    val themeName = "mus_campaign_$missionId"
                    val themeFile = File(context.cacheDir, "$themeName.wav")
                    
                    if (!themeFile.exists()) {
                        // Base note based on region index (0..4), six missions per region
                        val missionIndex = i - 1
                        // Six missions per region: i = 1 to 6 give region 0, i = 7 to 12 region 1,
                        // up to i = 25 to 30 in region 4; generateMusicTheme recomputes the same
                        // index from the file name to pick its synthesis style.
                        val regionIndex = missionIndex / 6
                        
                        // Region-specific base frequencies
                        val baseNote = when (regionIndex) {
                            0 -> 220f + (i * 8f)
                            1 -> 80f + (i * 5f)
                            2 -> 147f + (i * 6f)
                            3 -> 110f + (i * 9f)
                            else -> 65.4f + (i * 3f)
                        }
                        
                        // Every third mission and all missions past 15 use a minor chord
                        val isMinor = (i % 3 == 0) || (i > 15)
                        // The minor flag is true for i = 3, 6, 9, 12, 15 and every i from 16 to
                        // 30; only the third changes, the fifth ratio stays fixed.
                        val tone3 = if (isMinor) 1.1892f else 1.2599f // Minor thirds vs Major Thirds
                        val tone5 = 1.4983f // Standard perfect fifth
                        
                        // The three triads share the same interval ratios and differ only in root:
                        // for i = 7 (major, base 115) chord1 is about 115, 144.9 and 172.3 Hz,
                        // chord2's root is 115 × 1.334 ≈ 153.4 Hz and chord3's is about 172.3 Hz.
                        val chord1 = listOf(baseNote, baseNote * tone3, baseNote * tone5)
                        val chord2 = listOf(baseNote * 1.334f, baseNote * 1.334f * tone3, baseNote * 1.334f * tone5)
                        val chord3 = listOf(baseNote * 1.498f, baseNote * 1.498f * tone3, baseNote * 1.498f * tone5)
                        
                        // Even missions swap the middle two chords, so i = 8 plays 1-3-2-1 and i =
                        // 7 plays 1-2-3-1; both end on chord1, so the loop seam joins chord1 to
                        // chord1.
                        val regionProgression = if (i % 2 == 0) {
                            listOf(chord1, chord3, chord2, chord1)
                        } else {
                            listOf(chord1, chord2, chord3, chord1)
                        }
                        
                        // Four chords at two seconds each make every campaign theme 8 seconds
                        // long.
                        generateMusicTheme(themeName, regionProgression)
                    }
                }
                
                Timber.d("All dynamic audio synthesis tasks finished.")
            } catch (e: Exception) {
                // A failure here leaves the later effects and themes ungenerated, while those
                // already loaded stay playable.
                Timber.e(e, "Error synthesizing audio resources.")
            }
        }
    }

    // Synthesize highly realistic PCM SFX shorts for Android SoundPool
    private fun generateSfxSamples(name: String): ShortArray {
        // Dispatch is by prefix, and every base id in ROCKET_IDS and SIMULATOR_IDS starts with FW,
        // so all launch, flight and blast names reach the three model functions with the bare id;
        // sfx_blast_FW_LADI becomes FW_LADI.
        if (name.startsWith("sfx_launch_FW")) {
            // Extract ID from sfx_launch_[ID]
            val id = name.removePrefix("sfx_launch_")
            return generateLaunchSample(id)
        }
        if (name.startsWith("sfx_flight_FW")) {
            val id = name.removePrefix("sfx_flight_")
            return generateFlightSample(id)
        }
        if (name.startsWith("sfx_blast_FW")) {
            val id = name.removePrefix("sfx_blast_")
            return generateBlastSample(id)
        }
        if (name == "sfx_burst_large_01") {
            // The launcher's detonation takes the longest blast model, the sutli's.
            return generateBlastSample("FW_SUTLI_BLAST")
        }

        if (name.startsWith("sfx_engine_")) {
            // substringAfterLast keeps only the text after the final underscore, so
            // sfx_engine_FIGHTER yields FIGHTER.
            val type = name.substringAfterLast("_")
            return generateAircraftEngineSample(type)
        }
        
        // Global custom audio elements; unknown names yield an empty buffer
        val sampleRate = 44100
        // A zero duration makes numSamples 0, so an unrecognised name produces an empty array and
        // writeWavFile writes only the 44-byte header.
        val duration = when (name) {
            "sfx_sparkle_01" -> 1.0f
            "sfx_crackle_01" -> 0.8f
            "sfx_crowd_ooh" -> 1.2f
            "sfx_crowd_aah" -> 1.6f
            else -> 0.0f
        }
        // The float product is truncated: 1.2 s gives 52920 samples for sfx_crowd_ooh and 0.8 s
        // gives 35280 for the crackle.
        val numSamples = (duration * sampleRate).toInt()
        val buffer = ShortArray(numSamples)
        
        when (name) {
            "sfx_sparkle_01" -> {
                // High frequency noise + FM sine twinkling
                for (i in 0 until numSamples) {
                    val t = i.toFloat() / sampleRate
                    val noise = (random.nextFloat() * 2f - 1f) * 0.35f
                    // An 8000 Hz carrier whose phase is swung by a 120 Hz sine with a depth of 15
                    // radians, which spreads the tone into a shimmering band instead of a steady
                    // whistle.
                    val twinkle = Math.sin(2.0 * Math.PI * 8000.0 * t + Math.sin(2.0 * Math.PI * 120.0 * t) * 15.0) * 0.12
                    var spark = 0.0f
                    // About 0.8% of samples get an extra random spike, roughly 350 per second at
                    // 44100 Hz.
                    if (random.nextFloat() < 0.008f) spark = (random.nextFloat() * 2f - 1f) * 0.6f
                    // Linear fade from 1 at t = 0 to 0 at the end of the one-second buffer; at t =
                    // 0.5 the sum is scaled by 0.5.
                    val env = (1f - t / duration)
                    // The 18000 gain can push the sum past 16-bit range, so the value is clamped
                    // before the Short conversion, which would otherwise wrap around.
                    buffer[i] = ((noise + twinkle + spark) * 18000.0 * env).coerceIn(-32768.0, 32767.0).toInt().toShort()
                }
            }
            "sfx_crackle_01" -> {
                // Crisp, sharp random popping clicks
                for (i in 0 until numSamples) {
                    val t = i.toFloat() / sampleRate
                    var click = 0.0f
                    // The spacing between regular pops widens with time, 350 samples at t = 0, 550
                    // at t = 0.4 and 750 at t = 0.8, so the crackle thins out.
                    val popInterval = (350 + 500 * t).toInt()
                    // A click is set only on the sample that passes this test, a multiple of
                    // popInterval or, with 65% odds, a multiple of 900, so each pop is a
                    // single-sample spike.
                    if (i % popInterval == 0 || (i % 900 == 0 && random.nextFloat() < 0.65f)) {
                        click = (random.nextFloat() * 2f - 1f) * (0.6f + 0.4f * random.nextFloat())
                    }
                    // The factor depends on the distance from the last multiple of popInterval: 1
                    // at the multiple and exp(-1) ≈ 0.37 forty samples later; it scales only the
                    // click, which is zero between triggers.
                    val spikeEnv = Math.exp((i % popInterval) * -0.025).toFloat()
                    // The low sizzle decays with exp(-4t), dropping to about 4% of its start level
                    // by t = 0.8.
                    val smallSizzle = (random.nextFloat() * 2f - 1f) * 0.15f * Math.exp(t * -4.0)
                    // Linear envelope that reaches 0 at the 0.8 s end of the buffer.
                    val env = (0.8f - t) / 0.8f
                    buffer[i] = (((click * spikeEnv) + smallSizzle) * 26000.0 * env).toInt().toShort()
                }
            }
            "sfx_crowd_ooh", "sfx_crowd_aah" -> {
                // Crowd murmur: noise smoothed by a one-pole low-pass, darker for the ooh, swelling
                // in and out over a half-sine.
                val smoothing = if (name == "sfx_crowd_ooh") 0.05 else 0.12
                // Filter state carries over between samples; each step moves it a fraction of the
                // way toward new noise, so the smaller smoothing of 0.05 for the ooh passes less
                // high-frequency content.
                var murmur = 0.0
                for (i in 0 until numSamples) {
                    val t = i.toFloat() / sampleRate
                    murmur += ((random.nextFloat() * 2f - 1f) - murmur) * smoothing
                    // Half-sine swell that is 0 at start and end and peaks at mid-duration, 0.6 s
                    // for the ooh and 0.8 s for the aah.
                    val env = Math.sin(Math.PI * t / duration)
                    // Low-pass filtered noise is far quieter than the raw noise, hence the 60000
                    // gain; the clamp catches the peaks it still produces.
                    buffer[i] = (murmur * 60000.0 * env).coerceIn(-32768.0, 32767.0).toInt().toShort()
                }
            }
        }
        return buffer
    }

    // Differentiates firework launches: thump vs whoosh
    private fun generateLaunchSample(id: String): ShortArray {
        // Every launch lasts 0.6 s, 26460 samples; the id picks one of five models, and only the
        // chakri branch advances phase.
        val sampleRate = 44100
        val duration = 0.6f
        val numSamples = (duration * sampleRate).toInt()
        val buffer = ShortArray(numSamples)
        // Phase is accumulated per sample so the chakri's rising frequency stays continuous;
        // sin(2π·f·t) with a changing f would sweep faster than f itself.
        var phase = 0.0
        for (i in 0 until numSamples) {
            val t = i.toFloat() / sampleRate
            // Each generator matches ids on its own, so FW003 takes the grenade thump here but the
            // thunderclap model in generateBlastSample.
            val sampleVal = when (id) {
                "FW_MICRO_GRENADE", "FW_THUNDER_BOMB", "FW003", "FW006", "FW014", "FW_SUTLI_BLAST" -> {
                    // Super hard-hitting grenade toss & sub-bass thump
                    (random.nextFloat() * 2.0f - 1.0f) * 0.8f * Math.exp(t * -20.0)
                }
                "FW_ROCKET_RED", "FW_ROCKET_GREEN", "FW_ROCKET_RAINBOW", "FW004", "FW009" -> {
                    // Rocket whistle & loud launch lift
                    val thump = Math.sin(2.0 * Math.PI * 55.0 * t) * Math.exp(t * -12.0)
                    val burst = (random.nextFloat() * 2.0f - 1.0f) * 0.7f * Math.exp(t * -3.5)
                    // whistleFreq goes from 120 Hz at t = 0 to 600 Hz at the 0.6 s end.
                    val whistleFreq = 120.0f + 800.0f * t
                    val whistle = Math.sin(2.0 * Math.PI * whistleFreq * t) * 0.2f * Math.exp(t * -4.0)
                    // The weighted layers peak near 0.8 together, about 20000 after the 25000
                    // gain, so this model stays inside 16-bit range.
                    0.5 * thump + 0.4 * burst + 0.1 * whistle
                }
                "FW_DIWALI_CHAKRI", "FW_DIWALI_CHAKRI_RED", "FW_DIWALI_CHAKRI_GREEN", "FW_DIWALI_CHAKRI_SILVER", "FW_DIWALI_CHAKRI_RAINBOW" -> {
                    // Mechanical spinning frictions and sparklers
                    val fltFreq = 80.0f + 450.0f * t
                    phase += 2.0 * Math.PI * fltFreq / sampleRate
                    val mech = Math.sin(phase) * 0.4 * Math.exp(t * -2.0)
                    val spark = (random.nextFloat() * 2.0f - 1.0f) * 0.3 * Math.exp(t * -1.5)
                    mech + spark
                }
                "FW_DIWALI_ANAAR", "FW_DIWALI_ANAAR_RED", "FW_DIWALI_ANAAR_GREEN", "FW_DIWALI_ANAAR_SILVER", "FW_DIWALI_ANAAR_RAINBOW" -> {
                    // Earthy fountain rumble with hiss
                    val rumble = Math.sin(2.0 * Math.PI * 45.0 * t) * 0.3
                    val hiss = (random.nextFloat() * 2.0f - 1.0f) * 0.6f * Math.exp(t * -2.0)
                    0.4 * rumble + 0.6 * hiss
                }
                else -> {
                    // Standard pop thwack
                    val freq = 100.0f + (id.hashCode() % 80) - 60.0f * t
                    val oscillator = Math.sin(2.0 * Math.PI * freq * t)
                    val burst = (random.nextFloat() * 2.0f - 1.0f) * 0.4f
                    (0.4 * oscillator + 0.6 * burst) * Math.exp(t * -5.0)
                }
            }
            // Shared output stage: scale to 16-bit and clamp before converting, since toShort on
            // an out-of-range Int wraps instead of saturating.
            buffer[i] = (sampleVal * 25000.0).coerceIn(-32768.0, 32767.0).toInt().toShort()
        }
        return buffer
    }

    // Distinct flight sound models of different firework shapes
    private fun generateFlightSample(id: String): ShortArray {
        val sampleRate = 44100
        val duration = 1.6f
        // A 1.6 s buffer of 70560 samples, shaped below by a half-sine that starts and ends at
        // zero, so the stream that playFlightSound loops has no jump at the seam.
        val numSamples = (duration * sampleRate).toInt()
        val buffer = ShortArray(numSamples)
        var phase = 0.0
        for (i in 0 until numSamples) {
            val t = i.toFloat() / sampleRate
            val sampleVal = when (id) {
                "FW_ROCKET_RED", "FW_ROCKET_GREEN", "FW_ROCKET_RAINBOW", "FW004", "FW009" -> {
                    // Piercing rocket jet turbine sound
                    val whFreq = 800.0f + 350.0f * t
                    phase += 2.0 * Math.PI * whFreq / sampleRate
                    val whistle = Math.sin(phase) * 0.4
                    val turbine = (random.nextFloat() * 2.0f - 1.0f) * 0.45
                    val buzz = Math.sin(2.0 * Math.PI * 90.0 * t) * 0.25
                    0.5 * whistle + 0.5 * (turbine + buzz)
                }
                "FW_DIWALI_CHAKRI", "FW_DIWALI_CHAKRI_RED", "FW_DIWALI_CHAKRI_GREEN", "FW_DIWALI_CHAKRI_SILVER", "FW_DIWALI_CHAKRI_RAINBOW" -> {
                    // Mechanical wheeling friction sound
                    val spinFreq = 300.0f + 60.0f * Math.sin(2.0 * Math.PI * 18.0 * t).toFloat()
                    phase += 2.0 * Math.PI * spinFreq / sampleRate
                    val clatter = Math.sin(phase) * 0.45
                    val distort = (random.nextFloat() * 2.0f - 1.0f) * 0.2
                    0.7 * clatter + 0.3 * distort
                }
                "FW_DIWALI_ANAAR", "FW_DIWALI_ANAAR_RED", "FW_DIWALI_ANAAR_GREEN", "FW_DIWALI_ANAAR_SILVER", "FW_DIWALI_ANAAR_RAINBOW" -> {
                    // Hot burning static sound with periodic nozzles
                    val static = (random.nextFloat() * 2.0f - 1.0f) * 0.5
                    val crust = Math.sin(2.0 * Math.PI * 70.0 * t) * 0.2
                    // A random burst on about 4% of samples gives the irregular sputter.
                    val pulse = if (random.nextFloat() < 0.04f) (random.nextFloat() * 2.0f - 1.0f) * 0.3 else 0.0
                    0.55 * static + 0.3 * crust + 0.15 * pulse
                }
                else -> {
                    val noise = (random.nextFloat() * 2.0f - 1.0f) * 0.3f
                    val base = Math.sin(2.0 * Math.PI * 50.0 * t) * 0.15
                    noise + base
                }
            }
            // env is 1 at t = 0.8 s; at t = 0.4 s it is sin(π/4) ≈ 0.71.
            val env = Math.sin(t * Math.PI / duration)
            buffer[i] = (18000.0 * sampleVal * env).coerceIn(-32768.0, 32767.0).toInt().toShort()
        }
        return buffer
    }

    // Explosion model specific screaming bursts and sub booms
    private fun generateBlastSample(id: String): ShortArray {
        val sampleRate = 44100
        // Duration is chosen by id apart from the waveform branch: FW003, FW006 and FW014 use the
        // thunderclap layers with the 1.2 s grenade length, and FW_CAKE_BROCADE gets 2.2 s with
        // the crackle model.
        val duration = when (id) {
            "FW_MICRO_GRENADE", "FW003", "FW006", "FW014" -> 1.2f
            "FW_THUNDER_BOMB", "FW_CAKE_BROCADE", "FW_SUTLI_BLAST" -> 2.2f
            else -> 1.5f
        }
        val numSamples = (duration * sampleRate).toInt()
        val buffer = ShortArray(numSamples)
        for (i in 0 until numSamples) {
            val t = i.toFloat() / sampleRate
            val sampleVal = when (id) {
                "FW_MICRO_GRENADE" -> {
                    // Short sub thump, sharp pop and metallic ping
                    val subBass = Math.sin(2.0 * Math.PI * 60.0 * t) * Math.exp(t * -4.5)
                    val pop = (random.nextFloat() * 2.0f - 1.0f) * 0.85 * Math.exp(t * -22.0)
                    val ping = Math.sin(2.0 * Math.PI * 1500.0 * t) * 0.12 * Math.exp(t * -6.0)
                    0.4 * subBass + 0.5 * pop + 0.1 * ping
                }
                "FW_THUNDER_BOMB", "FW003", "FW006", "FW014" -> {
                    // Dynamic thunderclap layers
                    val subBass = Math.sin(2.0 * Math.PI * 52.0 * t) * Math.exp(t * -3.5)
                    val highClap = (random.nextFloat() * 2.0f - 1.0f) * 0.9 * Math.exp(t * -18.0)
                    val deepDrop = (random.nextFloat() * 2.0f - 1.0f) * 0.25 * Math.exp(t * -6.0)
                    subBass * 0.45 + 0.45 * highClap + 0.1 * deepDrop
                }
                "FW_SUTLI_BLAST" -> {
                    // The sutli boom has the slowest decay, exp(-2.2t), so its 42 Hz component is
                    // still just under 1% at the 2.2 s end.
                    val boom = Math.sin(2.0 * Math.PI * 42.0 * t) * Math.exp(t * -2.2)
                    val loudCrackle = (random.nextFloat() * 2.0f - 1.0f) * 0.95 * Math.exp(t * -12.0)
                    val wideJitter = (random.nextFloat() * 2.0f - 1.0f) * 0.35 * Math.exp(t * -4.5)
                    0.5 * boom + 0.4 * loudCrackle + 0.1 * wideJitter
                }
                "FW_ROCKET_RED", "FW_ROCKET_GREEN", "FW_ROCKET_RAINBOW", "FW004", "FW009", "FW_MULTI_SHOT_CAKE", "FW_CAKE_BROCADE", "FW_CAKE_WILLOW", "FW_CAKE_GREEN", "FW_CAKE_RAINBOW" -> {
                    // Bright shattering crackle sparkle
                    val concussion = Math.sin(2.0 * Math.PI * 50.0 * t) * Math.exp(t * -2.2)
                    val widePop = (random.nextFloat() * 2.0f - 1.0f) * 0.8 * Math.exp(t * -8.0)
                    // Spark crackling pop spikes
                    var crackleVal = 0.0
                    // Crackle pops only between 0.08 s and 0.8 s, checked every 280 samples with
                    // 75% odds, about 118 pops per second, each a single sample.
                    if (t > 0.08f && t < 0.8f) {
                        val popInterval = 280
                        if (i % popInterval == 0 && random.nextFloat() < 0.75f) {
                            crackleVal = (random.nextFloat() * 2.0f - 1.0f) * 0.35 * Math.exp(t * -1.8)
                        }
                    }
                    0.45 * concussion + 0.4 * widePop + 0.15 * crackleVal
                }
                else -> {
                    val gush = Math.sin(2.0 * Math.PI * 55.0 * t) * Math.exp(t * -4.0)
                    val noise = (random.nextFloat() * 2.0f - 1.0f) * 0.7 * Math.exp(t * -6.0)
                    0.5 * gush + 0.5 * noise
                }
            }
            // 29000 is the loudest gain of the generators; the clamp limits peaks once the layers
            // add up past about 1.13.
            buffer[i] = (29000.0 * sampleVal).coerceIn(-32768.0, 32767.0).toInt().toShort()
        }
        return buffer
    }

    // Songs generation
    private fun generateMusicTheme(name: String, chordsList: List<List<Float>>) {
        val musicFile = File(context.cacheDir, "$name.wav")
        // Returns early when the file already exists, so each theme file is written at most once;
        // the deletion at the start of generation is what forces fresh files.
        if (musicFile.exists()) return
        
        // This rate feeds both the header and the per-sample time t, so pitch and duration match
        // what the header declares.
        val sampleRate = 22050 // 22kHz for good resolution
        val chordDuration = 2.0f // 2.0 seconds per chord for long sustain
        val numChords = chordsList.size
        val totalDuration = numChords * chordDuration
        // For four chords: 8.0 s × 22050 = 176400 samples, or 352800 data bytes; the two-chord
        // menu theme gives half that.
        val numSamples = (totalDuration * sampleRate).toInt()
        
        FileOutputStream(musicFile).use { fos ->
            val dataLength = numSamples * 2
            // The header uses writeWavFile's 44-byte mono 16-bit PCM layout but is written before
            // the samples, so dataLength must equal what the loop emits: numChords × 44100 samples
            // × 2 bytes, which it does.
            val riffChunkSize = 36 + dataLength.toLong()
            val header = ByteArray(44)
            header[0] = 'R'.toByte(); header[1] = 'I'.toByte(); header[2] = 'F'.toByte(); header[3] = 'F'.toByte()
            header[4] = (riffChunkSize and 0xFF).toByte()
            header[5] = ((riffChunkSize shr 8) and 0xFF).toByte()
            header[6] = ((riffChunkSize shr 16) and 0xFF).toByte()
            header[7] = ((riffChunkSize shr 24) and 0xFF).toByte()
            header[8] = 'W'.toByte(); header[9] = 'A'.toByte(); header[10] = 'V'.toByte(); header[11] = 'E'.toByte()
            header[12] = 'f'.toByte(); header[13] = 'm'.toByte(); header[14] = 't'.toByte(); header[15] = ' '.toByte()
            header[16] = 16; header[17] = 0; header[18] = 0; header[19] = 0
            header[20] = 1; header[21] = 0; header[22] = 1; header[23] = 0
            header[24] = (sampleRate and 0xFF).toByte()
            header[25] = ((sampleRate shr 8) and 0xFF).toByte()
            header[26] = ((sampleRate shr 16) and 0xFF).toByte()
            header[27] = ((sampleRate shr 24) and 0xFF).toByte()
            // For 22050 Hz mono 16-bit audio the byte rate is 44100 bytes per second.
            val byteRate = sampleRate * 2
            header[28] = (byteRate and 0xFF).toByte()
            header[29] = ((byteRate shr 8) and 0xFF).toByte()
            header[30] = ((byteRate shr 16) and 0xFF).toByte()
            header[31] = ((byteRate shr 24) and 0xFF).toByte()
            header[32] = 2; header[33] = 0; header[34] = 16; header[35] = 0
            header[36] = 'd'.toByte(); header[37] = 'a'.toByte(); header[38] = 't'.toByte(); header[39] = 'a'.toByte()
            header[40] = (dataLength and 0xFF).toByte()
            header[41] = ((dataLength shr 8) and 0xFF).toByte()
            header[42] = ((dataLength shr 16) and 0xFF).toByte()
            header[43] = ((dataLength shr 24) and 0xFF).toByte()
            fos.write(header, 0, 44)
        
            // Samples stream out through a 2048-byte buffer, 1024 samples per write, instead of
            // holding the whole theme in memory.
            val byteBuffer = ByteArray(2048)
            var bufferPos = 0
        
            // Detect mission index from name to calculate dynamic style
            val missionIndexStr = name.substringAfter("_MS", "")
            // Campaign names yield the digits after _MS, so mus_campaign_MS007 gives 7 and region
            // 1; other names have no _MS, substringAfter returns the empty fallback, toIntOrNull
            // gives null, and regionIndex becomes -1.
            val missionIndex = missionIndexStr.toIntOrNull() ?: 0
            val regionIndex = if (missionIndex > 0) ((missionIndex - 1) / 6) else -1
        
            for (c in 0 until numChords) {
                val freqsInChord = chordsList[c]
                // 44100 samples per chord; t restarts at 0 for every chord, so each chord gets its
                // own envelope and phase start.
                val chordSamples = (sampleRate * chordDuration).toInt()
            
                for (i in 0 until chordSamples) {
                    val t = i.toFloat() / sampleRate
                    var sampleVal = 0.0
                
                    when (regionIndex) {
                        0 -> {
                            // Style 0: triangle-wave arpeggio, one chord note per quarter second
                            var pluckIndex = (i / (sampleRate * 0.25f).toInt()) % freqsInChord.size
                            var noteFreq = freqsInChord[pluckIndex]
                            val phaseAcc = 2.0 * Math.PI * noteFreq * t
                            // Triangle wave from the normalized phase
                            val fluteVal = (phaseAcc % (2.0 * Math.PI)) / (2.0 * Math.PI)
                            sampleVal = if (fluteVal < 0.5) 4.0 * fluteVal - 1.0 else 3.0 - 4.0 * fluteVal
                        }
                        1 -> {
                            // Style 1: sawtooth and sine blend with 3 Hz tremolo
                            var brassFactor = 0.8 + 0.2 * Math.sin(2.0 * Math.PI * 3.0 * t)
                            var oscSum = 0.0
                            for (f in freqsInChord) {
                                val ph = 2.0 * Math.PI * f * t
                                // Sawtooth from the same normalized phase, rescaled from 0..1 to
                                // -1..1.
                                val sawtooth = (ph % (2.0 * Math.PI)) / (2.0 * Math.PI) * 2.0 - 1.0
                                val sine = Math.sin(ph)
                                oscSum += 0.4 * sawtooth + 0.6 * sine
                            }
                            // Dividing by the note count keeps the chord sum within ±1 before the
                            // tremolo.
                            sampleVal = (oscSum / freqsInChord.size) * brassFactor
                        }
                        2 -> {
                            // Style 2: square-wave pluck arpeggio, one chord note per 0.2 seconds
                            var pluckIndex = (i / (sampleRate * 0.20f).toInt()) % freqsInChord.size
                            var freq = freqsInChord[pluckIndex]
                            val phaseAcc = 2.0 * Math.PI * freq * t
                            val cyclePos = (phaseAcc % (2.0 * Math.PI)) / (2.0 * Math.PI)
                            sampleVal = if (cyclePos < 0.4) 0.8 else -0.8
                        }
                        3 -> {
                            // Style 3: FM synth resonance
                            var resAcc = 0.0
                            for (f in freqsInChord) {
                                val modFreq = 1.5 * f
                                // Each note's phase is modulated by a sine at 1.5 times its
                                // frequency with a depth of 2 radians, which adds inharmonic
                                // sidebands.
                                val m = Math.sin(2.0 * Math.PI * f * t + Math.sin(2.0 * Math.PI * modFreq * t) * 2.0)
                                resAcc += m
                            }
                            sampleVal = resAcc / freqsInChord.size
                        }
                        4 -> {
                            // Style 4: sawtooth chord with 4 Hz volume sweep
                            val windVariation = 0.5 + 0.5 * Math.sin(2.0 * Math.PI * 4.0 * t)
                            var oscSum = 0.0
                            for (f in freqsInChord) {
                                val sawtooth = ((2.0 * Math.PI * f * t) % (2.0 * Math.PI)) / (2.0 * Math.PI) * 2.0 - 1.0
                                oscSum += sawtooth
                            }
                            sampleVal = (oscSum / freqsInChord.size) * windVariation
                        }
                        else -> {
                            // Non-campaign themes: classic sine chord sound
                            for (f in freqsInChord) {
                                sampleVal += Math.sin(2.0 * Math.PI * f * t)
                            }
                            sampleVal = sampleVal / freqsInChord.size
                        }
                    }
                
                    // Linear 0.2 s attack and release per chord: t = 0.1 gives 0.5 and t = 1.9
                    // gives 0.5, so chord changes meet at silence instead of clicking.
                    val env = if (t < 0.2f) t / 0.2f else if (t > chordDuration - 0.2f) (chordDuration - t) / 0.2f else 1.0f
                    // Every style stays within ±1, so the peak is 10000, well under full scale,
                    // and no clamp is needed before the Short conversion.
                    val finalVal = (10000.0 * sampleVal * env).toInt().toShort()
                    // Little-endian, low byte first, as the WAV format requires.
                    byteBuffer[bufferPos++] = (finalVal.toInt() and 0xFF).toByte()
                    byteBuffer[bufferPos++] = ((finalVal.toInt() shr 8) and 0xFF).toByte()
                
                    // bufferPos grows by 2 per sample and 2048 is even, so the buffer fills
                    // exactly and is flushed before any index runs past its end.
                    if (bufferPos >= byteBuffer.size) {
                        fos.write(byteBuffer, 0, bufferPos)
                        bufferPos = 0
                    }
                }
            }
            // Writes the final partial buffer; a four-chord theme's 352800 bytes leave 544 here.
            if (bufferPos > 0) fos.write(byteBuffer, 0, bufferPos)
        }
        Timber.d("Synthesized Music file: ${musicFile.absolutePath}")
    }

    /**
     * Writes a complete mono 16-bit PCM WAV in one pass, the 44-byte header sized from
     * samples.size and then each sample as two little-endian bytes; a 0.6 s launch of 26460
     * samples gives 52920 data bytes and a RIFF size of 52956.
     */
    private fun writeWavFile(file: File, sampleRate: Int, samples: ShortArray) {
        FileOutputStream(file).use { fos ->
            val dataLength = samples.size * 2
            // The RIFF size counts everything after its own first 8 bytes: the 36 remaining header
            // bytes plus the data.
            val riffChunkSize = 36 + dataLength.toLong()
        
            val header = ByteArray(44)
            header[0] = 'R'.toByte(); header[1] = 'I'.toByte(); header[2] = 'F'.toByte(); header[3] = 'F'.toByte()
            header[4] = (riffChunkSize and 0xFF).toByte()
            header[5] = ((riffChunkSize shr 8) and 0xFF).toByte()
            header[6] = ((riffChunkSize shr 16) and 0xFF).toByte()
            header[7] = ((riffChunkSize shr 24) and 0xFF).toByte()
            header[8] = 'W'.toByte(); header[9] = 'A'.toByte(); header[10] = 'V'.toByte(); header[11] = 'E'.toByte()
            header[12] = 'f'.toByte(); header[13] = 'm'.toByte(); header[14] = 't'.toByte(); header[15] = ' '.toByte()
            header[16] = 16; header[17] = 0; header[18] = 0; header[19] = 0 // Size of header = 16
            header[20] = 1; header[21] = 0 // PCM format
            header[22] = 1; header[23] = 0 // Mono channel
            header[24] = (sampleRate and 0xFF).toByte()
            header[25] = ((sampleRate shr 8) and 0xFF).toByte()
            header[26] = ((sampleRate shr 16) and 0xFF).toByte()
            header[27] = ((sampleRate shr 24) and 0xFF).toByte()
            val byteRate = sampleRate * 2 // SampleRate * Channels * (BitsPerSample/8)
            header[28] = (byteRate and 0xFF).toByte()
            header[29] = ((byteRate shr 8) and 0xFF).toByte()
            header[30] = ((byteRate shr 16) and 0xFF).toByte()
            header[31] = ((byteRate shr 24) and 0xFF).toByte()
            header[32] = 2; header[33] = 0 // Channels * (BitsPerSample/8)
            header[34] = 16; header[35] = 0 // 16 bit
            header[36] = 'd'.toByte(); header[37] = 'a'.toByte(); header[38] = 't'.toByte(); header[39] = 'a'.toByte()
            header[40] = (dataLength and 0xFF).toByte()
            header[41] = ((dataLength shr 8) and 0xFF).toByte()
            header[42] = ((dataLength shr 16) and 0xFF).toByte()
            header[43] = ((dataLength shr 24) and 0xFF).toByte()
            fos.write(header, 0, 44)
        
            // The whole payload is built in memory first, so an 8 s engine loop needs a
            // 705600-byte array.
            val byteBuffer = ByteArray(samples.size * 2)
            for (i in samples.indices) {
                byteBuffer[i * 2] = (samples[i].toInt() and 0xFF).toByte()
                byteBuffer[i * 2 + 1] = ((samples[i].toInt() shr 8) and 0xFF).toByte()
            }
            fos.write(byteBuffer)
        }
    }

    /**
     * Returns at once when sound is off; otherwise lookup and playback run in an IO coroutine, so
     * the caller never waits and a name not yet in soundMap is skipped without a sound.
     */
    override fun playSound(soundName: String, volume: Float, pitch: Float) {
        if (!isSoundEnabled) return
        // Play asynchronously on background thread to avoid blocking physics/UI thread
        audioScope.launch(Dispatchers.IO) {
            val soundId = soundMap[soundName]
            if (soundId != null) {
                // Add slight random pitch scaling variation for variety (0.9x to 1.1x)
                val variation = 0.9f + random.nextFloat() * 0.2f
                val actualPitch = pitch * variation
                
                // Volume scaling based on gameplay mode
                var isCampaign = false
                // Resolving the scene can throw, and any exception just leaves isCampaign false,
                // so the sound plays without ducking.
                try {
                    isCampaign = gameplaySceneProvider.get().isCampaignMode
                } catch (e: Exception) {}
                
                val duckingScale = if (isCampaign) 0.55f else 1.0f // Dip SFX in campaign
                val balancedVolume = volume * duckingScale
                
                // Combine specific & general volume
                val actualVol = (balancedVolume * soundVolume).coerceIn(0f, 1f)
                // Example: volume 0.8 in campaign mode becomes 0.44, and a soundVolume of 0.5
                // makes it 0.22 on both channels; loop 0 plays the effect once.
                soundPool.play(soundId, actualVol, actualVol, 1, 0, actualPitch)
            }
        }
    }

    /**
     * The file is looked up as musicName plus .wav in the cache, so a theme requested before
     * generation wrote it is only logged and skipped.
     */
    override fun startMusic(musicName: String, loop: Boolean) {
        if (!isMusicEnabled) return
        audioScope.launch(Dispatchers.IO) {
            var player: MediaPlayer? = null
            try {
                val musicFile = File(context.cacheDir, "$musicName.wav")
                if (!musicFile.exists()) {
                    Timber.w("Music startMusic: file NOT found: ${musicFile.absolutePath}")
                    return@launch
                }
                Timber.d("Music startMusic: successfully playing $musicName from cache")

                // prepare() blocks while the file is opened, which is why this runs on IO; once
                // prepared, the player is handed to crossFadeMusic, which owns it from then on.
                player = MediaPlayer()
                player.setDataSource(musicFile.absolutePath)
                player.prepare()
                player.isLooping = loop
                crossFadeMusic(player)
            } catch (e: Exception) {
                // A player that never reached crossFadeMusic is released here.
                player?.release()
                Timber.e(e, "Error starting music: $musicName")
            }
        }
    }

    // Synchronized, so two starts at once each take the other's player as the one to fade out.
    @Synchronized
    private fun crossFadeMusic(newPlayer: MediaPlayer) {
        // The swap happens under the lock and before any fading, so stopMusic and setVolumes
        // already see the new player while the old one is still fading out.
        val oldPlayer = activeMusicPlayer
        activeMusicPlayer = newPlayer
        
        // MediaPlayer calls and the fade loop run on Main; delay suspends instead of blocking, so
        // the ten steps do not stall the main thread.
        audioScope.launch(Dispatchers.Main) {
            try {
                if (oldPlayer == null) {
                    // With nothing playing, the new track starts straight at the music volume with
                    // no fade.
                    newPlayer.setVolume(musicVolume, musicVolume)
                    newPlayer.start()
                    return@launch
                }

                // Smooth cross-fade loop
                newPlayer.setVolume(0f, 0f)
                newPlayer.start()
                
                val steps = 10
                val stepDelay = 100L // 100ms * 10 steps = 1 second crossfade
                // Linear crossfade: with musicVolume 0.8, step 1 sets the old player to 0.72 and
                // the new one to 0.08, and step 10 sets them to 0 and 0.8; musicVolume is read at
                // every step, so a setVolumes call during the fade takes effect at the next step.
                for (i in 1..steps) {
                    val fadeFactor = i.toFloat() / steps
                    val outgoingVol = musicVolume * (1f - fadeFactor)
                    val incomingVol = musicVolume * fadeFactor
                    try {
                        oldPlayer.setVolume(outgoingVol, outgoingVol)
                        newPlayer.setVolume(incomingVol, incomingVol)
                    } catch (e: Exception) {}
                    delay(stepDelay)
                }
            } catch (e: Exception) {
                Timber.e(e, "Error during music crossfade")
                return@launch
            }
            
            try {
                // The old player is stopped and released only after the full second of fading.
                oldPlayer?.stop()
                oldPlayer?.release()
            } catch (e: Exception) {}
        }
    }

    /**
     * Runs on Main like the crossfade, stops and releases whichever player is current when the
     * coroutine runs, then clears the slot so resumeAll and setVolumes have nothing to act on.
     */
    override fun stopMusic() {
        audioScope.launch(Dispatchers.Main) {
            activeMusicPlayer?.let {
                try {
                    it.stop()
                    it.release()
                } catch (e: Exception) {}
            }
            activeMusicPlayer = null
        }
    }

    override fun startAmbient(ambientName: String, loop: Boolean) {
        // Ambient tracks are not played
    }

    /**
     * Same stop, release and clear sequence as stopMusic, applied to the ambient slot.
     */
    override fun stopAmbient() {
        audioScope.launch(Dispatchers.Main) {
            activeAmbientPlayer?.let {
                try {
                    it.stop()
                    it.release()
                } catch (e: Exception) {}
            }
            activeAmbientPlayer = null
        }
    }

    /**
     * Both values are clamped to 0..1 and saved; the running music player is updated on Main,
     * while looping flight streams keep their level until their next updateFlightSound call reads
     * soundVolume.
     */
    override fun setVolumes(sfxVolume: Float, musicVolume: Float) {
        soundVolume = sfxVolume.coerceIn(0f, 1f)
        this.musicVolume = musicVolume.coerceIn(0f, 1f)
        prefs.edit()
            .putFloat("sound_volume", soundVolume)
            .putFloat("music_volume", this.musicVolume)
            .apply()
        
        // Update running streams
        audioScope.launch(Dispatchers.Main) {
            try {
                activeMusicPlayer?.setVolume(this@AudioEngineImpl.musicVolume, this@AudioEngineImpl.musicVolume)
                activeAmbientPlayer?.setVolume(soundVolume, soundVolume)
            } catch (e: Exception) {}
        }
    }

    /**
     * autoPause pauses every active SoundPool stream, looping flight sounds included; the music
     * player is paused, not released, so resumeAll can continue it.
     */
    override fun pauseAll() {
        audioScope.launch(Dispatchers.Main) {
            try {
                soundPool.autoPause()
                activeMusicPlayer?.pause()
                activeAmbientPlayer?.pause()
            } catch (e: Exception) {}
        }
    }

    override fun resumeAll() {
        audioScope.launch(Dispatchers.Main) {
            try {
                soundPool.autoResume()
                // Each player is restarted only if its flag is still on, and autoResume restarts
                // only the streams autoPause paused.
                if (isMusicEnabled) activeMusicPlayer?.start()
                if (isSoundEnabled) activeAmbientPlayer?.start()
            } catch (e: Exception) {}
        }
    }

    // Synthesize loopable aircraft engine samples with fade in/out envelopes
    private fun generateAircraftEngineSample(type: String): ShortArray {
        // Builds an 8 s loop of 352800 samples; the fade rises over the first 0.2 s and falls over
        // the last 0.5 s, so t = 7.75 gives 0.5, and an unknown type yields all zeros.
        val sampleRate = 44100
        val duration = 8.0f // 8 seconds loopable
        val numSamples = (duration * sampleRate).toInt()
        val buffer = ShortArray(numSamples)
        // Two accumulated phases drive close frequency pairs whose difference is heard as a beat,
        // for example 65 and 67 Hz giving the bomber a pulse twice a second.
        var phase1 = 0.0
        var phase2 = 0.0
        
        for (i in 0 until numSamples) {
            val t = i.toFloat() / sampleRate
            // Natural engine spool up/down fade envelope loop
            val fade = when {
                t < 0.2f -> t / 0.2f
                t > duration - 0.5f -> (duration - t) / 0.5f
                else -> 1f
            }
            
            val sampleVal = when (type) {
                "FIGHTER" -> {
                    // Turbofan jet roar: white noise + low hum + high compressor whine
                    val hiss = (random.nextFloat() * 2f - 1f) * 0.4
                    val coreHum = Math.sin(2.0 * Math.PI * 45.0 * t) * 0.3
                    val highCompression = Math.sin(2.0 * Math.PI * 3000.0 * t) * 0.10
                    hiss + coreHum + highCompression
                }
                "BOMBER" -> {
                    // Deep rough beating drone
                    phase1 += 2.0 * Math.PI * 65.0 / sampleRate
                    phase2 += 2.0 * Math.PI * 67.0 / sampleRate
                    val beat1 = Math.sin(phase1)
                    val beat2 = Math.sin(phase2)
                    val baseHum = Math.sin(2.0 * Math.PI * 130.0 * t) * 0.3
                    0.5 * beat1 + 0.5 * beat2 + baseHum
                }
                "TRANSPORT" -> {
                    // Heavy propeller rumble with slight noise
                    phase1 += 2.0 * Math.PI * 80.0 / sampleRate
                    // 80 and 81 Hz beat once per second, a slower throb than the bomber's.
                    phase2 += 2.0 * Math.PI * 81.0 / sampleRate
                    val chug1 = Math.sin(phase1)
                    val chug2 = Math.sin(phase2)
                    val rattle = (random.nextFloat() * 2f - 1f) * 0.1
                    (chug1 + chug2) * 0.4 + rattle
                }
                "HELICOPTER" -> {
                    // Clacking rotor blades thwops
                    val thwopFrequency = 12.0 // 12 hz chop rate loop
                    // A 12 Hz raised sine from 0 to 1 gates the noise into rotor chops.
                    val thwopEnv = (Math.sin(2.0 * Math.PI * thwopFrequency * t) + 1.0) * 0.5
                    val mechanical = (random.nextFloat() * 2f - 1f) * 0.4
                    val hum = Math.sin(2.0 * Math.PI * 30.0 * t) * 0.3
                    mechanical * thwopEnv + hum
                }
                "DRONE" -> {
                    // Small propeller whirring with high whine
                    phase1 += 2.0 * Math.PI * 90.0 / sampleRate
                    phase2 += 2.0 * Math.PI * 92.0 / sampleRate
                    val bzz1 = Math.sin(phase1)
                    val bzz2 = Math.sin(phase2)
                    val whine = Math.sin(2.0 * Math.PI * 1200.0 * t) * 0.06
                    val noise = (random.nextFloat() * 2f - 1f) * 0.15
                    0.3 * bzz1 + 0.3 * bzz2 + whine + noise
                }
                "UFO" -> {
                    // Sci-fi warbling hover drone tone
                    val warbleSpeed = 4.0 // 4hz warble
                    val warbleDepth = 150.0
                    val centerFreq = 800.0
                    // The frequency wobbles between 650 and 950 Hz four times a second;
                    // accumulating phase keeps it continuous, and halving that phase puts the sub
                    // an octave below.
                    val dynamicFreq = centerFreq + warbleDepth * Math.sin(2.0 * Math.PI * warbleSpeed * t)
                    phase1 += 2.0 * Math.PI * dynamicFreq / sampleRate
                    val lead = Math.sin(phase1) * 0.5
                    val sub = Math.sin(phase1 * 0.5) * 0.3
                    lead + sub
                }
                else -> 0.0
            }
            // The largest possible sum, the bomber's 1.3, reaches 31200 after the 24000 gain,
            // inside 16-bit range.
            buffer[i] = (sampleVal * 24000.0 * fade).coerceIn(-32768.0, 32767.0).toInt().toShort()
        }
        return buffer
    }

    /**
     * Applies the same gating, pitch variation and campaign ducking as playSound, plus stereo
     * placement from posX and attenuation by distance from the origin.
     */
    override fun playSound3D(soundName: String, volume: Float, pitch: Float, posX: Float, posY: Float) {
        if (!isSoundEnabled) return
        audioScope.launch(Dispatchers.IO) {
            val soundId = soundMap[soundName]
            if (soundId != null) {
                // Pitch variance
                val variation = 0.9f + random.nextFloat() * 0.2f
                val actualPitch = pitch * variation
                
                // Campaign ducking
                var isCampaign = false
                try {
                    isCampaign = gameplaySceneProvider.get().isCampaignMode
                } catch (e: Exception) {}
                
                val duckingScale = if (isCampaign) 0.55f else 1.0f
                val baseVolume = volume * duckingScale
                
                // Panning from the X coordinate, full pan at ±4.5
                val panVal = (posX / 4.5f).coerceIn(-1.0f, 1.0f)
                val leftVol = (1.0f - panVal).coerceIn(0.1f, 1.0f)
                val rightVol = (1.0f + panVal).coerceIn(0.1f, 1.0f)
                
                // Distance attenuation
                val distance = Math.sqrt((posX * posX + posY * posY).toDouble()).toFloat()
                // Attenuation is 1 at the origin; posX 3 with posY 4 gives distance 5 and 1 / 1.4
                // ≈ 0.71, and the value bottoms out at 0.2 once distance reaches 50.
                val distanceAttenuation = (1.0f / (1.0f + distance * 0.08f)).coerceIn(0.2f, 1.0f)
                
                val leftMix = (baseVolume * leftVol * distanceAttenuation * soundVolume).coerceIn(0f, 1f)
                val rightMix = (baseVolume * rightVol * distanceAttenuation * soundVolume).coerceIn(0f, 1f)
                
                soundPool.play(soundId, leftMix, rightMix, 1, 0, actualPitch)
            }
        }
    }

    /**
     * Unlike the other play methods this runs on the caller's thread, because it must return the
     * SoundPool stream id; 0 means nothing started: sound is off, the name is unknown, or
     * SoundPool returned 0. No pitch variation or ducking is applied, and updateFlightSound then
     * drives volume and rate.
     */
    override fun playFlightSound(soundName: String, posX: Float, posY: Float): Int {
        if (!isSoundEnabled) return 0
        val soundId = soundMap[soundName]
        if (soundId != null) {
            val panVal = (posX / 4.5f).coerceIn(-1.0f, 1.0f)
            val leftVol = (1.0f - panVal).coerceIn(0.1f, 1.0f)
            val rightVol = (1.0f + panVal).coerceIn(0.1f, 1.0f)
            val distance = Math.sqrt((posX * posX + posY * posY).toDouble()).toFloat()
            val distanceAttenuation = (1.0f / (1.0f + distance * 0.08f)).coerceIn(0.2f, 1.0f)
            
            // The same pan and distance maths as playSound3D, without a per-call volume argument.
            val leftMix = (leftVol * distanceAttenuation * soundVolume).coerceIn(0f, 1f)
            val rightMix = (rightVol * distanceAttenuation * soundVolume).coerceIn(0f, 1f)
            
            // Loop play indefinite (loop=-1)
            return soundPool.play(soundId, leftMix, rightMix, 1, -1, 1.0f)
        }
        return 0
    }

    override fun updateFlightSound(streamId: Int, posX: Float, posY: Float) {
        // Called repeatedly with the moving source's position; a 0 stream id from playFlightSound
        // is ignored here and in stopFlightSound.
        if (streamId == 0) return
        val panVal = (posX / 4.5f).coerceIn(-1.0f, 1.0f)
        val leftVol = (1.0f - panVal).coerceIn(0.1f, 1.0f)
        val rightVol = (1.0f + panVal).coerceIn(0.1f, 1.0f)
        val distance = Math.sqrt((posX * posX + posY * posY).toDouble()).toFloat()
        val distanceAttenuation = (1.0f / (1.0f + distance * 0.08f)).coerceIn(0.2f, 1.0f)
        
        val leftMix = (leftVol * distanceAttenuation * soundVolume).coerceIn(0f, 1f)
        val rightMix = (rightVol * distanceAttenuation * soundVolume).coerceIn(0f, 1f)
        
        soundPool.setVolume(streamId, leftMix, rightMix)
        
        // Rate modifier based on vertical coordinate: pitch drops as the source rises
        val dopplerRate = (1.0f - 0.015f * posY).coerceIn(0.75f, 1.25f)
        soundPool.setRate(streamId, dopplerRate)
    }

    override fun stopFlightSound(streamId: Int) {
        if (streamId == 0) return
        // Needed to end a flight sound, since playFlightSound loops its stream indefinitely.
        soundPool.stop(streamId)
    }

    /**
     * Stops music and ambient playback only; SoundPool and soundMap stay loaded so effects still
     * play if the engine is used again, and the inner calls each launch their own Main coroutine,
     * finishing after this one.
     */
    override fun release() {
        audioScope.launch(Dispatchers.Main) {
            stopMusic()
            stopAmbient()
            Timber.d("AudioEngine temporary playback streams stopped, leaving loaded SFX cache ready.")
        }
    }

    companion object {
        /**
         * FW001 to FW020; numbered ids without a dedicated case fall through to each generator's
         * default model.
         */
        val ROCKET_IDS = (1..20).map { "FW" + it.toString().padStart(3, '0') }

        /**
         * Named base ids, each expanded by CORE_SFX_NAMES into launch, flight and blast effects.
         */
        val SIMULATOR_IDS = listOf(
            "FW_DIWALI_ANAAR", "FW_DIWALI_ANAAR_RED", "FW_DIWALI_ANAAR_GREEN", "FW_DIWALI_ANAAR_SILVER", "FW_DIWALI_ANAAR_RAINBOW",
            "FW_DIWALI_CHAKRI", "FW_DIWALI_CHAKRI_RED", "FW_DIWALI_CHAKRI_GREEN", "FW_DIWALI_CHAKRI_SILVER", "FW_DIWALI_CHAKRI_RAINBOW",
            "FW_SUTLI_BLAST",
            "FW_THUNDER_BOMB", "FW_MICRO_GRENADE",
            "FW_ROCKET_RED", "FW_ROCKET_GREEN", "FW_ROCKET_RAINBOW",
            "FW_LADI", "FW_LADI_SILVER", "FW_LADI_RED", "FW_LADI_GOLD", "FW_LADI_MEGA",
            "FW_ROMAN_CANDLE", "FW_CANDLE_MAGIC", "FW_CANDLE_GREEN", "FW_CANDLE_RAINBOW", "FW_CANDLE_COMET",
            "FW_SPARKLER_GREEN", "FW_SPARKLER_RED", "FW_SPARKLER_SILVER", "FW_SPARKLER_RAINBOW",
            "FW_MULTI_SHOT_CAKE", "FW_CAKE_WILLOW", "FW_CAKE_GREEN", "FW_CAKE_RAINBOW", "FW_CAKE_BROCADE"
        )

        /**
         * The text after the last underscore must match a type case in
         * generateAircraftEngineSample, or that engine renders as silence.
         */
        val AIRCRAFT_ENGINES = listOf(
            "sfx_engine_FIGHTER", "sfx_engine_BOMBER", "sfx_engine_HELICOPTER", 
            "sfx_engine_DRONE", "sfx_engine_UFO", "sfx_engine_TRANSPORT"
        )

        /**
         * 20 numbered IDs plus 35 named IDs, three sounds each, gives 165 names. Adding 2 effects,
         * the large burst, 2 crowd reactions and 6 engines makes 176 SoundPool entries.
         */
        val CORE_SFX_NAMES = (ROCKET_IDS + SIMULATOR_IDS).flatMap { baseId ->
            listOf("sfx_launch_$baseId", "sfx_flight_$baseId", "sfx_blast_$baseId")
        } + listOf("sfx_sparkle_01", "sfx_crackle_01", "sfx_burst_large_01", "sfx_crowd_ooh", "sfx_crowd_aah") + AIRCRAFT_ENGINES
    }
}
