/*
 * Runs one live round and exposes its state as StateFlows for the UI: score, combo and its
 * countdown, remaining time, launches, per-rocket uses, active targets and lingering blast zones.
 * A frame loop calls update(dt), which counts down time and the combo window, moves targets
 * through updateTargets and tops them up through spawnTargetIfNeeded. Player actions arrive
 * through registerLaunch, registerBloom and registerSwipeSegment; these destroy or damage targets,
 * raise score and combo, and emit BloomEvent feedback on a shared flow. resetSession must run
 * before each round, with isCampaignMode and activeMissionId already set. triggerSessionFinish or
 * triggerLauncherDetonation ends the round and hands totals to saveSessionProgress on a background
 * scope.
 */
package com.renrolor.game.engine.core

import com.renrolor.game.domain.achievement.AchievementChecker
import com.renrolor.game.domain.mission.MissionObjectiveEvaluator
import com.renrolor.game.domain.model.PlayerProgress
import com.renrolor.game.domain.repository.AchievementRepository
import com.renrolor.game.domain.repository.MissionRepository
import com.renrolor.game.domain.repository.PlayerProgressRepository
import com.renrolor.game.engine.input.HapticManager
import com.renrolor.game.engine.renderer.ScreenShake
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber
import java.util.Random
import kotlin.math.cos
import kotlin.math.sin

/**
 * Keyed by the same id each entry carries, with arguments in RocketSpecs order, so the sixth value
 * is hitRadius and the eighth is maxUses. resetSession copies maxUses into remainingUses, and here
 * only FW001 has -1. registerBloom branches on the blastIntensity string: "Persistent" entries
 * (FW008, FW013) place a lingering zone instead of hitting directly. The other words pick a damage
 * amount, and an intensity word it does not list falls to the default 1.0 damage.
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

/**
 * Balance data for one rocket type. hitRadius is the reach of its blast against targets and
 * blastRadius the wider extent of its burst; maxUses -1 means unlimited.
 */
data class RocketSpecs(
    val id: String,
    val name: String,
    val emoji: String,
    val category: String,
    val blastIntensity: String,
    val hitRadius: Float,
    val blastRadius: Float,
    val maxUses: Int,
    val scorePotential: Int,
    val speed: Float,
    val unlockLevel: Int,
    val description: String
)

/**
 * Target class: LOW targets are large and slow, HIGH ones small, fast and worth the most.
 */
enum class TargetTier { LOW, MEDIUM, HIGH }

/**
 * Look of a target: one per campaign mission (see CampaignStrategy) and five for free play.
 */
enum class TargetVisualType {
    CIRCLE, BALLOON, SOAP_BUBBLE, SPORTS_BALL, COLORFUL_INSECT, DANGEROUS_BUG, DRAGON, ASTEROID,
    COMET, STAR_TARGET, PLANET, MOON, ARTIFICIAL_SATELLITE, SPACECRAFT, ROCKET_TARGET, JET_FIGHTER,
    BOMBER, HELICOPTER, TRANSPORT_PLANE, AIRSHIP, DRONE, KITE, BIRD, UFO, PAPER_AIRPLANE,
    CARTOON_SMILEY, PARTY_OBJECT, GLIDER, METEOR_SHOWER, FIREWORK_TARGET,
    /**
     * The last five constants form the free-play pool. spawnTargetIfNeeded names them in this
     * order and pairs the i-th with index i of getTargetWeights, so only the first one spawns
     * during the first 45 seconds.
     */
    TIDDA, BAT, DANGEROUS_OWL, GALAXY, CHINESE_DRAGON
}

/**
 * Zentrale Steuerklasse für den Live-Spielablauf.
 * Verwaltet den Gesamtpunktestand, md den Combo-Multiplikator, 
 * trackt die Anzahl der gezündeten Raketen, prüft Abschussstrecken-Limits
 * und steuert die Missionsziel-Evaluierung.
 */
