/*
 * Declares Flow balances for three currencies with suspend add operations; only sparkles use Long
 * and offer a deduct that returns a Boolean.
 */
package com.renrolor.game.domain.repository

import kotlinx.coroutines.flow.Flow

interface CurrencyRepository {
    fun getSparkles(): Flow<Long>
    fun getStars(): Flow<Int>
    fun getFestivalCoins(): Flow<Int>
    suspend fun addSparkles(amount: Long)
    suspend fun addStars(amount: Int)
    suspend fun addFestivalCoins(amount: Int)
    suspend fun deductSparkles(amount: Long): Boolean
}
