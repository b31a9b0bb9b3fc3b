/*
 * Checks that the real Application starts Koin and that every view model definition in
 * viewModelModule can be built.
 */
package com.dalnovo.android

import androidx.test.core.app.ApplicationProvider
import com.dalnovo.core.di.viewModelModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @After
    fun tearDown() = stopKoin()

    @OptIn(KoinInternalApi::class)
    @Test
    fun applicationStartsKoinAndEveryViewModelResolves() {
        ApplicationProvider.getApplicationContext<CompraSeguraApp>()
        val koin = GlobalContext.get()
        val viewModelTypes = viewModelModule.mappings.values.map { it.beanDefinition.primaryType }

        // Fails when a view model is added to or removed from the module without this count being
        // updated.
        assertEquals(9, viewModelTypes.size)
        // Each type must resolve to an instance of exactly that class; resolving it also builds
        // all of its dependencies.
        viewModelTypes.forEach { type -> assertEquals(type, koin.get<Any>(type)::class) }
    }
}
