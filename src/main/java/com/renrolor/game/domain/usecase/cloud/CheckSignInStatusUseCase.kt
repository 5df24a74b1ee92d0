/*
 * Passes GpgsManager's isSignedIn StateFlow through unchanged, so callers can observe sign-in
 * changes and read the current value.
 */
package com.renrolor.game.domain.usecase.cloud

import com.renrolor.game.data.cloud.GpgsManager
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow

class CheckSignInStatusUseCase @Inject constructor(
    private val gpgsManager: GpgsManager
) {
    operator fun invoke(): StateFlow<Boolean> = gpgsManager.isSignedIn
}
