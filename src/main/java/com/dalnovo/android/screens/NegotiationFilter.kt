/*
 * Holds a title string paired with a vector icon as immutable data.
 */
package com.dalnovo.android.screens

import androidx.compose.ui.graphics.vector.ImageVector

data class NegotiationFilter(
    val title: String,
    val icon: ImageVector
)
