/*
 * Builds the one Room database for the app, stored as renrolor.db, and exposes each of its six
 * DAOs as a singleton binding, so classes can receive a DAO directly instead of the database.
 * Every DAO provider depends on provideDatabase, so Hilt creates the database first and all DAOs
 * come from the same instance.
 */
package com.renrolor.game.core.di

import android.content.Context
import androidx.room.Room
import com.renrolor.game.data.local.database.RenrolorDatabase
import com.renrolor.game.data.local.database.dao.AchievementProgressDao
import com.renrolor.game.data.local.database.dao.EnvironmentCollectionDao
import com.renrolor.game.data.local.database.dao.FireworkCollectionDao
import com.renrolor.game.data.local.database.dao.MissionProgressDao
import com.renrolor.game.data.local.database.dao.PlayerProgressDao
import com.renrolor.game.data.local.database.dao.SavedShowDao
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {

    @Provides
    @Singleton
    fun provideDatabase(
        @ApplicationContext context: Context
    ): RenrolorDatabase {
        // Because of the destructive fallback, a schema version change without a matching
        // migration drops and recreates all tables, which erases every stored row on upgrade.
        return Room.databaseBuilder(
            context,
            RenrolorDatabase::class.java,
            "renrolor.db"
        )
        .fallbackToDestructiveMigration() // Recreate on schema change
        .build()
    }

    /**
     * Each DAO provider below follows this pattern: it takes the singleton database and returns
     * the result of the matching accessor.
     */
    @Provides
    @Singleton
    fun providePlayerProgressDao(db: RenrolorDatabase): PlayerProgressDao {
        return db.playerProgressDao()
    }

    @Provides
    @Singleton
    fun provideFireworkCollectionDao(db: RenrolorDatabase): FireworkCollectionDao {
        return db.fireworkCollectionDao()
    }

    @Provides
    @Singleton
    fun provideEnvironmentCollectionDao(db: RenrolorDatabase): EnvironmentCollectionDao {
        return db.environmentCollectionDao()
    }

    @Provides
    @Singleton
    fun provideMissionProgressDao(db: RenrolorDatabase): MissionProgressDao {
        return db.missionProgressDao()
    }

    @Provides
    @Singleton
    fun provideAchievementProgressDao(db: RenrolorDatabase): AchievementProgressDao {
        return db.achievementProgressDao()
    }

    @Provides
    @Singleton
    fun provideSavedShowDao(db: RenrolorDatabase): SavedShowDao {
        return db.savedShowDao()
    }
}
