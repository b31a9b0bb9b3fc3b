/*
 * Declares the suspending authentication operations a data layer must provide: login,
 * registration, session lookup and logout, profile, Pix key and password changes, and email
 * verification. Most operations return a NetworkResult wrapping the resulting User,
 * requestEmailVerification wraps an EmailVerificationResult instead, getCurrentUser and
 * getSavedToken return plain nullable values, and logout returns nothing.
 */
package com.dalnovo.auth.domain.repository

import com.dalnovo.auth.domain.model.DocumentType
import com.dalnovo.auth.domain.model.EmailVerificationResult
import com.dalnovo.auth.domain.model.PixKeyType
import com.dalnovo.auth.domain.model.User
import com.dalnovo.core.utils.NetworkResult

/**
 * Interface do repositório de autenticação
 */
interface AuthRepository {
    suspend fun login(email: String, password: String): NetworkResult<User>
    suspend fun register(
        fullName: String,
        documentType: DocumentType,
        documentNumber: String,
        email: String,
        phone: String,
        address: String,
        password: String,
        pixKey: String?,
        pixKeyType: PixKeyType?,
        profilePictureBase64: String? = null
    ): NetworkResult<User>
    suspend fun getCurrentUser(): User?
    suspend fun logout()
    suspend fun getSavedToken(): String?
    suspend fun updatePixKey(pixKey: String?, pixKeyType: PixKeyType?): NetworkResult<User>
    /**
     * currentPassword is nullable so a call can carry no password. acknowledgeVerificationReset
     * defaults to false and profilePictureBase64 to null, so callers may omit both.
     */
    suspend fun updateProfile(
        fullName: String,
        documentNumber: String,
        email: String,
        phone: String,
        address: String,
        currentPassword: String?,
        acknowledgeVerificationReset: Boolean = false,
        profilePictureBase64: String? = null
    ): NetworkResult<User>
    suspend fun changePassword(currentPassword: String, newPassword: String): NetworkResult<User>
    suspend fun requestEmailVerification(): NetworkResult<EmailVerificationResult>
    suspend fun verifyEmail(code: String): NetworkResult<User>
}
