/*
 * Identity check effects: submission done, or a message to show.
 */
package com.dalnovo.identity.presentation

sealed interface IdentityVerificationEffect {
    data object Submitted : IdentityVerificationEffect
    data class ShowMessage(val message: String) : IdentityVerificationEffect
}
