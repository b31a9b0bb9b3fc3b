/*
 * Holds in-memory sample data: a fixed list of four users, seeded installment schedules, and a
 * contract list that starts empty. The lookups search the users list by email or id.
 * getDashboardStats derives counts and totals from whatever the contracts list holds at call time.
 * Both lists are mutable and live in one object, so a change made by one caller is seen by every
 * later lookup or stats call.
 */
package com.dalnovo.core.mock

import com.dalnovo.auth.domain.model.DocumentType
import com.dalnovo.auth.domain.model.PixKeyType
import com.dalnovo.auth.domain.model.User
import com.dalnovo.contracts.domain.model.Contract
import com.dalnovo.contracts.domain.model.ContractStatus
import com.dalnovo.contracts.domain.model.Installment
import com.dalnovo.contracts.domain.model.InstallmentStatus
import com.dalnovo.dashboard.domain.model.DashboardStats

/**
 * As a Kotlin object it is created once, on first access, and its lists persist for the life of
 * the process.
 */
object MockDataStore {

    // Usuários simulados
    val users = mutableListOf(
        User(
            id = "user_carlos",
            fullName = "Carlos Silva (Vendedor)",
            documentType = DocumentType.PF,
            documentNumber = "111.222.333-44",
            email = "carlos.creditor@example.com",
            phone = "+55 11 99999-0001",
            address = "Av. Paulista, 1000 - São Paulo, SP",
            pixKey = "11122233344",
            pixKeyType = PixKeyType.CPF,
            emailVerified = true,
            phoneVerified = true,
            kycStatus = "APPROVED",
            roles = listOf("ROLE_USER", "ROLE_CREDITOR")
        ),
        User(
            id = "user_ana_buyer",
            fullName = "Ana Paula (Compradora)",
            documentType = DocumentType.PF,
            documentNumber = "123.456.789-00",
            email = "ana.debtor@example.com",
            phone = "+55 11 98888-0002",
            address = "Rua Augusta, 500 - São Paulo, SP",
            pixKey = "12345678900",
            pixKeyType = PixKeyType.CPF,
            emailVerified = true,
            phoneVerified = true,
            kycStatus = "APPROVED",
            roles = listOf("ROLE_USER", "ROLE_DEBTOR")
        ),
        User(
            id = "user_marcos",
            fullName = "Marcos Vendedor",
            documentType = DocumentType.PF,
            documentNumber = "222.333.444-55",
            email = "marcos.seller@example.com",
            phone = "+55 11 97777-0003",
            address = "Campinas, SP",
            pixKey = "22233344455",
            pixKeyType = PixKeyType.CPF,
            emailVerified = true,
            phoneVerified = true,
            kycStatus = "APPROVED",
            roles = listOf("ROLE_USER")
        ),
        User(
            id = "user_beatriz_buyer",
            fullName = "Beatriz Oliveira (Compradora)",
            documentType = DocumentType.PF,
            documentNumber = "987.654.321-11",
            email = "beatriz.buyer@example.com",
            phone = "+55 11 96666-0004",
            address = "Santos, SP",
            pixKey = "98765432111",
            pixKeyType = PixKeyType.CPF,
            emailVerified = true,
            phoneVerified = true,
            kycStatus = "APPROVED",
            roles = listOf("ROLE_USER")
        )
    )

    // Parcelas iniciais semeadas
    private val seedInstallments1 = List(36) { idx ->
        Installment(
            id = "inst_1_${idx + 1}",
            installmentNumber = idx + 1,
            dueDate = "2026-${((idx + 1) % 12 + 1).toString().padStart(2, '0')}-15",
            originalAmount = 1944.44,
            principalAmount = 1944.44,
            legalInterestAmount = 0.0,
            monetaryCorrectionAmount = 0.0,
            lateFineAmount = 0.0,
            totalDueAmount = 1944.44,
            status = if (idx == 0) InstallmentStatus.SETTLED else InstallmentStatus.PENDING,
            paidAt = if (idx == 0) "2026-08-15" else null
        )
    }

