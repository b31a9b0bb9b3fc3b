/*
 * Registers one shared TokenStorage, built from a Koin-resolved dependency.
 */
package com.dalnovo.core.di

import com.dalnovo.core.network.TokenStorage
import org.koin.core.module.Module
import org.koin.dsl.module

val platformModule: Module = module {
    single { TokenStorage(get()) }
}
