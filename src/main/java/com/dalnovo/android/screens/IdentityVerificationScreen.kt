/*
 * Draws a full-screen box in the app background colour, then the verification sheet, handing the
 * back-navigation callback straight through.
 */
package com.dalnovo.android.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.dalnovo.android.theme.AppColors

@Composable
fun IdentityVerificationScreen(
    onNavigateBack: () -> Unit,
) {
    Box(Modifier.fillMaxSize().background(AppColors.background))
    IdentityVerificationSheet(onNavigateBack = onNavigateBack)
}
