/*
 * Binds each of the eight domain repository interfaces to its data-layer implementation as an
 * app-wide singleton, so the domain side depends only on the interfaces. Because these are @Binds
 * rather than @Provides, each Impl class must be constructible by Hilt itself, along with its own
 * dependencies, such as the DAOs from DatabaseModule.
 */
package com.renrolor.game.core.di

import com.renrolor.game.data.repository.AchievementRepositoryImpl
import com.renrolor.game.data.repository.CloudSaveRepositoryImpl
import com.renrolor.game.data.repository.CurrencyRepositoryImpl
import com.renrolor.game.data.repository.EnvironmentRepositoryImpl
import com.renrolor.game.data.repository.FireworkRepositoryImpl
import com.renrolor.game.data.repository.MissionRepositoryImpl
import com.renrolor.game.data.repository.PlayerProgressRepositoryImpl
import com.renrolor.game.data.repository.ShowRepositoryImpl
import com.renrolor.game.domain.repository.AchievementRepository
import com.renrolor.game.domain.repository.CloudSaveRepository
import com.renrolor.game.domain.repository.CurrencyRepository
import com.renrolor.game.domain.repository.EnvironmentRepository
import com.renrolor.game.domain.repository.FireworkRepository
import com.renrolor.game.domain.repository.MissionRepository
import com.renrolor.game.domain.repository.PlayerProgressRepository
import com.renrolor.game.domain.repository.ShowRepository
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class RepositoryModule {

    @Binds
    @Singleton
    abstract fun bindPlayerProgressRepository(
        impl: PlayerProgressRepositoryImpl
    ): PlayerProgressRepository

    @Binds
    @Singleton
    abstract fun bindFireworkRepository(
        impl: FireworkRepositoryImpl
    ): FireworkRepository

    @Binds
    @Singleton
    abstract fun bindEnvironmentRepository(
        impl: EnvironmentRepositoryImpl
    ): EnvironmentRepository

    @Binds
    @Singleton
    abstract fun bindCurrencyRepository(
        impl: CurrencyRepositoryImpl
    ): CurrencyRepository

    @Binds
    @Singleton
    abstract fun bindMissionRepository(
        impl: MissionRepositoryImpl
    ): MissionRepository

    @Binds
    @Singleton
    abstract fun bindAchievementRepository(
        impl: AchievementRepositoryImpl
    ): AchievementRepository

    @Binds
    @Singleton
    abstract fun bindShowRepository(
        impl: ShowRepositoryImpl
    ): ShowRepository

    /**
     * A new repository needs an interface, an Impl and a matching binding here. Without the
     * binding, injecting the interface fails at build time with a missing binding error.
     */
    @Binds
    @Singleton
    abstract fun bindCloudSaveRepository(
        impl: CloudSaveRepositoryImpl
    ): CloudSaveRepository
}
