/*
 * Wires the content loading chain as singletons: one AssetLoader made from the application
 * context, and one ContentParser that receives that same AssetLoader, so both share a single
 * loader instance.
 */
package com.renrolor.game.core.di

import android.content.Context
import com.renrolor.game.data.local.assets.AssetLoader
import com.renrolor.game.data.local.assets.ContentParser
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object ContentModule {

    @Provides
    @Singleton
    fun provideAssetLoader(
        @ApplicationContext context: Context
    ): AssetLoader = AssetLoader(context)

    @Provides
    @Singleton
    fun provideContentParser(
        assetLoader: AssetLoader
    ): ContentParser = ContentParser(assetLoader)
}
