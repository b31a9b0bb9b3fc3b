/*
 * Holds a navigation entry's label and its icons for selected and unselected looks.
 */
package com.dalnovo.android.screens

import androidx.compose.ui.graphics.vector.ImageVector

internal data class MainNavigationItem(
    val label: String,
    val selectedIcon: ImageVector,
    val unselectedIcon: ImageVector,
)
