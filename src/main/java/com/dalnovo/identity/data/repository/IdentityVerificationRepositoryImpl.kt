/*
 * Adapts the identity verification API to the domain repository, turning domain uploads into a
 * submission DTO and status DTOs into domain objects. Both calls pass their results through the
 * local map, so errors reach callers unchanged.
 */
package com.dalnovo.identity.data.repository

import com.dalnovo.core.utils.NetworkResult
import com.dalnovo.identity.data.remote.IdentityVerificationApi
import com.dalnovo.identity.data.remote.dto.IdentityDocumentUploadDto
import com.dalnovo.identity.data.remote.dto.IdentityVerificationStatusDto
import com.dalnovo.identity.data.remote.dto.IdentityVerificationSubmissionDto
import com.dalnovo.identity.domain.model.IdentityDocumentKind
import com.dalnovo.identity.domain.model.IdentityDocumentUpload
import com.dalnovo.identity.domain.model.IdentityVerification
import com.dalnovo.identity.domain.model.IdentityVerificationStatus
import com.dalnovo.identity.domain.repository.IdentityVerificationRepository

class IdentityVerificationRepositoryImpl(
    private val api: IdentityVerificationApi
) : IdentityVerificationRepository {

    override suspend fun current(): NetworkResult<IdentityVerification> =
        api.current().map { it.toDomain() }

    override suspend fun submit(
        documents: List<IdentityDocumentUpload>,
        identityDocumentType: String?
    ): NetworkResult<IdentityVerification> =
        api.submit(
            IdentityVerificationSubmissionDto(
                documents = documents.map {
                    IdentityDocumentUploadDto(
                        kind = it.kind.name,
                        fileName = it.fileName,
                        base64 = it.base64
                    )
                },
                identityDocumentType = identityDocumentType
            )
        ).map { it.toDomain() }

    /**
     * Status matching is exact and case-sensitive, so any unmatched string yields NOT_STARTED
     * rather than an exception.
     */
    private fun IdentityVerificationStatusDto.toDomain() = IdentityVerification(
        id = id,
        status = enumValueOrDefault(status, IdentityVerificationStatus.NOT_STARTED),
        decisionReason = decisionReason,
        // Unknown correction kinds are skipped
        correctionKinds = correctionKinds.mapNotNull {
            // valueOf throws for unknown names and runCatching turns that into null, so three
            // strings with one unknown yield two kinds.
            runCatching { IdentityDocumentKind.valueOf(it) }.getOrNull()
        },
        submissionRevision = submissionRevision,
        submittedAt = submittedAt,
        updatedAt = updatedAt
    )

    /**
     * Reified T lets enumValueOf resolve the type at each call site, and any lookup failure
     * returns the fallback.
     */
    private inline fun <reified T : Enum<T>> enumValueOrDefault(
        value: String,
        fallback: T
    ): T = runCatching { enumValueOf<T>(value) }.getOrDefault(fallback)

    /**
     * Transform runs only on Success data, and Error is reused as it is because it holds no T.
     */
    private fun <T, R> NetworkResult<T>.map(transform: (T) -> R): NetworkResult<R> =
        when (this) {
            is NetworkResult.Success -> NetworkResult.Success(transform(data))
            is NetworkResult.Error -> this
        }
}
