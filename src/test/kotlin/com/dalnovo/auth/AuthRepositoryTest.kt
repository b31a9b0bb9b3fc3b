/*
 * Uses the AuthRepository from the app's Koin graph against the backend. Registering, logging out
 * and logging back in must yield the same user, who is then the current user. A wrong password
 * maps to AppError.Unauthorized carrying the server's message. The application context is touched
 * first so the application exists, with Koin running, before GlobalContext is read.
 */
package com.dalnovo.auth

import androidx.test.core.app.ApplicationProvider
import com.dalnovo.android.CompraSeguraApp
import com.dalnovo.auth.domain.model.DocumentType
import com.dalnovo.auth.domain.repository.AuthRepository
import com.dalnovo.core.utils.AppError
import com.dalnovo.core.utils.NetworkResult
import com.dalnovo.testing.StandInRule
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthRepositoryTest {
    @get:Rule val backend = StandInRule()

    @After
    fun tearDown() = stopKoin()

    @Test
    fun registeredUserLogsInAgainAndIsTheCurrentUser() = runBlocking {
        ApplicationProvider.getApplicationContext<CompraSeguraApp>()
        val auth = GlobalContext.get().get<AuthRepository>()

        val registered = auth.register(
            "Ana Souza", DocumentType.PF, "52998224725", "ana@example.com", "11987654321",
            "Praça da Sé, 1, Sé, São Paulo - SP, CEP 01001-000", "Senha@123", null, null, "data:image/jpeg;base64,/9j/4AAQ",
        ) as NetworkResult.Success
        // Logging out between the calls makes the login a full round trip rather than a reuse of
        // the registration's session.
        auth.logout()
        val loggedIn = auth.login("ana@example.com", "Senha@123") as NetworkResult.Success

        assertEquals(registered.data, loggedIn.data)
        assertEquals(registered.data, auth.getCurrentUser())
        val wrong = auth.login("ana@example.com", "Errada@123") as NetworkResult.Error
        assertEquals(AppError.Unauthorized("E-mail ou senha inválidos."), wrong.error)
    }
}
