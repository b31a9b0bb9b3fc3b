/*
 * Immutable screen state: the optional signed-in user, separate busy flags for loading, Pix,
 * profile and password updates, and an optional error message.
 */
package com.dalnovo.more.presentation

import com.dalnovo.auth.domain.model.User

data class MoreMenuUiState(
    val currentUser: User? = null,
    val isLoading: Boolean = false,
    val isUpdatingPix: Boolean = false,
    val isUpdatingProfile: Boolean = false,
    val isChangingPassword: Boolean = false,
    val errorMessage: String? = null
)
