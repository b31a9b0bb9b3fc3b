package com.dalnovo.android.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Close

internal object ContratoIcons {
    val Close = Icons.Default.Close
    val Logout = Icons.AutoMirrored.Filled.Logout
}
