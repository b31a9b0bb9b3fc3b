/*
 * Walks the four-step contract wizard opened from the Negociações tab, once through to a created
 * contract and once through its validation messages. Fields are found by their labels, which a
 * text field exposes in its semantics text, and toasts are read from Robolectric's record of the
 * latest one. The first test checks the result on screen and through the backend's contract list,
 * so the assertions cover what was actually stored.
 */
package com.dalnovo.android.screens

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.dalnovo.android.MainActivity
import com.dalnovo.auth.data.remote.dto.AuthResponseDto
import com.dalnovo.auth.data.remote.dto.RegisterRequestDto
import com.dalnovo.contracts.data.remote.dto.ContractSummaryDto
import com.dalnovo.testing.StandInRule
import com.dalnovo.testing.awaitText
import com.dalnovo.testing.storeSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CreateContractWizardTest {
    @get:Rule(order = 0) val backend = StandInRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @After fun tearDown() = stopKoin()

    /**
     * Matches only nodes that take text input and whose text includes the label, then scrolls so
     * that input reaches the field.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label)).performScrollTo()

    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /**
     * Polls for up to 15 s until the most recent toast has exactly this text.
     */
    private fun awaitToast(text: String) = compose.waitUntil(15_000) { ShadowToast.getTextOfLatestToast() == text }

    /** From the dashboard the stored session opens, through the Negociações tab's button. */
    private fun openWizard(token: String) {
        storeSession(token)
        compose.awaitText("Negociações")
        compose.onAllNodes(hasText("Negociações"))[0].performClick()
        compose.onNodeWithContentDescription("Novo Contrato").performClick()
        compose.awaitText("Etapa 1 de 4")
    }

    @Test
    fun anElectronicsContractWithASearchedBuyerOpensItsDetail() {
        val ana = backend.register("Ana Souza", "ana@example.com", "52998224725")
        backend.register("Bruno Lima", "bruno@example.com", "11144477735")
        openWizard(ana.token)

        click("Eletrônico")
        // Replacement rather than input, so the typed digits are not added to whatever the field
        // already holds.
        field("Valor total (R$)").performTextReplacement("2400")
        field("Título").performTextInput("iPhone 13 Pro da Ana")
        field("Marca e modelo").performTextInput("Apple iPhone 13 Pro")
        field("IMEI").performTextInput("356938035643809")
        click("Continuar")

        field("Buscar comprador").performTextInput("Bruno")
        // The buyer is picked by the formatted document line of their search result; Trocar
        // appears only once a buyer is chosen.
        compose.awaitText("CPF: 111.444.777-35").performClick()
        compose.awaitText("Trocar")
        click("Continuar")

        field("Entrada (R$)").performTextReplacement("400")
        field("Parcelas (1 a 72)").performTextReplacement("4")
        // The installment value is (2400 - 400) / 4 = 500, shown with a decimal comma.
        compose.awaitText("500,00")
        click("Continuar")

        compose.awaitText("Etapa 4 de 4")
        click("Criar Contrato")
        compose.awaitText("Assinar Contrato")
        compose.awaitText("iPhone 13 Pro da Ana")

        // single() fails unless the creator has exactly one contract, the one the wizard made.
        val created = backend.call<List<ContractSummaryDto>>("GET", "/contracts", ana.token).single()
        compose.awaitText("Contrato #${created.contractNumber}")
        // The creator is the seller, so the backend names the buyer as the other party and reports
        // the creator's role as CREDITOR.
        assertEquals("Bruno Lima" to "CREDITOR", created.otherPartyName to created.myRole)
        assertEquals("iPhone 13 Pro da Ana" to 2400.0, created.assetTitle to created.totalAmount)
    }

    @Test
    fun theWizardWantsATotalAndAPickAndListsACompanyByItsCnpj() {
        val ana = backend.register("Ana Souza", "ana@example.com", "52998224725")
        // A company registers through the raw endpoint with the PJ person type, which gives the
        // buyer search a CNPJ holder to find.
        backend.call<AuthResponseDto>(
            "POST", "/auth/register", null,
            backend.body(RegisterRequestDto("Loja Bom Preço Ltda", "PJ", "11222333000181", "loja@example.com", "11987654322", "Rua Augusta, 10, São Paulo - SP", "Senha@123")),
        )
        openWizard(ana.token)
        // An emptied total must stop step 1 with its toast; a total of 15000 then lets the step
        // advance.
        field("Valor total (R$)").performTextReplacement("")
        click("Continuar")
        awaitToast("Informe o valor total.")
        field("Valor total (R$)").performTextReplacement("15000")
        click("Continuar")

        // Continuing from step 2 with no buyer picked must raise the selection toast.
        click("Continuar")
        awaitToast("Identifique e selecione o comprador.")

        field("Buscar comprador").performTextInput("Loja")
        // A company's search result is labelled with its formatted CNPJ instead of a CPF.
        compose.awaitText("CNPJ: 11.222.333/0001-81")
    }
}
