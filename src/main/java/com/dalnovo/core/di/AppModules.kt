/*
 * Declares the Koin dependency graph as four modules (networking, repositories, use cases, view
 * models) and gathers them into one list. Config, the HTTP client, the API classes and the
 * repositories are singletons, so every consumer shares one instance of each. Use cases and view
 * models are factories, built fresh on each request. Koin fills constructor parameters by type
 * when a definition is resolved, so the graph is wired from constructor signatures rather than
 * from explicit arguments.
 */
package com.dalnovo.core.di

import com.dalnovo.auth.data.remote.AuthApi
import com.dalnovo.auth.data.repository.AuthRepositoryImpl
import com.dalnovo.auth.domain.repository.AuthRepository
import com.dalnovo.auth.domain.usecase.ChangePasswordUseCase
import com.dalnovo.auth.domain.usecase.GetCurrentUserUseCase
import com.dalnovo.auth.domain.usecase.LoginUseCase
import com.dalnovo.auth.domain.usecase.LogoutUseCase
import com.dalnovo.auth.domain.usecase.RegisterUseCase
import com.dalnovo.auth.domain.usecase.UpdatePixKeyUseCase
import com.dalnovo.auth.domain.usecase.UpdateProfileUseCase
import com.dalnovo.auth.presentation.login.LoginViewModel
import com.dalnovo.auth.presentation.register.RegisterViewModel
import com.dalnovo.auth.presentation.splash.SplashViewModel
import com.dalnovo.contracts.data.remote.ContractsApi
import com.dalnovo.contracts.data.repository.ContractsRepositoryImpl
import com.dalnovo.contracts.domain.repository.ContractsRepository
import com.dalnovo.contracts.domain.usecase.CancelContractUseCase
import com.dalnovo.contracts.domain.usecase.ConfirmCounterpartySignatureUseCase
import com.dalnovo.contracts.domain.usecase.ConfirmOfficialTransferUseCase
import com.dalnovo.contracts.domain.usecase.ContestInstallmentUseCase
import com.dalnovo.contracts.domain.usecase.CreateContractUseCase
import com.dalnovo.contracts.domain.usecase.GetContractDetailUseCase
import com.dalnovo.contracts.domain.usecase.GetContractsUseCase
import com.dalnovo.contracts.domain.usecase.LookupVehicleUseCase
import com.dalnovo.contracts.domain.usecase.RejectCounterpartySignatureUseCase
import com.dalnovo.contracts.domain.usecase.ReleaseDomainReservationUseCase
import com.dalnovo.contracts.domain.usecase.SearchUsersUseCase
import com.dalnovo.contracts.domain.usecase.SettleInstallmentUseCase
import com.dalnovo.contracts.domain.usecase.SignContractUseCase
import com.dalnovo.contracts.domain.usecase.UploadProofUseCase
import com.dalnovo.contracts.presentation.detail.ContractDetailViewModel
import com.dalnovo.contracts.presentation.list.ContractsListViewModel
import com.dalnovo.contracts.presentation.wizard.CreateContractWizardViewModel
import com.dalnovo.core.network.ApiConfig
import com.dalnovo.core.network.HttpClientFactory
import com.dalnovo.dashboard.data.remote.DashboardApi
import com.dalnovo.dashboard.data.repository.DashboardRepositoryImpl
import com.dalnovo.dashboard.domain.repository.DashboardRepository
import com.dalnovo.dashboard.domain.usecase.GetDashboardStatsUseCase
import com.dalnovo.dashboard.presentation.DashboardViewModel
import com.dalnovo.identity.data.remote.IdentityVerificationApi
import com.dalnovo.identity.data.repository.IdentityVerificationRepositoryImpl
import com.dalnovo.identity.domain.repository.IdentityVerificationRepository
import com.dalnovo.identity.presentation.IdentityVerificationViewModel
import com.dalnovo.more.presentation.MoreMenuViewModel
import com.dalnovo.notifications.data.remote.NotificationsApi
import com.dalnovo.notifications.data.repository.NotificationsRepositoryImpl
import com.dalnovo.notifications.domain.repository.NotificationsRepository
import com.dalnovo.offers.data.remote.OffersApi
import com.dalnovo.offers.data.repository.OffersRepositoryImpl
import com.dalnovo.offers.domain.repository.OffersRepository
import io.ktor.client.HttpClient
import org.koin.core.module.dsl.factoryOf
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.bind
import org.koin.dsl.module

