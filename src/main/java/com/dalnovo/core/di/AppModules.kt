package com.dalnovo.core.di

import com.dalnovo.auth.data.remote.AuthApi
import com.dalnovo.auth.data.repository.AuthRepositoryImpl
import com.dalnovo.contracts.data.remote.ContractsApi
import com.dalnovo.contracts.data.repository.ContractsRepositoryImpl
import com.dalnovo.dashboard.data.remote.DashboardApi
import com.dalnovo.dashboard.data.repository.DashboardRepositoryImpl
import com.dalnovo.identity.data.remote.IdentityVerificationApi
import com.dalnovo.identity.data.repository.IdentityVerificationRepositoryImpl
import com.dalnovo.notifications.data.remote.NotificationsApi
import com.dalnovo.notifications.data.repository.NotificationsRepositoryImpl
import com.dalnovo.offers.data.remote.OffersApi
import com.dalnovo.offers.data.repository.OffersRepositoryImpl
import org.koin.core.module.Module
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module

// Each API is built from the shared HttpClient, HttpClientFactory and ApiConfig.
val networkModule: Module = module {
    // singleOf keeps one instance per Koin application, built on first request. Its constructor
    // arguments are resolved from the graph, so each type they need must be declared in a loaded
    // module.
    singleOf(::AuthApi)
    singleOf(::ContractsApi)
    singleOf(::DashboardApi)
    singleOf(::OffersApi)
    singleOf(::NotificationsApi)
    singleOf(::IdentityVerificationApi)
}

val repositoryModule: Module = module {
    // Entries here may list in any order because resolution happens when a dependency is first
    // requested, not when it is declared.
    singleOf(::AuthRepositoryImpl)
    singleOf(::ContractsRepositoryImpl)
    singleOf(::DashboardRepositoryImpl)
    singleOf(::OffersRepositoryImpl)
    singleOf(::NotificationsRepositoryImpl)
    singleOf(::IdentityVerificationRepositoryImpl)
}
