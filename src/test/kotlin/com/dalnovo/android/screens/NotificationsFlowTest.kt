/*
 * Covers the notifications screen: how a negotiation request and an identity approval are listed,
 * marked read and opened. Each test first makes the backend produce a notification and checks its
 * raw fields through /notifications with the account's token. It then stores the session and opens
 * the list through openNotifications. Showing the list is what marks notes read, so readAt is
 * checked before and after.
 */
package com.dalnovo.android.screens

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dalnovo.android.MainActivity
import com.dalnovo.identity.data.remote.dto.IdentityDocumentUploadDto
import com.dalnovo.identity.data.remote.dto.IdentityVerificationStatusDto
import com.dalnovo.identity.data.remote.dto.IdentityVerificationSubmissionDto
import com.dalnovo.notifications.data.remote.dto.NotificationListDto
import com.dalnovo.testing.StandInRule
import com.dalnovo.testing.awaitText
import com.dalnovo.testing.openNotifications
import com.dalnovo.testing.publishOffer
import com.dalnovo.testing.requestNegotiation
import com.dalnovo.testing.storeSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificationsFlowTest {
    @get:Rule(order = 0) val backend = StandInRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @After fun tearDown() = stopKoin()

    private val ana by lazy { backend.register("Ana Souza", "ana@example.com", "52998224725") }

    /**
     * Reads notifications straight from the server with the account's token, independent of what
     * the screen shows.
     */
    private fun notes() = backend.call<NotificationListDto>("GET", "/notifications", ana.token).notifications

    @Test
    fun aNegotiationRequestIsListedUnreadThenReadAndOpensTheOffer() {
        val offer = backend.publishOffer(ana)
        // A second account asks to negotiate on the offer. That gives the seller exactly one note,
        // whose action points at the offer.
        backend.requestNegotiation(backend.register("Bruno Lima", "bruno@example.com", "11144477735"), offer.id)
        val request = notes().single()
        assertEquals(listOf("NEGOTIATION_REQUEST", offer.id), listOf(request.actionType, request.actionId))
        assertNull(request.readAt)
        storeSession(ana.token)
        compose.openNotifications()

        compose.awaitText("Nova solicitação de negociação")
        // Showing the list marks the note read on the server, before any tap.
        assertNotNull(notes().single().readAt)
        compose.onNodeWithText("Nova solicitação de negociação").performClick()
        // The tap lands on the offer's request panel, with the decline button and the requester's
        // name.
        compose.awaitText("Recusar")
        compose.awaitText("Bruno Lima")
    }

    @Test
    fun anIdentityNotificationWithoutAnActionIdCanBeOpened() {
        val documents = listOf("DOCUMENT_FRONT", "DOCUMENT_BACK", "SELFIE", "ADDRESS_PROOF").map { IdentityDocumentUploadDto(it, "$it.jpg", "/9j/4AAQ") }
        // Submitting the four documents and having the backend approve them yields a single note
        // that carries no actionId.
        backend.call<IdentityVerificationStatusDto>("POST", "/identity-verifications/me", ana.token, backend.body(IdentityVerificationSubmissionDto(documents)))
        backend.standIn.approveIdentity("ana@example.com")
        assertNull(notes().single().actionId)
        storeSession(ana.token)
        compose.openNotifications()

        compose.awaitText("Identidade verificada")
        // A row without an action is still "clickable" in the semantics, only disabled.
        compose.onNode(hasText("Identidade verificada") and hasClickAction()).assertIsEnabled().performClick()
        // Even without an action id, the row navigates, here to the identity verification screen.
        compose.awaitText("Verificação de identidade")
    }
}
