/*
 * Adds an endlessly repeating marquee that waits one second before scrolling, 1.2 seconds between
 * loops, with a container-wide gap.
 */
package com.dalnovo.android.components

import androidx.compose.foundation.MarqueeSpacing
import androidx.compose.foundation.basicMarquee
import androidx.compose.ui.Modifier

internal fun Modifier.overflowMarquee(): Modifier =
    basicMarquee(
        iterations = Int.MAX_VALUE,
        repeatDelayMillis = 1_200,
        initialDelayMillis = 1_000,
        spacing = MarqueeSpacing.fractionOfContainer(1f)
    )
