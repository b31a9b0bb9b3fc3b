/*
 * Drives app start-up and the login screen end to end under Robolectric against the backend held
 * by StandInRule. The backend rule is ordered before the Compose rule, so the server exists before
 * MainActivity launches. Each test seeds state first, either a registered account or a stored
 * session token, and then waits on on-screen text to tell which screen the app chose. Koin is
 * stopped after every test so the next launch builds a fresh container.
 */
package com.dalnovo.android.screens

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import com.dalnovo.android.MainActivity
import com.dalnovo.testing.StandInRule
import com.dalnovo.testing.awaitText
import com.dalnovo.testing.signIn
import com.dalnovo.testing.storeSession
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginFlowTest {
    @get:Rule(order = 0) val backend = StandInRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @After fun tearDown() = stopKoin()

    private fun dashboardShown() = compose.awaitText("Negociações")

    @Test
    fun withNoSessionLoginShowsAndARegisteredUserSignsIn() {
        backend.register("Ana Souza", "ana@example.com", "52998224725")

        compose.signIn("ana@example.com")

        dashboardShown()
        // Seeing the dashboard is not enough on its own: no node containing the registration link
        // may remain, which shows the login screen is gone and not stacked underneath.
        assertTrue(compose.onAllNodes(hasText("Criar conta", substring = true)).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun wrongPasswordShowsTheRefusalOnLogin() {
        backend.register("Ana Souza", "ana@example.com", "52998224725")

        compose.signIn("ana@example.com", "Errada@123")

        compose.awaitText("Credenciais inválidas")
    }

    @Test
    fun storedSessionSkipsLogin() {
        storeSession(backend.register("Ana Souza", "ana@example.com", "52998224725").token)
        dashboardShown()
    }

    @Test
    fun rejectedSessionOpensLogin() {
        // A token the backend never issued: the app must drop it and land on login, recognised by
        // its registration link.
        storeSession("token-que-o-servidor-nao-conhece")
        compose.awaitText("Criar conta")
    }
}
