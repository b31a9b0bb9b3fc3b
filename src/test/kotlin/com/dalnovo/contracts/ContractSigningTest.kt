/*
 * Follows a contract through its signing states with two parties. One acts through the app's
 * ContractsRepository after registering via AuthRepository, so the app holds its session. The
 * other calls the backend's REST endpoints directly with its own token. The contract stays
 * PENDING_SIGNATURES until both sign, then moves to PENDING_VALIDATION, and becomes ACTIVE only
 * after each side confirms the other's signature, all read back through getContractDetail.
 */
package com.dalnovo.contracts

import androidx.test.core.app.ApplicationProvider
import com.dalnovo.android.CompraSeguraApp
import com.dalnovo.auth.domain.model.DocumentType
import com.dalnovo.auth.domain.repository.AuthRepository
import com.dalnovo.contracts.data.remote.dto.ContractDto
import com.dalnovo.contracts.data.remote.dto.SignContractRequestDto
import com.dalnovo.contracts.domain.model.AssetDetails
import com.dalnovo.contracts.domain.model.ContractStatus
import com.dalnovo.contracts.domain.repository.ContractsRepository
import com.dalnovo.core.utils.NetworkResult
import com.dalnovo.testing.StandInRule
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

@RunWith(RobolectricTestRunner::class)
class ContractSigningTest {
    @get:Rule val backend = StandInRule()

    @After
    fun tearDown() = stopKoin()

    @Test
    fun contractIsActiveOnlyOnceBothPartiesSignedAndConfirmedEachOther() = runBlocking {
        ApplicationProvider.getApplicationContext<CompraSeguraApp>()
        val koin = GlobalContext.get()
        koin.get<AuthRepository>().register(
            "Ana Souza", DocumentType.PF, "52998224725", "ana@example.com", "11987654321", "Rua A, 1", "Senha@123", null, null, null,
        ) as NetworkResult.Success
        val bruno = backend.register("Bruno Lima", "bruno@example.com", "11144477735")
        val contracts = koin.get<ContractsRepository>()
        suspend fun anaSees(id: String) = (contracts.getContractDetail(id) as NetworkResult.Success).data
        // One evidence object serves both parties: the app side passes its two fields, and the
        // other side posts it as a JSON body.
        val evidence = SignContractRequestDto("iVBORw0KGgo=", "/9j/4AAQ")

        val created = (contracts.createContract(
            bruno.user.id, true, "VEHICLE", "SALE_VEHICLE", true, 30000.0, 3000.0, 3, 2.0, 0.0333,
            "2030-01-10", "MONTHLY", emptyList(), AssetDetails(assetTitle = "Gol 2015", vehiclePlate = "ABC1D23"),
        ) as NetworkResult.Success).data
        // MONTHLY frequency places the three due dates one calendar month apart, starting at the
        // first date given.
        assertEquals(listOf("2030-01-10", "2030-02-10", "2030-03-10"), created.installments.map { it.dueDate })
        // The installments cover the financed part: total 30000 minus 3000 down leaves 27000.
        assertEquals(27000.0, created.installments.sumOf { it.originalAmount }, 0.001)

        val signed = (contracts.signContract(created.id, evidence.signatureImageBase64, evidence.selfiePhotoBase64) as NetworkResult.Success).data
        assertEquals(ContractStatus.PENDING_SIGNATURES, signed.status)
        // Once it has signed, the app's user has nothing to do until the other side signs: neither
        // signing nor confirming is offered.
        assertFalse(signed.canCurrentUserSign || signed.canCurrentUserConfirmCounterpartySignature)

        backend.call<ContractDto>("POST", "/contracts/${created.id}/sign", bruno.token, backend.body(evidence))
        val validating = anaSees(created.id)
        assertEquals(ContractStatus.PENDING_VALIDATION, validating.status)
        // Once both have signed, the app's user is offered the confirmation of the other's
        // signature.
        assertTrue(validating.canCurrentUserConfirmCounterpartySignature)

        // One confirmation alone leaves the status at PENDING_VALIDATION.
        assertEquals(ContractStatus.PENDING_VALIDATION, (contracts.confirmCounterpartySignature(created.id) as NetworkResult.Success).data.status)
        backend.call<ContractDto>("POST", "/contracts/${created.id}/confirm-counterparty-signature", bruno.token)
        assertEquals(ContractStatus.ACTIVE, anaSees(created.id).status)
    }
}
