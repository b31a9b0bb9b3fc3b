/*
 * Holds a label string with a vector icon; visible only inside the module.
 */
package com.dalnovo.android.screens

import androidx.compose.ui.graphics.vector.ImageVector

internal data class ProductFilter(
    val label: String,
    val icon: ImageVector
)
