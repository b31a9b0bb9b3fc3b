/*
 * One-shot login outcome: go to the dashboard with the signed-in user.
 */
package com.dalnovo.auth.presentation.login

import com.dalnovo.auth.domain.model.User

sealed interface LoginEffect {
    data class NavigateToDashboard(val user: User) : LoginEffect
}
