/*
 * Defines the sealed set of events a screen sends to its handler; the data classes carry the
 * user's input and the objects carry none.
 */
package com.dalnovo.more.presentation

import com.dalnovo.auth.domain.model.PixKeyType

sealed interface MoreMenuEvent {
    data object LoadUser : MoreMenuEvent
    data class UpdatePixKey(val pixKey: String, val pixKeyType: PixKeyType) : MoreMenuEvent
    data class ChangePassword(val currentPassword: String, val newPassword: String) : MoreMenuEvent
    /**
     * acknowledgeVerificationReset defaults to false and profilePictureBase64 to null, so callers
     * may omit both.
     */
    data class UpdateProfile(
        val fullName: String,
        val documentNumber: String,
        val email: String,
        val phone: String,
        val address: String,
        val currentPassword: String?,
        val acknowledgeVerificationReset: Boolean = false,
        val profilePictureBase64: String? = null,
    ) : MoreMenuEvent
    data object Logout : MoreMenuEvent
}
