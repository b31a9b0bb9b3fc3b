/*
 * One-shot outcomes of registration: open the dashboard with the new user, or show a toast.
 */
package com.dalnovo.auth.presentation.register

import com.dalnovo.auth.domain.model.User

sealed interface RegisterEffect {
    data class NavigateToDashboard(val user: User) : RegisterEffect
    data class ShowToast(val message: String) : RegisterEffect
}
