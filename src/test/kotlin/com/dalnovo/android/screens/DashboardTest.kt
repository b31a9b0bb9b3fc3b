/*
 * Checks the dashboard's deal summary for a user who sells in one contract and buys in another,
 * and checks its recovery after a failed load. Contracts are taken to ACTIVE through the backend
 * API before the session is stored, so the dashboard's first load finds them. Expected totals are
 * built with the app's own currency formatter rather than fixed strings.
 */
package com.dalnovo.android.screens

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dalnovo.android.MainActivity
import com.dalnovo.auth.data.remote.dto.AuthResponseDto
import com.dalnovo.contracts.data.remote.dto.AssetDetailsDto
import com.dalnovo.contracts.data.remote.dto.ContractDto
import com.dalnovo.contracts.data.remote.dto.CreateContractRequestDto
import com.dalnovo.contracts.data.remote.dto.SignContractRequestDto
import com.dalnovo.core.network.TokenStorage
import com.dalnovo.core.utils.Formatters
import com.dalnovo.testing.StandInRule
import com.dalnovo.testing.awaitText
import com.dalnovo.testing.storeSession
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    @get:Rule(order = 0) val backend = StandInRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @After fun tearDown() = stopKoin()

    /**
     * Each user is registered the first time a test touches it, so only the users a test needs
     * exist.
     */
    private val ana by lazy { backend.register("Ana Souza", "ana@example.com", "52998224725") }
    private val bruno by lazy { backend.register("Bruno Lima", "bruno@example.com", "11144477735") }
    private val carla by lazy { backend.register("Carla Dias", "carla@example.com", "39053344705") }

    /** [creditor] sells [debtor] [title] in one instalment; both sign and confirm, so it is ACTIVE. */
    private fun activeContract(creditor: AuthResponseDto, debtor: AuthResponseDto, title: String, amount: Double) {
        val id = backend.call<ContractDto>(
            "POST", "/contracts", creditor.token,
            backend.body(
                CreateContractRequestDto(
                    debtor.user.id, assetType = "ELECTRONICS", contractType = "GENERIC_SALE", totalAmount = amount,
                    firstDueDate = "2030-01-10", assetDetails = AssetDetailsDto(assetTitle = title),
                )
            ),
        ).id
        // The same signature body serves both parties' signing calls.
        val evidence = backend.body(SignContractRequestDto("iVBORw0KGgo=", "/9j/4AAQ"))
        for (token in listOf(creditor.token, debtor.token)) backend.call<ContractDto>("POST", "/contracts/$id/sign", token, evidence)
        // The confirmations run only after both parties have signed.
        for (token in listOf(creditor.token, debtor.token)) backend.call<ContractDto>("POST", "/contracts/$id/confirm-counterparty-signature", token)
    }

    private fun total(amount: Double) = "Total: ${Formatters.formatCurrency(amount)}"

    @Test
    fun creditorInOneDealAndDebtorInAnotherSeesBothSidesByMode() {
        activeContract(ana, bruno, "iPhone 13", 1500.0)
        activeContract(carla, ana, "Notebook Dell", 2400.0)
        storeSession(ana.token)

        // Both deals are listed, each named from the signed-in user's side.
        compose.awaitText("Venda para Bruno Lima")
        compose.awaitText("Compra de Carla Dias")
        // The default mode shows only the sale: its total and the receivable label appear, and the
        // purchase's total does not.
        compose.awaitText(total(1500.0))
        compose.onNodeWithText("A receber").assertExists()
        compose.onAllNodes(hasText(total(2400.0))).assertCountEquals(0)

        // Switching to purchases swaps which total and which label are shown.
        compose.onNodeWithText("Compras").performClick()

        compose.awaitText(total(2400.0))
        compose.onNodeWithText("A pagar").assertExists()
        compose.onAllNodes(hasText(total(1500.0))).assertCountEquals(0)
    }

    @Test
    fun aFailedLoadShowsTheErrorAndRetryLoadsTheDeals() {
        activeContract(ana, bruno, "iPhone 13", 1500.0)
        // The user as a previous session left it, so the splash goes on to the dashboard offline.
        val me = backend.send("GET", "/users/me", ana.token, "")
        runBlocking { GlobalContext.get().get<TokenStorage>().saveCurrentUserJson(me) }
        // Pointing the API URL property at an unreachable port makes the dashboard's load fail.
        System.setProperty("comprasegura.api.url", "http://127.0.0.1:1")
        storeSession(ana.token)

        compose.awaitText("Falha de conexão com o servidor")
        // The property points back at the backend before the retry, so the retried load succeeds.
        System.setProperty("comprasegura.api.url", backend.standIn.apiUrl)
        compose.onNodeWithText("Tentar novamente").performClick()

        compose.awaitText("Venda para Bruno Lima")
        compose.awaitText(total(1500.0))
        // The substring match ensures that no form of the error message is left on screen.
        compose.onAllNodes(hasText("Falha de conexão com o servidor", substring = true)).assertCountEquals(0)
    }
}
