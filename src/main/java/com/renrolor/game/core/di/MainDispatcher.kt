package com.renrolor.game.core.di

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * Standard Coroutine Dispatchers configurations to pass in as Qualifiers.
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class MainDispatcher
