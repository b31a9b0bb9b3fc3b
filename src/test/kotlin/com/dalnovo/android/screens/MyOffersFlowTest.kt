/*
 * Checks the seller's Ofertas tab: the public/private toggle, price editing in Brazilian number
 * format, and accepting or declining a buyer's negotiation request. Two accounts are registered
 * lazily, a seller whose session the app holds and a buyer who searches and requests. publishOffer
 * and requestNegotiation seed server state before the screen opens. Assertions read /offers/mine
 * with the seller's token and /offers/public with the buyer's, so an action counts only once the
 * server reflects it.
 */
package com.dalnovo.android.screens

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.dalnovo.android.MainActivity
import com.dalnovo.contracts.data.remote.dto.ContractDto
import com.dalnovo.notifications.data.remote.dto.NotificationListDto
import com.dalnovo.offers.data.remote.dto.SaleOfferDto
import com.dalnovo.testing.StandInRule
import com.dalnovo.testing.awaitText
import com.dalnovo.testing.openNotifications
import com.dalnovo.testing.publishOffer
import com.dalnovo.testing.requestNegotiation
import com.dalnovo.testing.storeSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// Tall enough for a whole offer card with its request panel above the "Nova oferta" button. And a
// text field in a dialog never lets Compose idle under Robolectric once the window is wider than
// 320dp (robolectric/robolectric#8460).
@Config(qualifiers = "w320dp-h891dp")
@RunWith(RobolectricTestRunner::class)
class MyOffersFlowTest {
    @get:Rule(order = 0) val backend = StandInRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @After fun tearDown() = stopKoin()

    /**
     * Lazy, so each account is registered on first use inside a test, once the rules are running,
     * and only by the tests that need it.
     */
    private val ana by lazy { backend.register("Ana Souza", "ana@example.com", "52998224725") }
    private val bruno by lazy { backend.register("Bruno Lima", "bruno@example.com", "11144477735") }

    private fun publicSearch() = backend.call<List<SaleOfferDto>>("GET", "/offers/public?query=iPhone", bruno.token)

    /**
     * single() fails unless the seller has exactly one offer, which every test here sets up.
     */
    private fun mine() = backend.call<List<SaleOfferDto>>("GET", "/offers/mine", ana.token).single()

    /**
     * Stores the seller's session, waits for the dashboard, then switches tabs. Waiting for the
     * offer title makes sure the list has loaded before anything is clicked.
     */
    private fun openOffersTab() {
        storeSession(ana.token)
        compose.awaitText("Negociações")
        compose.onAllNodes(hasText("Ofertas"))[0].performClick()
        compose.awaitText("iPhone 13 128 GB")
    }

    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    @Test
    fun turningAnOfferPrivateTakesItOutOfThePublicSearch() {
        backend.publishOffer(ana)
        // A newly published offer is public, so the buyer's search finds it.
        assertEquals(1, publicSearch().size)
        openOffersTab()

        // The toggle's label shows the current state: clicking Oferta pública makes the offer
        // private, and the label then reads Oferta privada.
        click("Oferta pública")
        compose.awaitText("Oferta privada")
        assertEquals(false, mine().publicOffer)
        assertEquals(emptyList<SaleOfferDto>(), publicSearch())
    }

    @Test
    fun anEditedPriceInBrazilianFormatReachesTheServer() {
        backend.publishOffer(ana)
        openOffersTab()

        click("Editar")
        // The stored 4000.0 is shown as 4000,00. The replacement uses a dot for thousands and a
        // comma for decimals and must parse to 4500.5.
        compose.onNode(hasSetTextAction() and hasText("4000,00")).performTextReplacement("4.500,50")
        compose.onNodeWithText("Salvar").performClick()
        // The card shows the price back in the same format together with the installment count,
        // here 3.
        compose.awaitText("4.500,50 · 3x")
        assertEquals(4500.5, mine().totalAmount, 0.0)
    }

    @Test
    fun acceptingFromTheNotificationOpensTheNewContract() {
        val offer = backend.publishOffer(ana)
        backend.requestNegotiation(bruno, offer.id)
        storeSession(ana.token)
        // Opening the note from the notifications list, rather than from the tab, must still lead
        // to the offer with its pending request.
        compose.openNotifications()
        compose.awaitText("Nova solicitação de negociação").performClick()

        compose.awaitText("Bruno Lima")
        click("Aceitar")
        // Accepting reserves the offer and creates a contract awaiting both signatures. The screen
        // then shows that contract by its number.
        compose.awaitText("Aguardando Assinaturas")
        val reserved = mine()
        assertEquals("RESERVED", reserved.status)
        val contract = backend.call<ContractDto>("GET", "/contracts/${reserved.contractId}", ana.token)
        compose.awaitText("Contrato #${contract.contractNumber}")
    }

    @Test
    fun decliningARequestFreesTheOffer() {
        val offer = backend.publishOffer(ana)
        backend.requestNegotiation(bruno, offer.id)
        // A pending request already hides the offer from public search.
        assertEquals(emptyList<SaleOfferDto>(), publicSearch())
        openOffersTab()

        compose.awaitText("Bruno Lima")
        click("Recusar")
        // The decline button vanishing marks the request panel as gone.
        compose.waitUntil(30_000) { compose.onAllNodes(hasText("Recusar")).fetchSemanticsNodes().isEmpty() }
        compose.onAllNodes(hasText("Bruno Lima")).assertCountEquals(0)
        assertEquals("ACTIVE", mine().status)
        assertTrue(mine().negotiationRequester == null)
        // Declining clears the requester, returns the offer to ACTIVE and puts it back in public
        // search.
        assertEquals(listOf(offer.id), publicSearch().map { it.id })
        // Bruno's note points at no offer: the app opens OFFER notes only among his own offers.
        val notes = backend.call<NotificationListDto>("GET", "/notifications", bruno.token).notifications
        assertNull(notes.single { it.type == "NEGOTIATION_DECLINED" }.actionId)
    }
}
