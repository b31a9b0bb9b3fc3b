/*
 * Lists the six states a verification record can report.
 */
package com.dalnovo.identity.domain.model

enum class IdentityVerificationStatus {
    NOT_STARTED,
    SUBMITTED,
    IN_REVIEW,
    ACTION_REQUIRED,
    VERIFIED,
    REJECTED
}
