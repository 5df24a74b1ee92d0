/*
 * Supplies the single app-wide GpgsManager, built with the application context rather than an
 * activity so it is not tied to any one screen.
 */
package com.renrolor.game.core.di

import android.content.Context
import com.renrolor.game.data.cloud.GpgsManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object CloudModule {

    @Provides
    @Singleton
    fun provideGpgsManager(
        @ApplicationContext context: Context
    ): GpgsManager = GpgsManager(context)
}