val networkModule = module {
    single { ApiConfig() }
    // Both constructor arguments are resolved by type when the factory is first requested, so the
    // types HttpClientFactory takes must be declared in a loaded module.
    single { HttpClientFactory(get(), get()) }
    // The explicit HttpClient type lets consumers request the client by that type. create() runs
    // once, on the first lookup, and the same client is reused afterwards.
    single<HttpClient> { get<HttpClientFactory>().create() }

    // singleOf with a constructor reference fills every constructor parameter through get(), so
    // adding a parameter to an API class needs no change here as long as its type is registered.
    singleOf(::AuthApi)
    singleOf(::ContractsApi)
    singleOf(::DashboardApi)
    singleOf(::OffersApi)
    singleOf(::NotificationsApi)
    singleOf(::IdentityVerificationApi)
}

val repositoryModule = module {
    // bind registers the same single instance under the interface as well, so a request for
    // AuthRepository or for AuthRepositoryImpl returns one object. Without bind, injection by the
    // interface would fail to resolve.
    singleOf(::AuthRepositoryImpl) bind AuthRepository::class
    singleOf(::ContractsRepositoryImpl) bind ContractsRepository::class
    singleOf(::DashboardRepositoryImpl) bind DashboardRepository::class
    singleOf(::OffersRepositoryImpl) bind OffersRepository::class
    singleOf(::NotificationsRepositoryImpl) bind NotificationsRepository::class
    singleOf(::IdentityVerificationRepositoryImpl) bind IdentityVerificationRepository::class
}

val useCaseModule = module {
    // factoryOf builds a new use case on every lookup, while whatever it draws from the singletons
    // above stays shared.
    factoryOf(::LoginUseCase)
    factoryOf(::RegisterUseCase)
    factoryOf(::GetCurrentUserUseCase)
    factoryOf(::LogoutUseCase)
    factoryOf(::UpdatePixKeyUseCase)
    factoryOf(::UpdateProfileUseCase)
    factoryOf(::ChangePasswordUseCase)

    factoryOf(::GetContractsUseCase)
    factoryOf(::GetContractDetailUseCase)
    factoryOf(::CreateContractUseCase)
    factoryOf(::LookupVehicleUseCase)
    factoryOf(::SearchUsersUseCase)
    factoryOf(::SignContractUseCase)
    factoryOf(::UploadProofUseCase)
    factoryOf(::SettleInstallmentUseCase)
    factoryOf(::ContestInstallmentUseCase)
    factoryOf(::ConfirmCounterpartySignatureUseCase)
    factoryOf(::RejectCounterpartySignatureUseCase)
    factoryOf(::CancelContractUseCase)
    factoryOf(::ReleaseDomainReservationUseCase)
    factoryOf(::ConfirmOfficialTransferUseCase)

    factoryOf(::GetDashboardStatsUseCase)
}

val viewModelModule = module {
    // These are plain factories, so every get() yields a new view model. Nothing here ties an
    // instance to a screen lifecycle, so the caller decides how long it lives.
    factoryOf(::SplashViewModel)
    factoryOf(::LoginViewModel)
    factoryOf(::RegisterViewModel)
    factoryOf(::DashboardViewModel)
    factoryOf(::CreateContractWizardViewModel)
    factoryOf(::ContractsListViewModel)
    factoryOf(::ContractDetailViewModel)
    factoryOf(::MoreMenuViewModel)
    factoryOf(::IdentityVerificationViewModel)
}

/**
 * Koin resolves get() lazily across all loaded modules, so list order does not affect lookups. A
 * definition whose constructor needs a type from a module left out of this list fails only when it
 * is first requested.
 */
val sharedModules = listOf(
    networkModule,
    repositoryModule,
    useCaseModule,
    viewModelModule,
)
