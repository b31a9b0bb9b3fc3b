/*
 * Turns a Koin scope into an IdentityVerificationViewModel by looking up a single repository; the
 * incoming parameters are never read.
 */
package com.dalnovo.core.di

import com.dalnovo.identity.presentation.IdentityVerificationViewModel

/**
 * Factory used by Koin to build IdentityVerificationViewModel, resolving its
 * repository from the given scope.
 */
internal class IdentityVerificationViewModelFactory : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, IdentityVerificationViewModel> {
    /**
     * The lookup is by type with no qualifier, so only the unqualified repository definition
     * matches, and Koin throws if none exists.
     */
    override fun invoke(scope: org.koin.core.scope.Scope, params: org.koin.core.parameter.ParametersHolder): IdentityVerificationViewModel = scope.get<com.dalnovo.identity.domain.repository.IdentityVerificationRepository>(com.dalnovo.identity.domain.repository.IdentityVerificationRepository::class, null, null).let { identityVerificationRepository -> IdentityVerificationViewModel(identityVerificationRepository) }
}
