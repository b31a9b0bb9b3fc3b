/*
 * Pairs an email with its verified flag and an accompanying message.
 */
package com.dalnovo.auth.domain.model

data class EmailVerificationResult(
    val email: String,
    val verified: Boolean,
    val message: String
)
