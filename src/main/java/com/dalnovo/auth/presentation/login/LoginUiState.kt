/*
 * Snapshot of the login form, with its progress flag and error text.
 */
package com.dalnovo.auth.presentation.login

data class LoginUiState(
    val email: String = "",
    val password: String = "",
    val isLoading: Boolean = false,
    val error: String? = null
)
