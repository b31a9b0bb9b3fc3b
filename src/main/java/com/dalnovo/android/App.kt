package com.dalnovo.android

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.navigation.compose.rememberNavController
import com.dalnovo.android.navigation.AppNavGraph
import com.dalnovo.android.theme.AppColors

@Composable
fun App() {
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = AppColors.primaryBlue,
            secondary = AppColors.accentEmerald,
            background = AppColors.background,
            surface = AppColors.background,
            error = AppColors.error,
            onBackground = AppColors.textPrimary,
            onSurface = AppColors.textPrimary
        )
    ) {
        AppNavGraph(rememberNavController())
    }
}
