package com.renrolor.game.ui.screens

import androidx.compose.foundation.pager.PagerState

/** Animates the pager one page forward. */
suspend fun advanceToNextPage(pagerState: PagerState) {
    // Suspends until the scroll animation ends; from page 2 it targets page 3.
    pagerState.animateScrollToPage(pagerState.currentPage + 1)
}
