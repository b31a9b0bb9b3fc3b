/*
 * Holds screen state; defaults give an idle, error-free, not-started verification with separate
 * loading and submitting flags.
 */
package com.dalnovo.identity.presentation

import com.dalnovo.identity.domain.model.IdentityVerification

data class IdentityVerificationUiState(
    val verification: IdentityVerification = IdentityVerification(),
    val isLoading: Boolean = false,
    val isSubmitting: Boolean = false,
    val errorMessage: String? = null
)
