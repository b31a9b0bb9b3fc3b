/*
 * Holds the app's colours as Compose Color values in one object that screens read directly. Each
 * literal is a 32-bit ARGB value whose top byte FF makes it fully opaque. Most of the UpperCamel
 * block re-exposes the camelCase values instead of defining new ones, so changing a camelCase
 * colour also changes its alias.
 */
package com.dalnovo.android.theme

import androidx.compose.ui.graphics.Color

/**
 * The app's palette. Older screens spell the names in UpperCamel; both spellings name the same
 * colours (the aliases get other JVM getter names, as the JVM does not tell the cases apart).
 */
object AppColors {
    val primaryBlue = Color(0xFF1D4ED8)
    val primaryBlueLight = Color(0xFFDBEAFE)
    val accentEmerald = Color(0xFF059669)
    val accentEmeraldLight = Color(0xFFD1FAE5)
    val accentAmber = Color(0xFFD97706)
    val accentRose = Color(0xFFE11D48)
    val background = Color(0xFFF8FAFC)
    val borderLight = Color(0xFFE2E8F0)
    val borderMedium = Color(0xFFCBD5E1)
    val textPrimary = Color(0xFF0F172A)
    val textSecondary = Color(0xFF475569)
    val textTertiary = Color(0xFF94A3B8)
    val error = Color(0xFFDC2626)
    val warningBackground = Color(0xFFFEF3C7)

    @get:JvmName("getPrimaryBlueAlias") val PrimaryBlue = primaryBlue
    /**
     * PrimaryBlueDark and Navy have no camelCase twin, so their default getters clash with nothing
     * and need no JvmName.
     */
    val PrimaryBlueDark = Color(0xFF1E3A8A)
    val Navy = Color(0xFF0B1F4B)
    @get:JvmName("getAccentEmeraldAlias") val AccentEmerald = accentEmerald
    @get:JvmName("getAccentAmberAlias") val AccentAmber = accentAmber
    @get:JvmName("getAccentRoseAlias") val AccentRose = accentRose
    @get:JvmName("getBackgroundAlias") val Background = background
    @get:JvmName("getBorderLightAlias") val BorderLight = borderLight
    @get:JvmName("getTextPrimaryAlias") val TextPrimary = textPrimary
    @get:JvmName("getTextSecondaryAlias") val TextSecondary = textSecondary
}
