/*
 * Holds the title and icon for one dashboard filter entry.
 */
package com.dalnovo.android.screens

import androidx.compose.ui.graphics.vector.ImageVector

data class DashboardFilter(val title: String, val icon: ImageVector)
