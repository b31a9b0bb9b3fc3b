/*
 * Drives the Negociações tab end to end against a backend the rule serves. One user is creditor in
 * one contract, debtor in another, and has asked a third user to negotiate a public offer, so the
 * tab must list all three. The test then filters the list to vehicles, opens and cancels the
 * remaining contract, and checks that the list and the dashboard both show the new status. All
 * seeding goes through the backend's HTTP API before the session is stored, so the first screen
 * load already sees every deal.
 */
package com.dalnovo.android.screens

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import com.dalnovo.android.MainActivity
import com.dalnovo.contracts.data.remote.dto.AssetDetailsDto
import com.dalnovo.contracts.data.remote.dto.ContractDto
import com.dalnovo.contracts.data.remote.dto.CreateContractRequestDto
import com.dalnovo.offers.data.remote.dto.CreateSaleOfferRequestDto
import com.dalnovo.offers.data.remote.dto.SaleOfferDto
import com.dalnovo.testing.StandInRule
import com.dalnovo.testing.awaitText
import com.dalnovo.testing.requestNegotiation
import com.dalnovo.testing.storeSession
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContractsListTest {
    /**
     * Order 0 makes the backend rule wrap the compose rule, so the backend is up before the
     * activity launches and outlives it.
     */
    @get:Rule(order = 0) val backend = StandInRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The app starts Koin globally; stopping it here lets the next test's application start it
     * again.
     */
    @After fun tearDown() = stopKoin()

    /**
     * Creates a contract as the holder of token, with a fixed total of 9000.0 and a future first
     * due date, and returns the backend's answer.
     */
    private fun contract(token: String, counterPartyId: String, assetType: String, title: String): ContractDto = backend.call(
        "POST", "/contracts", token,
        backend.body(CreateContractRequestDto(counterPartyId, assetType = assetType, totalAmount = 9000.0, firstDueDate = "2030-01-10", assetDetails = AssetDetailsDto(assetTitle = title))),
    )

    /** Scrolls the list to [text], waiting while the list and its two sources are still loading. */
    private fun showing(text: String) = compose.waitUntil(30_000) {
        // performScrollToNode throws while the item is not yet in the list; runCatching turns that
        // into false, so waitUntil polls again until its 30 s limit.
        runCatching { compose.onNode(hasScrollAction()).performScrollToNode(hasText(text)) }.isSuccess
    }

    @Test
    fun negotiationsTabListsContractsAndRequestsFiltersByCategoryAndOpensADetail() {
        val ana = backend.register("Ana Souza", "ana@example.com", "52998224725")
        val bruno = backend.register("Bruno Lima", "bruno@example.com", "11144477735")
        val carla = backend.register("Carla Dias", "carla@example.com", "39053344705")
        // Ana sells Bruno a car, buys a phone from Carla and has asked Carla to negotiate a notebook.
        val car = contract(ana.token, bruno.user.id, "VEHICLE", "Fiat Uno 2015")
        contract(carla.token, ana.user.id, "ELECTRONICS", "iPhone 13")
        val offer = backend.call<SaleOfferDto>(
            "POST", "/offers", carla.token,
            backend.body(CreateSaleOfferRequestDto("ELECTRONICS", "Notebook Dell", totalAmount = 3000.0, downPayment = 0.0, totalInstallments = 1, firstDueDate = "2030-01-10", publicOffer = true)),
        )
        backend.requestNegotiation(ana, offer.id)

        storeSession(ana.token)
        compose.awaitText("Negociações")
        // The label can match more than one node, so the first match is the one clicked.
        compose.onAllNodes(hasText("Negociações"))[0].performClick()
        // There is one item each for the negotiation request, the contract bought as debtor and
        // the contract sold as creditor.
        showing("Notebook Dell")
        showing("iPhone 13")
        showing("Fiat Uno 2015")
        // Ana is the car's creditor, so its card names the buyer.
        compose.onNodeWithText("Comprador (Devedor):").assertExists()
        compose.onNodeWithText("Bruno Lima").assertExists()

        compose.onNodeWithText("Todas as Negociações").performClick()
        compose.onNodeWithText("Veículos").performClick()
        // The debtor's contract vanishing proves the vehicle filter has applied, so the request's
        // absence can then be checked at once.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("iPhone 13")).fetchSemanticsNodes().isEmpty() }
        compose.onAllNodes(hasText("Notebook Dell")).assertCountEquals(0)
        compose.onNodeWithText("Fiat Uno 2015").performClick()
        // The detail screen's title carries the number the backend gave the contract.
        compose.awaitText("Contrato #${car.contractNumber}")

        // Back from the cancelled deal, the tab and the dashboard show its new status.
        compose.awaitText("Cancelar negociação").performScrollTo().performClick()
        compose.awaitText("Cancelado")
        compose.onNodeWithContentDescription("Voltar").performClick()
        // With no detail title left, the screen is back on the list before the list is searched
        // for the new status.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Contrato #", substring = true)).fetchSemanticsNodes().isEmpty() }
        showing("Cancelado")
        // Início can also match more than one node; the first one switches to the dashboard.
        compose.onAllNodes(hasText("Início"))[0].performClick()
        compose.awaitText("Seu resumo de negócios")
        compose.awaitText("Cancelado")
    }
}
