/*
 * Enumerates four capture steps, each pairing an IdentityDocumentKind with the title, guidance
 * text and icon that a screen shows for it. Declaration order is the ordinal order, so iterating
 * entries yields front, back, selfie, then address proof.
 */
package com.dalnovo.android.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.Home
import androidx.compose.ui.graphics.vector.ImageVector
import com.dalnovo.identity.domain.model.IdentityDocumentKind

enum class CaptureItem(
    val kind: IdentityDocumentKind,
    val title: String,
    val guidance: String,
    val icon: ImageVector,
) {
    FRONT(
        kind = IdentityDocumentKind.DOCUMENT_FRONT,
        title = "Frente do documento",
        guidance = "Enquadre todo o documento, sem reflexos ou cortes.",
        icon = Icons.Default.Description,
    ),
    /**
     * Uses the same Description icon as FRONT, so the two document sides differ on screen only by
     * title and guidance.
     */
    BACK(
        kind = IdentityDocumentKind.DOCUMENT_BACK,
        title = "Verso do documento",
        guidance = "Garanta que todos os dados estejam legíveis.",
        icon = Icons.Default.Description,
    ),
    SELFIE(
        kind = IdentityDocumentKind.SELFIE,
        title = "Selfie atual",
        guidance = "Olhe para a câmera e use um local bem iluminado.",
        icon = Icons.Default.Face,
    ),
    ADDRESS(
        kind = IdentityDocumentKind.ADDRESS_PROOF,
        title = "Comprovante de residência",
        guidance = "Envie uma conta, extrato ou contrato recente.",
        icon = Icons.Default.Home,
    ),
}