    /**
     * Twenty-four equal installments of 1458.33, all PENDING with no paidAt. The month is (idx +
     * 1) % 12 + 1, so idx 0 gives 2026-02-20, idx 10 gives 2026-12-20 and idx 11 wraps to
     * 2026-01-20, while the year part is fixed text.
     */
    private val seedInstallments2 = List(24) { idx ->
        Installment(
            id = "inst_2_${idx + 1}",
            installmentNumber = idx + 1,
            dueDate = "2026-${((idx + 1) % 12 + 1).toString().padStart(2, '0')}-20",
            originalAmount = 1458.33,
            principalAmount = 1458.33,
            legalInterestAmount = 0.0,
            monetaryCorrectionAmount = 0.0,
            lateFineAmount = 0.0,
            totalDueAmount = 1458.33,
            status = InstallmentStatus.PENDING
        )
    }

    /**
     * Ten installments of 950.0 due on day 10 by the same month formula; idx 0 and 1 are SETTLED
     * with paidAt 2026-08-10, and the other eight are PENDING.
     */
    private val seedInstallments3 = List(10) { idx ->
        Installment(
            id = "inst_3_${idx + 1}",
            installmentNumber = idx + 1,
            dueDate = "2026-${((idx + 1) % 12 + 1).toString().padStart(2, '0')}-10",
            originalAmount = 950.0,
            principalAmount = 950.0,
            legalInterestAmount = 0.0,
            monetaryCorrectionAmount = 0.0,
            lateFineAmount = 0.0,
            totalDueAmount = 950.0,
            status = if (idx < 2) InstallmentStatus.SETTLED else InstallmentStatus.PENDING,
            paidAt = if (idx < 2) "2026-08-10" else null
        )
    }

    /**
     * Six installments of 833.33 due on day 05; only the first is OVERDUE, the rest are PENDING,
     * and none sets paidAt.
     */
    private val seedInstallments4 = List(6) { idx ->
        Installment(
            id = "inst_4_${idx + 1}",
            installmentNumber = idx + 1,
            dueDate = "2026-${((idx + 1) % 12 + 1).toString().padStart(2, '0')}-05",
            originalAmount = 833.33,
            principalAmount = 833.33,
            legalInterestAmount = 0.0,
            monetaryCorrectionAmount = 0.0,
            lateFineAmount = 0.0,
            totalDueAmount = 833.33,
            status = if (idx == 0) InstallmentStatus.OVERDUE else InstallmentStatus.PENDING
        )
    }

    /**
     * Starts empty, and getDashboardStats reads it on each call, so its results reflect whatever
     * contracts have been added since.
     */
    val contracts = mutableListOf<Contract>()

    fun findUserByEmail(email: String): User? {
        return users.find { it.email.equals(email.trim(), ignoreCase = true) }
    }

    /**
     * Exact, case-sensitive id match; returns null when no user has that id.
     */
    fun findUserById(id: String): User? {
        return users.find { it.id == id }
    }

    /**
     * With no contracts the sum is 0.0 and every count is 0. totalReceivedAmount stays at
     * 1944.44 whatever the list holds.
     */
    fun getDashboardStats(): DashboardStats {
        // Sums financedAmount over every contract, whatever its status or parties.
        val totalReceivable = contracts.sumOf { it.financedAmount }
        val totalPayable = 0.0
        // Counts by case-sensitive substring on the party id, so a creditorId of "user_carlos"
        // counts and "User_Carlos" does not; the same test is applied to debtorId on the next
        // line.
        val creditorCount = contracts.count { it.creditorId.contains("carlos") }
        val debtorCount = contracts.count { it.debtorId.contains("carlos") }
        // Only PENDING_SIGNATURES contracts are counted; other statuses add nothing.
        val pendingCount = contracts.count { it.status == ContractStatus.PENDING_SIGNATURES }
        val overdueCount = 0

        return DashboardStats(
            activeContractsAsCreditor = creditorCount,
            activeContractsAsDebtor = debtorCount,
            totalReceivableAmount = totalReceivable,
            totalReceivedAmount = 1944.44,
            totalPayableAmount = totalPayable,
            totalPaidAmount = 0.0,
            pendingSignaturesCount = pendingCount,
            overdueInstallmentsCount = overdueCount
        )
    }
}
