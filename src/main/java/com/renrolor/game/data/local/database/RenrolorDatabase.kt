/*
 * Declares the Room database that holds player progress, saved shows and the firework, mission,
 * environment and achievement tables, and hands out one DAO per table. Callers reach every table
 * only through these accessor methods, and Room builds each DAO's code from its annotations.
 */
package com.renrolor.game.data.local.database

import androidx.room.Database
import androidx.room.RoomDatabase
import com.renrolor.game.data.local.database.dao.AchievementProgressDao
import com.renrolor.game.data.local.database.dao.EnvironmentCollectionDao
import com.renrolor.game.data.local.database.dao.FireworkCollectionDao
import com.renrolor.game.data.local.database.dao.MissionProgressDao
import com.renrolor.game.data.local.database.dao.PlayerProgressDao
import com.renrolor.game.data.local.database.dao.SavedShowDao
import com.renrolor.game.data.local.database.entity.AchievementProgressEntity
import com.renrolor.game.data.local.database.entity.EnvironmentCollectionEntity
import com.renrolor.game.data.local.database.entity.FireworkCollectionEntity
import com.renrolor.game.data.local.database.entity.MissionProgressEntity
import com.renrolor.game.data.local.database.entity.PlayerProgressEntity
import com.renrolor.game.data.local.database.entity.SavedShowEntity

/**
 * Room checks a schema hash when the database opens, so changing any listed entity without raising
 * version makes opening fail; exportSchema false means no schema file is written.
 */
@Database(
    entities = [
        PlayerProgressEntity::class,
        SavedShowEntity::class,
        FireworkCollectionEntity::class,
        MissionProgressEntity::class,
        EnvironmentCollectionEntity::class,
        AchievementProgressEntity::class
    ],
    version = 4,
    exportSchema = false
)
/**
 * Room generates the subclass and the body of each abstract DAO getter.
 */
abstract class RenrolorDatabase : RoomDatabase() {
    abstract fun playerProgressDao(): PlayerProgressDao
    abstract fun savedShowDao(): SavedShowDao
    abstract fun fireworkCollectionDao(): FireworkCollectionDao
    abstract fun missionProgressDao(): MissionProgressDao
    abstract fun environmentCollectionDao(): EnvironmentCollectionDao
    abstract fun achievementProgressDao(): AchievementProgressDao
}
