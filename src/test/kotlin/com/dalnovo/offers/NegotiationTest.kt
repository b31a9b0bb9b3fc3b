/*
 * Tests OffersRepository from the app's Koin graph. In the first test a seller creates an offer, a
 * second account requests to negotiate through the backend, and accepting yields a contract built
 * from the offer's terms. The second test points the app's API URL at a socket that accepts
 * connections but never replies, to check how cancelling an in-flight call surfaces. Both touch
 * the application context first so Koin is running before GlobalContext is read.
 */
package com.dalnovo.offers

import androidx.test.core.app.ApplicationProvider
import com.dalnovo.android.CompraSeguraApp
import com.dalnovo.auth.domain.model.DocumentType
import com.dalnovo.auth.domain.repository.AuthRepository
import com.dalnovo.contracts.domain.model.ContractStatus
import com.dalnovo.contracts.domain.repository.ContractsRepository
import com.dalnovo.core.utils.NetworkResult
import com.dalnovo.offers.domain.model.SaleOfferStatus
import com.dalnovo.offers.domain.repository.OffersRepository
import com.dalnovo.testing.StandInRule
import com.dalnovo.testing.requestNegotiation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class NegotiationTest {
    @get:Rule val backend = StandInRule()

    @After
    fun tearDown() = stopKoin()

    @Test
    fun sellerAcceptingABuyersRequestGetsAContractOnTheOffersTerms() = runBlocking {
        ApplicationProvider.getApplicationContext<CompraSeguraApp>()
        val koin = GlobalContext.get()
        koin.get<AuthRepository>().register(
            "Ana Souza", DocumentType.PF, "52998224725", "ana@example.com", "11987654321", "Rua A, 1", "Senha@123", null, null, null,
        ) as NetworkResult.Success
        val offers = koin.get<OffersRepository>()
        // Price 4000 with 1000 down over 3 monthly installments. The resulting contract must carry
        // these terms.
        val offer = (offers.create(
            "ELECTRONICS", "iPhone 13 128 GB", "Sem marcas de uso", "Cor: azul", List(3) { "/9j/4AAQ" }, false,
            4000.0, 1000.0, "", 3, "2030-01-10", "MONTHLY", emptyList(), 2.0, 0.0333, "", true,
        ) as NetworkResult.Success).data

        val buyer = backend.register("Bruno Lima", "bruno@example.com", "11144477735")
        backend.requestNegotiation(buyer, offer.id)

        val requested = (offers.mine() as NetworkResult.Success).data.single()
        // The request appears on the seller's own offer list as NEGOTIATION_PENDING, with the
        // requester's name.
        assertEquals(SaleOfferStatus.NEGOTIATION_PENDING, requested.status)
        assertEquals("Bruno Lima", requested.negotiationRequesterName)

        val decision = (offers.decideNegotiation(offer.id, true) as NetworkResult.Success).data
        assertTrue(decision.accepted)
        val contract = (koin.get<ContractsRepository>().getContractDetail(decision.contractId!!) as NetworkResult.Success).data
        assertEquals(ContractStatus.PENDING_SIGNATURES, contract.status)
        assertEquals(listOf("Ana Souza", "Bruno Lima"), listOf(contract.creditorName, contract.debtorName))
        // The financed amount is price minus down payment, 4000 − 1000 = 3000, spread over 3
        // installments.
        assertEquals(listOf(4000.0, 3000.0, 3), listOf(contract.totalAmount, contract.financedAmount, contract.installments.size))
        // The seller becomes creditor, with the buyer as debtor, and may sign right away.
        assertTrue(contract.currentUserIsCreditor && contract.canCurrentUserSign)
    }

    @Test
    fun aRequestCancelledInFlightStopsItsCallerInsteadOfReturningANetworkError() = runBlocking {
        // A server that takes the connection and never answers, so the request is still in flight.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { silent ->
            System.setProperty("comprasegura.api.url", "http://127.0.0.1:${silent.localPort}")
            ApplicationProvider.getApplicationContext<CompraSeguraApp>()
            var returned = false
            // Runs on IO so the blocking network call does not occupy the runBlocking thread that
            // the test needs for delay and cancel.
            val screen = launch(Dispatchers.IO) {
                GlobalContext.get().get<OffersRepository>().mine()
                returned = true
            }
            // Half a second lets the request connect and sit waiting on the silent server.
            delay(500)
            screen.cancelAndJoin()
            // The flag would be true if mine() had returned anything after cancellation, including
            // an error result. Staying false shows the cancellation stopped the caller.
            assertFalse(returned)
        }
    }
}