@Singleton
class GameplayScene @Inject constructor(
    private val playerProgressRepository: PlayerProgressRepository,
    private val achievementRepository: AchievementRepository,
    private val missionRepository: MissionRepository,
    private val achievementChecker: AchievementChecker,
    private val hapticManager: HapticManager,
    private val screenShake: ScreenShake
) {
    /**
     * Hosts the mission lookup in resetSession, every BloomEvent emit and every save.
     * SupervisorJob keeps one failed child from cancelling the others, and Dispatchers.IO runs
     * those bodies on the IO dispatcher's threads.
     */
    private val sceneScope = CoroutineScope(Dispatchers.IO + SupervisorJob())


    // DataClass für physics events (bloom animations triggers)
    data class BloomEvent(
        val x: Float,
        val y: Float,
        val score: Int,
        val feedback: String,
        val feedbackColor: String
    )

    /**
     * Round score. Every change adds a non-negative amount, so it only rises until resetSession
     * sets it back to 0. saveSessionProgress adds it to lifetime sparkles and a tenth of it to
     * coins.
     */
    private val _score = MutableStateFlow(0)
    val score: StateFlow<Int> = _score.asStateFlow()

    /**
     * Kept between 1 and 10. A swipe kill or burn kill adds 1, and a bloom adds the number of
     * targets it destroyed, each capped at 10. A bloom that touches nothing, or an expired combo
     * window, drops it to 1.
     */
    private val _combo = MutableStateFlow(1)
    val combo: StateFlow<Int> = _combo.asStateFlow()

    /**
     * Seconds left before the combo resets. Every kill sets it to 4 and update subtracts dt, so at
     * dt 1/60 about 240 frames without a kill reset the combo. Damage that does not destroy a
     * target leaves it alone.
     */
    private val _comboTimer = MutableStateFlow(0f)
    val comboTimer: StateFlow<Float> = _comboTimer.asStateFlow()

    /**
     * Once true, update and registerLaunch return at once and triggerSessionFinish does nothing.
     * registerBloom and registerSwipeSegment do not read it.
     */
    private val _isSessionFinished = MutableStateFlow(false)
    val isSessionFinished: StateFlow<Boolean> = _isSessionFinished.asStateFlow()

    /**
     * Set only by triggerLauncherDetonation and cleared by resetSession. It marks a round that
     * ended as lost through that path.
     */
    private val _isLauncherDetonated = MutableStateFlow(false)
    val isLauncherDetonated: StateFlow<Boolean> = _isLauncherDetonated.asStateFlow()

    /**
     * Counts registerLaunch calls made while the round runs, including launches of a rocket whose
     * count is already 0. saveSessionProgress adds it to lifetime launches.
     */
    private val _totalLaunched = MutableStateFlow(0)
    val totalLaunched: StateFlow<Int> = _totalLaunched.asStateFlow()

    var maxLaunchesAllowed: Int = 15

    /**
     * Incremented at the start of every registerBloom call, before the rocket id is looked up, so
     * misses and unknown ids count too.
     */
    var successLaunches: Int = 0
        private set

    /**
     * Highest combo value seen this round. It is passed to achievementChecker when progress is
     * saved.
     */
    var maxComboReached: Int = 1
        private set

    /**
     * extraBufferCapacity 16 lets up to 16 events wait for a slow collector before emit suspends.
     * With replay 0, events emitted while nobody collects are lost. Each producer emits from its
     * own coroutine in sceneScope, so the calling frame never waits on the UI.
     */
    private val _bloomEvents = MutableSharedFlow<BloomEvent>(extraBufferCapacity = 16)
    val bloomEvents: SharedFlow<BloomEvent> = _bloomEvents.asSharedFlow()

    // --- Target Loop States ---
    private val _targets = MutableStateFlow<List<GameTarget>>(emptyList())
    /**
     * Each change replaces the whole list, and every write sits inside synchronized(_targets). The
     * GameTarget objects inside the list still have velocity and timeElapsed changed in place by
     * updateTargets.
     */
    val targets: StateFlow<List<GameTarget>> = _targets.asStateFlow()

    // --- Limited Uses / Ammunition Inventory States ---
    private val _remainingUses = MutableStateFlow<Map<String, Int>>(emptyMap())
    /**
     * Maps a rocket id to the uses left, with -1 meaning unlimited. It is empty until the first
     * resetSession, so before then hasAnyUsesLeft is false and getRemainingUses answers -1 for any
     * id.
     */
    val remainingUses: StateFlow<Map<String, Int>> = _remainingUses.asStateFlow()

    private val _showDetailsPanel = MutableStateFlow(false)
    /**
     * While true, update returns before touching time, zones, combo, movement or spawning, which
     * pauses the round.
     */
    val showDetailsPanel: StateFlow<Boolean> = _showDetailsPanel.asStateFlow()

    private val _persistentZones = MutableStateFlow<List<PersistentZone>>(emptyList())
    /**
     * Zones placed by Persistent rockets. update drops them by wall-clock age, so a zone that
     * expired while the panel paused the round is removed on the first frame afterwards.
     */
    val persistentZones: StateFlow<List<PersistentZone>> = _persistentZones.asStateFlow()

    // Time limit and Win target states
    private val _remainingTimeSec = MutableStateFlow(0f)
    /**
     * Counted down by update. Free play starts at 300 seconds and campaign at the mission's limit
     * or 90. Reaching 0 finishes the round.
     */
    val remainingTimeSec: StateFlow<Float> = _remainingTimeSec.asStateFlow()

    private val _targetsDestroyed = MutableStateFlow(0)
    /**
     * Raised by swipe kills, bloom kills and burn kills in zones. A free-play win needs 15, and
     * calculateStarsEarned compares it with the mission's kill target.
     */
    val targetsDestroyed: StateFlow<Int> = _targetsDestroyed.asStateFlow()

    private val _isSessionWon = MutableStateFlow(false)
    /**
     * Decided once by triggerSessionFinish and forced false by triggerLauncherDetonation. Stars
     * are only computed when it is true.
     */
    val isSessionWon: StateFlow<Boolean> = _isSessionWon.asStateFlow()

    private val _swipeChances = MutableStateFlow(3)
    /**
     * Reset to 3 by resetSession and lowered only by consumeSwipeChance, never below 0.
     */
    val swipeChances: StateFlow<Int> = _swipeChances.asStateFlow()

    // Engine state tracking variables
    var sessionElapsedTime: Float = 0f
    /**
     * Seconds since the last timed spawn. It is zeroed after a timed spawn and whenever update
     * tops the sky back up to three targets.
     */
    private var targetSpawnTimer: Float = 0f
    private val maxActiveTargets: Int = 5
    /**
     * Source of the target ids "T_1", "T_2" and so on. registerBloom matches targets by id, so ids
     * must not repeat within a round. resetSession restarts it at 1 when it clears the list.
     */
    private var nextTargetId: Int = 1

    /**
     * resetSession reads this flag and activeMissionId to choose between loading a mission and the
     * 300-second free-play clock, so both must be set before it is called.
     */
    var isCampaignMode: Boolean = false
    /**
     * Only the digits of the id serve as the level number: an id whose digits read 12 means level
     * 12. Null, an id without digits, or a digit run too long for an Int falls back to level 10,
     * which is also what free play uses.
     */
    var activeMissionId: String? = null
    var highestCompletedCampaignLevel: Int = 0
    private var totalSpawnedInSession: Int = 0
    /**
     * Shared by updateTargets. While no convergence runs, the timer waits 9 seconds before a roll;
     * while one runs, it measures the 3-second duration. The point is the spot the chosen targets
     * fly toward.
     */
    private var convergenceTimer: Float = 0f
    private var isConvergenceActive: Boolean = false
    private var convergencePointX: Float = 0f
    private var convergencePointY: Float = 0f
    /**
     * Null in free play, and in campaign until the mission load launched by resetSession
     * completes. Every call uses ?., so launches, kills and combo changes before then are not
     * reported.
     */
    var objectiveEvaluator: MissionObjectiveEvaluator? = null
        private set

    // Überprüft, ob noch mindestens eine Rakete eines beliebigen Typs verfügbar ist
    fun hasAnyUsesLeft(): Boolean {
        val uses = _remainingUses.value
        // True if any rocket is unlimited (-1) or has a positive count. An empty map gives false.
        return uses.values.any { it == -1 || it > 0 }
    }

    // Liefert die verbleibenden Treffer/Nutzungen für einen bestimmten Rakententyp
    fun getRemainingUses(fireworkId: String): Int {
        // An unknown id also yields -1, so callers cannot tell it from an unlimited rocket.
        return _remainingUses.value[fireworkId] ?: -1
    }



    /**
     * Restores every counter and flag for a new round. In campaign mode a coroutine fills in the
     * time limit and evaluator after this returns. Until it finishes, remainingTimeSec keeps the
     * value the previous round left and objectiveEvaluator stays null.
     */
    fun resetSession() {
        _score.value = 0
        _combo.value = 1
        _swipeChances.value = 3
        _comboTimer.value = 0f
        _isSessionFinished.value = false
        _isLauncherDetonated.value = false
        _totalLaunched.value = 0
        successLaunches = 0
        maxComboReached = 1
        objectiveEvaluator = null
        _targetsDestroyed.value = 0
        _isSessionWon.value = false

        if (isCampaignMode && activeMissionId != null) {
            sceneScope.launch {
                // Loads all missions and picks one by id. If none matches, the round gets 90
                // seconds and no evaluator, so triggerSessionFinish then judges it lost.
                val missions = missionRepository.getMissionsOneShot()
                val mission = missions.find { it.id == activeMissionId }
                if (mission != null) {
                    objectiveEvaluator = MissionObjectiveEvaluator(mission.objectives)
                    // A limit of 0 or less falls back to 90 seconds.
                    _remainingTimeSec.value = if (mission.timeLimitSec > 0) mission.timeLimitSec.toFloat() else 90f
                    Timber.d("GameplayScene: Initialized MissionObjectiveEvaluator for ${mission.id} with ${mission.objectives.size} objectives.")
                } else {
                    _remainingTimeSec.value = 90f
                }
            }
        } else {
            // Free play runs for 300 seconds.
            _remainingTimeSec.value = 300f
        }

        sessionElapsedTime = 0f
        targetSpawnTimer = 0f
        nextTargetId = 1
        totalSpawnedInSession = 0
        convergenceTimer = 0f
        isConvergenceActive = false
        // Cleared under the same lock the hit, spawn and movement code use, so no other write to
        // the list interleaves with this one.
        synchronized(_targets) {
            _targets.value = emptyList()
        }

        // Initialisieren der Munitionsbestände der Raketen nach Inventarmengen
        val initialMap = ROCKET_BALANCING.mapValues { it.value.maxUses }
        // Copies each maxUses, so FW001 starts at -1 and FW008 at 8.
        _remainingUses.value = initialMap

        // Raketen-Details Panel beim Spielstart standardmässig geschlossen
        _showDetailsPanel.value = false

        // Saubere Entfernung der gelegten Bombennestzonen beim Sessionstart
        _persistentZones.value = emptyList()
    }

    /**
     * Verbraucht einen Swipe-Durchgang/Chance und gibt ob erfolgreich zurück.
     */
    fun consumeSwipeChance(): Boolean {
        // Returns false once the count reaches 0, so after a reset exactly three calls succeed.
        if (_swipeChances.value > 0) {
            _swipeChances.value -= 1
            return true
        }
        return false
    }

    /**
     * Prüft eine Bewegungsstrecke/Fingerwisch-Segment auf Treffer mit aktiven Zielen.
     */
    fun registerSwipeSegment(x: Float, y: Float, radius: Float = 0.6f) {
        // Destroys every target whose centre lies within its own radius plus the swipe radius of
        // (x, y), whatever its health. With the default 0.6, a MEDIUM target (radius 0.42) is hit
        // within 1.02. Each kill scores value × 2.0 (PERFECT) × current combo and then raises the
        // combo. Two MEDIUM targets in one segment, starting from combo 1, score 150 and then 300.
        val hitTargets = mutableListOf<GameTarget>()
        // Only the split into hit and remaining happens under the lock; scoring runs after the
        // lock is released.
        synchronized(_targets) {
            val currentTargets = _targets.value
            val remaining = mutableListOf<GameTarget>()
            
            for (target in currentTargets) {
                val dx = target.x - x
                val dy = target.y - y
                val dist = Math.sqrt((dx * dx + dy * dy).toDouble()).toFloat()
                
                // Trefferzone = Radius des Ziels + Radius des Fingerstrichs
                if (dist <= target.radius + radius) {
                    hitTargets.add(target)
                } else {
                    remaining.add(target)
                }
            }
            // Hit targets leave the list before scoring, so another segment over the same spot
            // cannot score them again.
            _targets.value = remaining
        }

        if (hitTargets.isNotEmpty()) {
            // Rises by the whole batch at once, before the per-target loop.
            _targetsDestroyed.value += hitTargets.size
            for (t in hitTargets) {
                val multiplier = HitFeedback.PERFECT.multiplier
                val addedScore = (t.value * multiplier * _combo.value).toInt()
                _score.value += addedScore
                _combo.value = (_combo.value + 1).coerceAtMost(10)
                maxComboReached = maxOf(maxComboReached, _combo.value)
                // Each kill restarts the 4-second combo window.
                _comboTimer.value = 4f
                
                // The evaluator hears the combo after this kill's increase and then the kill
                // itself, once per target.
                objectiveEvaluator?.onBloom(_combo.value)
                objectiveEvaluator?.onDestroyTarget()
                
                // Erzeuge visuelles Bloom Event Feedback
                sceneScope.launch {
                    // Swipe kills always use this fixed label, carrying the score of this single
                    // target.
                    _bloomEvents.emit(BloomEvent(t.x, t.y, addedScore, "SWIPE SLICE! ⚔️", "#00FFFF"))
                }
            }
        }
    }

    /**
     * Schaltet die Raketen-Details-Statusansicht um.
     */
    fun setShowDetailsPanel(show: Boolean) {
        _showDetailsPanel.value = show
    }

    fun triggerLauncherDetonation() {
        // Ends the round as lost whatever the score or objectives, so saveSessionProgress awards
        // no stars for it.
        _isLauncherDetonated.value = true
        _isSessionWon.value = false
        _isSessionFinished.value = true
        saveSessionProgress(activeMissionId)
    }

    fun triggerSessionFinish() {
        // Repeated calls return here, so the time-out, the exhausted-launcher check and outside
        // callers can all reach this method.
        if (_isSessionFinished.value) return
        _isSessionFinished.value = true
        // A campaign win needs every objective complete, and a null evaluator counts as not won.
        // Free play needs both conditions: 1200 points with 14 targets destroyed still loses.
        val won = if (isCampaignMode) {
            objectiveEvaluator?.isAllComplete() == true
        } else {
            _score.value >= 1000 && _targetsDestroyed.value >= 15
        }
        _isSessionWon.value = won
        saveSessionProgress(activeMissionId)
    }

    /**
     * Aktualisiert die Spiellogik für das frame-basierte Multi-Target Flight Orchestration
     * und die Combo-Ablauftimer.
     */
    fun update(dt: Float) {
        // Steps run in a fixed order: time, zone expiry, combo timer, movement, then spawning. A
        // time-out returns before movement, so no target moves on the final frame.
        if (_isSessionFinished.value) return

        // Pausiere komplettes Nebel- und Physik-Update, solange das Raketeninfo-Modal offen ist!
        if (_showDetailsPanel.value) {
            return
        }

        // Only this total feeds getTargetWeights, so the free-play target mix holds still while
        // the panel pauses the round.
        sessionElapsedTime += dt

        // 1. Update remaining session time
        if (_remainingTimeSec.value > 0f) {
            // Counting only while above 0 means a clock that is already 0, as can happen before
            // the mission load sets it, neither counts down nor ends the round.
            _remainingTimeSec.value = (_remainingTimeSec.value - dt).coerceAtLeast(0f)
            if (_remainingTimeSec.value == 0f) {
                Timber.d("GameplayScene: Session time expired!")
                triggerSessionFinish()
                return
            }
        }

        // 2. Luminöse Bombennestzonen-Abklingzeit evaluieren (alte Zonen entfernen)
        val activeZones = _persistentZones.value
        if (activeZones.isNotEmpty()) {
            val now = System.currentTimeMillis()
            // Expiry compares System.currentTimeMillis with spawnTime rather than accumulating dt.
            val updatedZones = activeZones.filter { now - it.spawnTime < it.durationMs }
            _persistentZones.value = updatedZones
        }

        // 2. Combo-Chain Countdown Frame Timer evaluieren
        if (_comboTimer.value > 0f) {
            // When the window runs out, the combo drops to 1 and the evaluator is told. The timer
            // then stays at 0 until the next kill.
            _comboTimer.value = (_comboTimer.value - dt).coerceAtLeast(0f)
            if (_comboTimer.value == 0f) {
                _combo.value = 1
                objectiveEvaluator?.updateCombo(1)
                Timber.d("GameplayScene Combo window expired. Combo multiplier reset to 1x.")
            }
        }

        // 3. Update active target movement (wrap-around at the borders)
        updateTargets(dt)

        // 4. Handle multi-spawner spawning limits and frequencies
        targetSpawnTimer += dt

        // With no mission id, free play behaves as level 10 and allows up to 7 + 10/3 = 10 active
        // targets. Integer division means levels 1 and 2 allow 7 and level 3 allows 8.
        val missionNum = activeMissionId?.filter { it.isDigit() }?.toIntOrNull() ?: 10
        
        // Maximale Anzahl aktiver Ziele skaliert (startet bei 7 und wächst um 1 alle 3 Level)
        val currentMaxActiveTargets = 7 + (missionNum / 3)
        
        // Intelligenter Spawn-Decay: Wenn weniger als 3 Ziele aktiv sind, spawne umgehend sofort nach!
        if (_targets.value.size < 3) {
            // Asks for enough spawns to reach three. Each call may still add nothing when all five
            // placement tries land too close to an existing target.
            val needed = 3 - _targets.value.size
            for (i in 0 until needed) {
                spawnTargetIfNeeded(currentMaxActiveTargets)
            }
            // Resetting here keeps a timed spawn from firing right after a top-up.
            targetSpawnTimer = 0f
        }

        // Spawnintervall sinkt um 0.05s pro Level von 2.0s bis auf minimal 0.8s
        val spawnInterval = (2.0f - (missionNum - 1) * 0.05f).coerceIn(0.8f, 2.0f)

        // The interval is 2.0 s at level 1 and 1.55 s at level 10, and it reaches its floor of 0.8
        // s at level 25. A timed spawn that finds the sky full or crowded adds nothing, and the
        // timer restarts anyway.
        if (targetSpawnTimer >= spawnInterval) {
            targetSpawnTimer = 0f
            spawnTargetIfNeeded(currentMaxActiveTargets)
        }
    }

    /**
     * Erhöht den Abschussschritt-Zähler beim Abfeuern einer Rakete.
     */
    fun registerLaunch(fireworkId: String) {
        // Ignored after the round ends, so no count or use is consumed.
        if (_isSessionFinished.value) return
        _totalLaunched.value += 1
        
        // Deklariere Haptik/Sparklers SFX pulsation
        if (fireworkId == "FW001") {
            // FW001 gets the sparkler tick. Every other id gets the pop click, including ids
            // missing from ROCKET_BALANCING.
            hapticManager.playSparklerTick()
        } else {
            hapticManager.playPopCrackerClick()
        }

        val currentUses = _remainingUses.value[fireworkId]
        // Only finite counts are decremented; an unknown id or -1 is left alone. A count already
        // at 0 stays 0 while the launch is still counted.
        if (currentUses != null && currentUses != -1) {
            // A new map is built instead of changing the old one, so the StateFlow sees a
            // different value and notifies collectors.
            val updatedUses = _remainingUses.value.toMutableMap()
            updatedUses[fireworkId] = (currentUses - 1).coerceAtLeast(0)
            _remainingUses.value = updatedUses
        }

        // Benachrichtige Objective Evaluator über den Start der Farbe
        objectiveEvaluator?.onLaunch(getFireworkColors(fireworkId))

        Timber.d("GameplayScene registerLaunch: $fireworkId, total launched=${_totalLaunched.value}")

        // Prüfe, ob Munition aller verfügbaren Typen verschossen wurde -> Session beenden ("Score-Erzwingung")
        if (!hasAnyUsesLeft()) {
            Timber.d("GameplayScene registerLaunch: All available launcher uses exhausted!")
            // Ends the round once no rocket type has uses left, judging it by the usual win rules.
            triggerSessionFinish()
        }
    }

    /**
     * Registriert einen Funkenflug-Treffer und erhöht bzw. resettet den Combo Multiplikator.
     */
    fun registerBloom(fireworkId: String, bloomX: Float, bloomY: Float, baseScore: Int = 40) {
        // Counts the bloom first, so even an id missing from ROCKET_BALANCING adds to
        // successLaunches and gets haptics. Such an id then returns at the specs lookup without
        // scoring or resetting the combo.
        successLaunches++

        // Playback feedback acoustics and strength per firework type rarity
        when (fireworkId) {
            "FW001" -> hapticManager.playSparklerTick()
            "FW002", "FW003", "FW005", "FW006" -> {
                // Rockets fall into three feedback tiers, and higher tiers pass larger values to
                // screenShake.trigger. Every id not named in these branches, including FW013 to
                // FW020, takes the strongest tier.
                hapticManager.playCommonBloom()
                screenShake.trigger(0.04f, 0.15f)
            }
            "FW004", "FW007", "FW008", "FW009", "FW010", "FW011", "FW012" -> {
                hapticManager.playEpicBloom()
                screenShake.trigger(0.10f, 0.25f)
            }
            else -> {
                hapticManager.playEpicBloom()
                screenShake.trigger(0.22f, 0.40f)
            }
        }

        val specs = ROCKET_BALANCING[fireworkId] ?: return
        val hitRadius = specs.hitRadius
        
        // ── Multi-Hit hit threshold calculations & Health/Persistent Zones system ──
        val hitTargets = mutableListOf<GameTarget>()
        val damagedTargets = mutableListOf<Pair<GameTarget, Float>>() // target to new health
        // Read without the lock. The later write maps over the list current at that moment and
        // matches by id, so targets spawned meanwhile are kept and targets removed meanwhile stay
        // gone.
        val activeTargets = _targets.value
        
        // Persistent rockets deal no damage here; their zone hurts targets frame by frame in
        // updateTargets.
        val isPersistent = specs.blastIntensity == "Persistent"
        
        if (isPersistent) {
            // === Luminöses Bombennest-Feld platzieren ===
            val durationMs = if (fireworkId == "FW008") 1800L else 2200L
            // The zone uses the rocket's hitRadius: FW008 leaves a 1.3-unit zone for 1.8 s and
            // FW013 a 1.5-unit zone for 2.2 s. Because both hit lists stay empty, the call ends in
            // the miss branch, which skips feedback and leaves the combo unchanged.
            val newZone = PersistentZone(
                id = "P_${System.currentTimeMillis()}_$fireworkId",
                x = bloomX,
                y = bloomY,
                radius = hitRadius,
                durationMs = durationMs,
                fireworkId = fireworkId,
                scorePotential = specs.scorePotential
            )
            _persistentZones.value = _persistentZones.value + newZone
            Timber.d("GameplayScene: Spawned persistent zone for $fireworkId at ($bloomX, $bloomY)")
        } else {
            // === Normaltreffer berechnen ===
            for (target in activeTargets) {
                val dx = target.x - bloomX
                val dy = target.y - bloomY
                val dist = Math.sqrt((dx * dx + dy * dy).toDouble()).toFloat()
                val maxAllowance = target.radius + hitRadius
                
                if (dist <= maxAllowance) {
                    // ratio is 0 at the target's centre and 1 at the edge of reach. The damage
                    // table compares it with a core size for each intensity.
                    val ratio = if (maxAllowance > 0f) dist / maxAllowance else 0f
                    
                    // Bestimme Schadenspunkte je Intensität & Nähe zum Kern
                    val dmg = when (specs.blastIntensity) {
                        "Medium" -> if (ratio <= 0.35f) 1.20f else 0.60f
                        "High" -> if (ratio <= 0.65f) 1.60f else 0.80f
                        "Precise" -> if (ratio <= 0.18f) 1.0f else 0.40f
                        "Destructive" -> 2.20f
                        else -> 1.0f // Low / standard Einschlag
                    }
                    
                    // Example: FW002 (Medium, hitRadius 0.9) against a MEDIUM target (radius 0.42)
                    // reaches 1.32, and its core is the inner 0.462, where a hit deals 1.2. At
                    // level 10 that target has 1.2 × 1.27 = 1.524 health, so it survives with
                    // 0.324 and goes to damagedTargets.
                    val newHealth = target.health - dmg
                    if (newHealth <= 0f) {
                        hitTargets.add(target)
                    } else {
                        damagedTargets.add(Pair(target, newHealth))
                    }
                }
            }
        }

        var feedbackLabel = ""
        var feedbackColor = ""
        var addedScore = 0
        var mainFeedback = HitFeedback.MISS

        if (hitTargets.isNotEmpty() || damagedTargets.isNotEmpty()) {
            // ✅ Treffer/Denatur-Feedback validieren!
            val hitIds = hitTargets.map { it.id }.toSet()
            // Keyed by id, so the locked write below applies damage to whichever entry for that
            // target is current.
            val damagedIdsMap = damagedTargets.associate { it.first.id to it.second }

            synchronized(_targets) {
                // Entferne vernichtete, modifiziere beschädigte Ballons Health
                _targets.value = _targets.value.mapNotNull { t ->
                    if (hitIds.contains(t.id)) {
                        null
                    } else if (damagedIdsMap.containsKey(t.id)) {
                        // The entry is replaced by a copy with lower health. Its position and
                        // velocity come from the current list, not from the snapshot used for hit
                        // testing.
                        t.copy(health = damagedIdsMap[t.id]!!)
                    } else {
                        t
                    }
                }
            }

            // === Handle Zerstörte Ballons Scoring ===
            if (hitTargets.isNotEmpty()) {
                _targetsDestroyed.value += hitTargets.size
                
                var minDistance = Float.MAX_VALUE
                var bestTarget: GameTarget? = null
                for (t in hitTargets) {
                    val dx = t.x - bloomX
                    val dy = t.y - bloomY
                    val dist = Math.sqrt((dx * dx + dy * dy).toDouble()).toFloat()
                    if (dist < minDistance) {
                        minDistance = dist
                        bestTarget = t
                    }
                }

                // The target nearest the bloom sets the grade for every target this bloom
                // destroyed, and its own radius sets the reach used for the ratio.
                val best = bestTarget!!
                val maxAllowance = best.radius + hitRadius
                val ratio = if (maxAllowance > 0f) minDistance / maxAllowance else 0f

                // Example: a ratio of 0.3 is EXCELLENT, ×1.5, and anything above 0.60 is GOOD,
                // ×1.0.
                val baseMultiplier = when {
                    ratio <= 0.15f -> HitFeedback.PERFECT.multiplier
                    ratio <= 0.35f -> HitFeedback.EXCELLENT.multiplier
                    ratio <= 0.60f -> HitFeedback.GREAT.multiplier
                    else -> HitFeedback.GOOD.multiplier
                }

                var basePoints = hitTargets.sumOf { it.value }
                // Example: destroying two MEDIUM targets (75 each) and one LOW target (25) at
                // ratio 0.3 with combo 2 gives 175 × 1.5 × 2 = 525. The three-target cluster bonus
                // below then doubles it to 1050.
                addedScore = (basePoints * baseMultiplier * _combo.value).toInt()

                // Uses the same thresholds as baseMultiplier. Changing one without the other makes
                // the label disagree with the score.
                mainFeedback = when {
                    ratio <= 0.15f -> HitFeedback.PERFECT
                    ratio <= 0.35f -> HitFeedback.EXCELLENT
                    ratio <= 0.60f -> HitFeedback.GREAT
                    else -> HitFeedback.GOOD
                }

                // Two kills multiply the score by 1.5, and three or more by 2.0. The cluster label
                // replaces the grade label and shows the final added score.
                if (hitTargets.size >= 2) {
                    val clusterMultiplier = if (hitTargets.size == 2) 1.5f else 2.0f
                    addedScore = (addedScore * clusterMultiplier).toInt()
                    feedbackLabel = "CLUSTER BURST x${hitTargets.size}!\n+$addedScore ✨"
                    feedbackColor = "#FFD700"
                } else {
                    feedbackLabel = mainFeedback.label
                    feedbackColor = mainFeedback.colorHex
                }

                _score.value += addedScore
                // Rises by the number of targets destroyed, capped at 10, so a three-kill bloom
                // from combo 8 ends at 10.
                _combo.value = (_combo.value + hitTargets.size).coerceAtMost(10)
                maxComboReached = maxOf(maxComboReached, _combo.value)
                _comboTimer.value = 4f

                // onBloom is called once with the new combo, then onDestroyTarget once per
                // destroyed target.
                objectiveEvaluator?.onBloom(_combo.value)
                hitTargets.forEach { _ ->
                    objectiveEvaluator?.onDestroyTarget()
                }
            }

            // === Handle Partiellen Schaden (Gesundheitsschank) ===
            for ((t, newHp) in damagedTargets) {
                // Partielles Feedback "Health Reduced to X%"
                val hpPercentage = (newHp * 100).toInt()
                // Each damaged survivor adds a flat 15 points, with no combo factor and no change
                // to the combo or its timer. The HP text shows health × 100, not a share of
                // maxHealth, so the 0.324 left in the earlier example reads 32%.
                val partialScore = 15 // kleiner Punkteanteil
                _score.value += partialScore
                
                sceneScope.launch {
                    _bloomEvents.emit(BloomEvent(t.x, t.y, partialScore, "⚡ HP: $hpPercentage%", "#FFC107"))
                }
            }

        } else {
            // 🚀 Bei Persistent hat der Explosionseffekt selbst am Boden/Himmel alles erledigt, kein Feedback nötig.
            if (specs.blastIntensity != "Persistent") {
                // Prüfung, ob sich ein Ziel knapp in Nähe der Bloom-Position befindet (Near Miss)
                var isNearMiss = false
                // Checks the snapshot taken before any hit. The reach grows by 0.8 beyond the hit
                // allowance: 2.12 for FW002 against a MEDIUM target.
                for (target in activeTargets) {
                    val dx = target.x - bloomX
                    val dy = target.y - bloomY
                    val dist = Math.sqrt((dx * dx + dy * dy).toDouble()).toFloat()
                    val nearMissThreshold = target.radius + hitRadius + 0.8f
                    if (dist <= nearMissThreshold) {
                        isNearMiss = true
                        break
                    }
                }

                // Any non-persistent bloom that neither destroys nor damages a target resets the
                // combo to 1. The combo timer keeps running and sets it to 1 again when it
                // expires.
                _combo.value = 1
                objectiveEvaluator?.updateCombo(1)

                if (isNearMiss) {
                    feedbackLabel = HitFeedback.NEAR_MISS.label
                    feedbackColor = HitFeedback.NEAR_MISS.colorHex
                } else {
                    feedbackLabel = HitFeedback.MISS.label
                    feedbackColor = HitFeedback.MISS.colorHex
                }
            }
        }

        // An empty label means no main event. Persistent blooms and blooms that only damaged
        // targets emit nothing here, though each damaged target has already emitted its own HP
        // event.
        if (feedbackLabel.isNotEmpty()) {
            val content = feedbackLabel
            val color = feedbackColor
            val finalAddedScore = addedScore
            
            sceneScope.launch {
                _bloomEvents.emit(BloomEvent(bloomX, bloomY, finalAddedScore, content, color))
            }
        }
        
        Timber.d("GameplayScene registerBloom: $fireworkId at coordinates ($bloomX, $bloomY). Targets hit=${hitTargets.size}, Feedback=$feedbackLabel, Added score=$addedScore, combo=${_combo.value}x")
    }

    private fun getFireworkColors(fireworkId: String): List<String> {
        // These colours go to objectiveEvaluator.onLaunch. Ids not listed, including FW006, FW011
        // and FW015 to FW020, report White.
        return when (fireworkId) {
            "FW002" -> listOf("Red")
            "FW003" -> listOf("Blue")
            "FW004" -> listOf("Gold")
            "FW005" -> listOf("Pink")
            "FW007" -> listOf("Orange", "Yellow")
            "FW008" -> listOf("Orange", "Yellow")
            "FW009" -> listOf("Gold")
            "FW012" -> listOf("Red")
            "FW013" -> listOf("Purple")
            "FW014" -> listOf("Magenta")
            "FW001", "FW010" -> listOf("Green")
            else -> listOf("White")
        }
    }

    fun calculateStarsEarned(): Int {
        // A round below the mission's kill target earns 0 stars. The thresholds scale with the sum
        // of 1..targetKills, each term capped at 10. For 5 kills the sum is 15, so 3 stars need
        // 1650 points and 2 stars need 900. For 12 kills the sum is 55 + 10 + 10 = 75. A kill
        // target of 0 or less gives zero thresholds and therefore 3 stars.
        val targetKills = CampaignStrategy.getTargetKillsForMission(activeMissionId)
        val finalScore = _score.value
        val destroyed = _targetsDestroyed.value
        
        if (destroyed < targetKills) return 0
        
        var sumOfCombos = 0
        for (i in 1..targetKills) {
            sumOfCombos += i.coerceAtMost(10)
        }
        
        val threeStarThreshold = sumOfCombos * 110
        val twoStarThreshold = sumOfCombos * 60

        return when {
            finalScore >= threeStarThreshold -> 3
            finalScore >= twoStarThreshold -> 2
            else -> 1
        }
    }

    fun saveSessionProgress(missionId: String? = null) {
        // Everything runs later in sceneScope, so score, launches and the won flag are read when
        // the coroutine runs, not when this is called. If no profile is stored, a fresh level-1
        // profile takes its place before totals are added.
        sceneScope.launch {
            try {
                val currentProgress = playerProgressRepository.getPlayerProgressOneShot() 
                    ?: PlayerProgress(level = 1, xp = 0, totalSparkles = 0, totalFestivalCoins = 0, totalStars = 0, totalLaunches = 0, streakDays = 0, lastPlayDate = System.currentTimeMillis())

                // 1. Calculate stars if it's a successful campaign
                var starsEarned = 0
                // Stars require campaign mode, a mission id and a won round. Free play and rounds
                // ended by triggerLauncherDetonation add 0.
                if (isCampaignMode && missionId != null && _isSessionWon.value) {
                    starsEarned = calculateStarsEarned()
                }

                // 2. Summiere auf
                val newSparkles = currentProgress.totalSparkles + _score.value.toLong()
                // Coins use integer division, so a score of 1234 adds 123.
                val newCoins = currentProgress.totalFestivalCoins + _score.value / 10
                val newStars = currentProgress.totalStars + starsEarned
                val newLaunches = currentProgress.totalLaunches + totalLaunched.value.toLong()

                val updatedProgress = currentProgress.copy(
                    totalSparkles = newSparkles,
                    totalStars = newStars,
                    totalFestivalCoins = newCoins,
                    totalLaunches = newLaunches
                )

                // 3. Speichern
                playerProgressRepository.savePlayerProgress(updatedProgress)

                // 4. Mission abschliessen
                if (isCampaignMode && missionId != null && starsEarned > 0) {
                    // A mission is completed only with at least one star. A round won on
                    // objectives but short of the kill target is saved without completing the
                    // mission.
                    missionRepository.completeMission(missionId, starsEarned)
                    Timber.d("GameplayScene Campaign mission $missionId finished with $starsEarned stars.")
                }

                // Achievements are checked against the totals just saved and the round's best
                // combo.
                achievementChecker.checkAchievements(updatedProgress, maxComboReached)

                Timber.d("GameplayScene session progress persisted successfully.")
            } catch (e: Exception) {
                // Any exception from loading, saving or checking achievements is logged and
                // dropped. The in-memory round state is left as it was.
                Timber.e(e, "GameplayScene failed to save session progress.")
            }
        }
    }

    /**
     * Erzeugt ein neues Ziel an einer zufälligen Himmelsposition,
     * falls das aktive Ziel-Limit noch nicht erreicht wurde.
     */
    private fun spawnTargetIfNeeded(maxActiveTargetsLimit: Int = maxActiveTargets) {
        val currentList = _targets.value
        // Reads the list without the lock; the add at the end takes the lock again.
        if (currentList.size >= maxActiveTargetsLimit) return

        // Unseeded, so positions, tiers and speeds differ on every run.
        val rand = Random()
        var spawnX = 0f
        var spawnY = 0f
        var radius = 0.42f
        var tooClose = false
        var selectedTier = TargetTier.MEDIUM

        // 1. Collision-free Auftrittsuche innerhalb von maximal 5 Positionsversuchen
        for (attempts in 1..5) {
            // Zufällige Koordinaten über den gesamten Himmel (mit safe margins an den Außenrändern)
            spawnX = rand.nextFloat() * 7.6f - 3.8f
            // X falls in [-3.8, 3.8) and Y in [2.4, 8.5), inside the wrap bounds updateTargets
            // uses for every tier.
            spawnY = rand.nextFloat() * 6.1f + 2.4f
            
            // Zufällige Tiers
            val choice = rand.nextFloat()
            // Each attempt rolls a new tier: 15 % HIGH, 35 % LOW, 50 % MEDIUM. The tier and
            // position both come from the last attempt made.
            selectedTier = when {
                choice < 0.15f -> TargetTier.HIGH
                choice < 0.50f -> TargetTier.LOW
                else -> TargetTier.MEDIUM
            }
            radius = when (selectedTier) {
                TargetTier.LOW -> 0.55f
                TargetTier.MEDIUM -> 0.42f
                TargetTier.HIGH -> 0.28f
            }

            tooClose = false
            for (t in currentList) {
                val dx = t.x - spawnX
                val dy = t.y - spawnY
                val dist = Math.sqrt((dx * dx + dy * dy).toDouble()).toFloat()
                
                // Collision-Region: Radien-Summe zuzüglich komfortabler freier Raketen-Lauffläche (ca. 1.2m)
                val safeGap = (t.radius + radius) + 1.2f
                // Example: two MEDIUM targets must be at least 0.42 + 0.42 + 1.2 = 2.04 apart.
                if (dist < safeGap) {
                    tooClose = true
                    break
                }
            }
            if (!tooClose) break
        }

        // Falls Crowded zu hoch, spawne keine doppelten Ziele! Rakete muss entscheiden!
        if (tooClose && currentList.isNotEmpty()) {
            // With an empty sky the first attempt always passes. With targets present and five
            // failed attempts, nothing spawns.
            return
        }

        val baseSpeed = when (selectedTier) {
            TargetTier.LOW -> rand.nextFloat() * 0.4f + 0.6f   // 0.6 bis 1.0
            TargetTier.MEDIUM -> rand.nextFloat() * 0.6f + 1.2f // 1.2 bis 1.8
            TargetTier.HIGH -> rand.nextFloat() * 1.0f + 2.2f   // 2.2 bis 3.2
        }

        // Skaliere Geschwindigkeit mit der Mission Nummer
        val missionNum = activeMissionId?.filter { it.isDigit() }?.toIntOrNull() ?: 10
        // Level 1 moves at half the base speed, level 10 at 0.815× and level 30 at 1.515×. The 2.0
        // cap takes effect from level 44.
        val speedMultiplier = (0.5f + (missionNum - 1) * 0.035f).coerceIn(0.3f, 2.0f)
        val speed = baseSpeed * speedMultiplier

        val value = when (selectedTier) {
            TargetTier.LOW -> 25
            TargetTier.MEDIUM -> 75
            TargetTier.HIGH -> 150
        }

        // Lebensdauer der Tiers (limitiert Spieltempo!)
        val maxDurationMs = when (selectedTier) {
            TargetTier.LOW -> 8000L
            TargetTier.MEDIUM -> 6000L
            TargetTier.HIGH -> 4000L
        }

        // Skaliere Bewegungsverhalten mit der Mission Nummer
        val maxComplexityProb = when {
            // Chance of a complex pattern (DIAGONAL, RANDOM, ZIG_ZAG) instead of HORIZONTAL,
            // VERTICAL or CURVED. It is zero up to level 5, 20 % at free play's level 10, and
            // certain from level 26 on.
            missionNum <= 5 -> 0.0f
            missionNum <= 10 -> 0.2f
            missionNum <= 15 -> 0.4f
            missionNum <= 20 -> 0.6f
            missionNum <= 25 -> 0.8f
            else -> 1.0f
        }

        val complexRand = rand.nextFloat()
        val moveType = if (complexRand < maxComplexityProb) {
            val types = listOf(MovementType.DIAGONAL, MovementType.RANDOM, MovementType.ZIG_ZAG)
            types[rand.nextInt(types.size)]
        } else {
            val types = listOf(MovementType.HORIZONTAL, MovementType.VERTICAL, MovementType.CURVED)
            types[rand.nextInt(types.size)]
        }
        // Direction in radians, used for DIAGONAL, RANDOM and ZIG_ZAG velocities.
        val initialAngle = rand.nextFloat() * 2f * 3.14159f

        // Maximaler Gesundheitspunkte-Baseline (linear je Level skaliert, höchstens verdoppelt)
        val baseMaxHealth = when (selectedTier) {
            TargetTier.LOW -> 1.0f
            TargetTier.MEDIUM -> 1.2f
            TargetTier.HIGH -> 1.6f
        }
        // Level 1 keeps base health, level 10 gets ×1.27, and from level 35 the factor is capped
        // at ×2.0. health starts equal to maxHealth through the constructor default.
        val healthMultiplier = (1.0f + (missionNum - 1) * 0.03f).coerceIn(1.0f, 2.0f)
        val maxHealth = baseMaxHealth * healthMultiplier

        // Free play, or a campaign round without a mission id, draws from the five free-play
        // types. Otherwise CampaignStrategy picks the type from the mission id.
        val selectedVisualType = if (!isCampaignMode || activeMissionId == null) {
            // Standard target frequencies for Free Play based on elapsed session time (45s intervals)
            val weights = getTargetWeights(sessionElapsedTime)
            val p = rand.nextFloat()
            var accumulator = 0f
            // Roulette pick: p lands in the first slot whose running sum reaches it. At 60 s the
            // weights are about 0.733 and 0.267, so p up to 0.733 gives TIDDA and anything above
            // gives BAT. picked starts at the first type in case rounding leaves p above the final
            // sum.
            val typesOrder = listOf(
                TargetVisualType.TIDDA,
                TargetVisualType.BAT,
                TargetVisualType.DANGEROUS_OWL,
                TargetVisualType.GALAXY,
                TargetVisualType.CHINESE_DRAGON
            )
            var picked = typesOrder[0]
            for (i in weights.indices) {
                accumulator += weights[i]
                if (p <= accumulator) {
                    picked = typesOrder[i]
                    break
                }
            }
            picked
        } else {
            CampaignStrategy.getTargetVisualType(activeMissionId)
        }

        val newTarget = GameTarget(
            id = "T_$nextTargetId",
            x = spawnX,
            y = spawnY,
            radius = radius,
            speed = speed,
            movementType = moveType,
            value = value,
            tier = selectedTier,
            maxHealth = maxHealth,
            maxDuration = maxDurationMs,
            velX = if (moveType == MovementType.HORIZONTAL || moveType == MovementType.CURVED) {
                // HORIZONTAL and CURVED start with full speed along positive x, and VERTICAL along
                // positive y. The other types split speed along initialAngle.
                speed
            } else if (moveType == MovementType.VERTICAL) {
                0f
            } else {
                speed * cos(initialAngle.toDouble()).toFloat()
            },
            velY = if (moveType == MovementType.VERTICAL) {
                speed
            } else if (moveType == MovementType.HORIZONTAL || moveType == MovementType.CURVED) {
                0f
            } else {
                speed * sin(initialAngle.toDouble()).toFloat()
            },
            angle = initialAngle,
            targetVisualType = selectedVisualType
        )
        synchronized(_targets) {
            // Added under the lock to the list as it is now, not to the snapshot read at the
            // start.
            _targets.value = _targets.value + newTarget
        }
        // The id counter advances only when a target is actually added.
        nextTargetId++
        totalSpawnedInSession++
    }

    /**
     * Sets the free-play mix over session time in 45-second phases; each phase fades one type out
     * while the next fades in. From 225 s on, all five are equal. At 100 s, p ≈ 0.222 gives raw
     * weights 0.10, 0.656 and 0.167 (sum 0.923), which normalise to about 0.108, 0.711 and 0.181.
     */
    private fun getTargetWeights(t: Float): FloatArray {
        val weights = FloatArray(5)
        if (t < 45f) {
            weights[0] = 1.0f
        } else if (t < 90f) {
            val p = (t - 45f) / 45f
            weights[0] = 1.0f - 0.80f * p // 0:1 bis 0:0.2
            weights[1] = 0.80f * p        // 1:0 bis 1:0.8
        } else if (t < 135f) {
            val p = (t - 90f) / 45f
            weights[0] = 0.10f
            weights[1] = 0.80f - 0.65f * p // 1:0.8 bis 1:0.15
            weights[2] = 0.75f * p         // 2:0 bis 2:0.75
        } else if (t < 180f) {
            val p = (t - 135f) / 45f
            weights[0] = 0.10f
            weights[1] = 0.10f
            weights[2] = 0.75f - 0.60f * p // 2:0.75 bis 2:0.15
            weights[3] = 0.65f * p         // 3:0 bis 3:0.65
        } else if (t < 225f) {
            val p = (t - 180f) / 45f
            weights[0] = 0.10f
            weights[1] = 0.10f
            weights[2] = 0.10f
            weights[3] = 0.65f - 0.45f * p // 3:0.65 bis 3:0.20
            weights[4] = 0.50f * p         // 4:0 bis 4:0.5
        } else {
            weights[0] = 0.20f
            weights[1] = 0.20f
            weights[2] = 0.20f
            weights[3] = 0.20f
            weights[4] = 0.20f
        }

        // Normalize probabilities so sum is exactly 1.0
        val sum = weights.sum()
        // The middle phases' raw weights do not sum to 1, so dividing by the sum turns them into
        // probabilities for the roulette pick.
        if (sum > 0) {
            for (i in weights.indices) {
                weights[i] = weights[i] / sum
            }
        }
        return weights
    }

    /**
     * Bewegt alle Ziele formatspezifisch und lässt sie an den Rändern auf der Gegenseite wieder erscheinen.
     */
    private fun updateTargets(dt: Float) {
        val currentList = _targets.value
        // With no targets this returns before the convergence timer advances, so convergence
        // scheduling pauses while the sky is empty.
        if (currentList.isEmpty()) return

        val updatedList = mutableListOf<GameTarget>()
        val now = System.currentTimeMillis()
        val rand = Random()

        // Scheduling Convergence Event logic
        convergenceTimer += dt
        // Once 9 seconds pass, one roll decides. A 30 % chance, with at least two targets, starts
        // convergence. Otherwise the timer drops to 4, so the next roll comes 5 seconds later.
        if (!isConvergenceActive && convergenceTimer >= 9f) {
            if (rand.nextFloat() < 0.3f && currentList.size >= 2) {
                isConvergenceActive = true
                convergenceTimer = 0f
                // Convergence point in safe bounds
                convergencePointX = rand.nextFloat() * 5f - 2.5f
                convergencePointY = rand.nextFloat() * 5.5f + 2.5f

                // Up to three randomly chosen targets converge.
                val converging = currentList.shuffled().take(3).map { it.id }.toSet()
                for (idx in currentList.indices) {
                    val t = currentList[idx]
                    if (converging.contains(t.id)) {
                        val dirX = convergencePointX - t.x
                        val dirY = convergencePointY - t.y
                        val len = Math.sqrt((dirX * dirX + dirY * dirY).toDouble()).toFloat()
                        // A target already within 0.1 of the point keeps its old velocity, which
                        // also avoids dividing by a near-zero length.
                        if (len > 0.1f) {
                            // Optimiere cross-überschneidende Flugvektoren zur Nähe des Konvergenzpunktes
                            t.velX = (dirX / len) * t.speed * 1.30f
                            // Velocity is written into the objects of the current list, and the
                            // copies made below carry it forward. HORIZONTAL uses only velX,
                            // VERTICAL only velY, and CURVED recomputes y from x. So only
                            // DIAGONAL, RANDOM and ZIG_ZAG head straight for the point, and RANDOM
                            // picks a new direction within 1.2 s anyway.
                            t.velY = (dirY / len) * t.speed * 1.30f
                        }
                    }
                }
                Timber.d("Convergence event active towards ($convergencePointX, $convergencePointY)")
            } else {
                // If not active, check again soon
                convergenceTimer = 4.0f
            }
        }

        // Handle Convergence duration
        if (isConvergenceActive && convergenceTimer >= 3.0f) {
            // Convergence lasts 3 seconds. The timer restarts at 0, so the next roll needs another
            // 9 seconds.
            isConvergenceActive = false
            convergenceTimer = 0f
            // Restore standard movement velocity vectors
            for (idx in currentList.indices) {
                // Every target is restored, not only the converged ones, so every DIAGONAL, RANDOM
                // or ZIG_ZAG target gets a fresh random direction when convergence ends.
                val t = currentList[idx]
                when (t.movementType) {
                    MovementType.HORIZONTAL, MovementType.CURVED -> {
                        t.velX = t.speed
                        t.velY = 0f
                    }
                    MovementType.VERTICAL -> {
                        t.velX = 0f
                        t.velY = t.speed
                    }
                    MovementType.DIAGONAL, MovementType.RANDOM, MovementType.ZIG_ZAG -> {
                        val angle = rand.nextFloat() * 2f * 3.14159f
                        t.velX = t.speed * cos(angle.toDouble()).toFloat()
                        t.velY = t.speed * sin(angle.toDouble()).toFloat()
                    }
                }
            }
            Timber.d("Convergence event ended.")
        }

        // Zones as they stand this frame, after update has dropped the expired ones.
        val zones = _persistentZones.value

        for (t in currentList) {
            // Changes the object from the current list; the copy made below inherits the new
            // value.
            t.timeElapsed += dt
            
            var nx = t.x
            var ny = t.y

            // Verlustbereiche: Ziele reappearen links/rechts auf gleicher Höhe (Targets are never lost at borders!)
            val minX = -3.8f - t.radius - 0.20f
            // Bounds grow with the target's radius. A MEDIUM target wraps beyond ±4.42
            // horizontally and moves in y between 2.12 and 9.12.
            val maxX = 3.8f + t.radius + 0.20f
            
            // Untere Grenze der Flughöhe liegt bei 1.7f
            val minY = 1.7f + t.radius
            // Obere Grenze der Flughöhe liegt bei 8.5f
            val maxY = 8.5f + t.radius + 0.20f

            when (t.movementType) {
                MovementType.HORIZONTAL -> {
                    nx += t.velX * dt
                    // Crossing a bound moves the target to the opposite bound at the same height.
                    if (t.velX > 0 && nx > maxX) {
                        nx = minX
                    } else if (t.velX < 0 && nx < minX) {
                        nx = maxX
                    }
                }
                MovementType.CURVED -> {
                    nx += t.velX * dt
                    if (t.velX > 0 && nx > maxX) {
                        nx = minX
                    } else if (t.velX < 0 && nx < minX) {
                        nx = maxX
                    }
                    // Height depends on x alone: startY plus a sine of 1.5·x with amplitude 1,
                    // then clamped. A curved target therefore traces the same wave on every pass.
                    ny = t.startY + sin(nx * 1.5f) * 1.0f
                    ny = ny.coerceIn(minY, maxY)
                }
                MovementType.VERTICAL -> {
                    ny += t.velY * dt
                    // Wraps between minY and maxY and keeps x unchanged.
                    if (t.velY > 0 && ny > maxY) {
                        ny = minY
                    } else if (t.velY < 0 && ny < minY) {
                        ny = maxY
                    }
                }
                MovementType.DIAGONAL -> {
                    nx += t.velX * dt
                    ny += t.velY * dt
                    
                    // Each axis wraps independently, so a target leaving through a corner
                    // reappears at the opposite corner.
                    if (nx > maxX) {
                        nx = minX
                    } else if (nx < minX) {
                        nx = maxX
                    }
                    
                    if (ny > maxY) {
                        ny = minY
                    } else if (ny < minY) {
                        ny = maxY
                    }
                }
                MovementType.RANDOM -> {
                    // Every 1.2 s of its own clock, the target picks a new random direction at its
                    // speed.
                    if (t.timeElapsed > 1.2f) {
                        t.timeElapsed = 0f
                        val angle = rand.nextFloat() * 2f * 3.14159f
                        t.velX = t.speed * cos(angle.toDouble()).toFloat()
                        t.velY = t.speed * sin(angle.toDouble()).toFloat()
                    }
                    nx += t.velX * dt
                    ny += t.velY * dt
                    
                    if (nx > maxX) {
                        nx = minX
                    } else if (nx < minX) {
                        nx = maxX
                    }
                    
                    if (ny > maxY) {
                        ny = minY
                    } else if (ny < minY) {
                        ny = maxY
                    }
                }
                MovementType.ZIG_ZAG -> {
                    // Every 0.8 s the horizontal velocity flips while the vertical part stays the
                    // same.
                    if (t.timeElapsed > 0.8f) {
                        t.timeElapsed = 0f
                        t.velX = -t.velX
                    }
                    nx += t.velX * dt
                    ny += t.velY * dt
                    
                    if (nx > maxX) {
                        nx = minX
                    } else if (nx < minX) {
                        nx = maxX
                    }
                    
                    if (ny > maxY) {
                        ny = minY
                    } else if (ny < minY) {
                        ny = maxY
                    }
                }
            }

            // Prüfen auf Treffer mit aktiven explosiven Bombennester-Nestern (Persistent damage)
            var activeDmg = 0f
            var didHitZone = false
            // Verwende directly accessed activeZones of this frame (beginning of update frame)
            for (zone in zones) {
                val dx = nx - zone.x
                val dy = ny - zone.y
                val dist = Math.sqrt((dx * dx + dy * dy).toDouble()).toFloat()
                if (dist <= t.radius + zone.radius) {
                    // Each overlapping zone drains 5 health per second, so two overlapping zones
                    // drain 10. A level-10 MEDIUM target (1.524 health) inside one zone burns out
                    // in about 0.3 s. The test uses the new position.
                    activeDmg += dt / 0.20f // 5 Gesundheitspunkte pro Sekunde je Zone
                    didHitZone = true
                }
            }

            if (didHitZone && activeDmg > 0f) {
                val nextHealth = t.health - activeDmg
                // A burnt target is left out of updatedList, which removes it. It scores like a
                // swipe kill: value × 2.0 × combo, then combo +1 and a fresh 4-second window.
                if (nextHealth <= 0f) {
                    // Vollzogener Ziel-Burn durch persistierten Explosionsbereich!
                    _targetsDestroyed.value += 1
                    
                    val multiplier = HitFeedback.PERFECT.multiplier
                    val addedScore = (t.value * multiplier * _combo.value).toInt()
                    _score.value += addedScore
                    _combo.value = (_combo.value + 1).coerceAtMost(10)
                    maxComboReached = maxOf(maxComboReached, _combo.value)
                    _comboTimer.value = 4f
                    
                    objectiveEvaluator?.onBloom(_combo.value)
                    objectiveEvaluator?.onDestroyTarget()
                    
                    val x = nx
                    val y = ny
                    sceneScope.launch {
                        _bloomEvents.emit(BloomEvent(x, y, addedScore, "BURN BURST! ✨", "#FF5500"))
                    }
                } else {
                    // Fortfahren mit gemindertem Fluch-Schaden!
                    updatedList.add(t.copy(x = nx, y = ny, health = nextHealth))
                }
            } else {
                // Einfach verschoben und in Autonomie weiter!
                updatedList.add(t.copy(x = nx, y = ny))
            }
        }

        synchronized(_targets) {
            // The whole list is replaced with the moved copies, and burnt targets are absent from
            // it.
            _targets.value = updatedList
        }
    }
}
