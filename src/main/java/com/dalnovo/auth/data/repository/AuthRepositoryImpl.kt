/*
 * Implements AuthRepository on top of AuthApi, mapping each returned UserDto to a domain User with
 * AuthMapper and keeping the signed-in user in two places: the in-memory cachedUser and a JSON
 * copy in TokenStorage. Login and register store the bearer token first, then clear the HTTP
 * client's bearer provider so its next load reads the new token. Profile, password and
 * email-verification calls pass their results through persistUpdatedUser, which refreshes both
 * copies. getCurrentUser asks the server each time there is a token, and falls back to the local
 * copy unless the server answers Unauthorized or Forbidden, which leads to logout.
 */
package com.dalnovo.auth.data.repository

import com.dalnovo.auth.data.mapper.AuthMapper
import com.dalnovo.auth.data.remote.AuthApi
import com.dalnovo.auth.data.remote.dto.ChangePasswordRequestDto
import com.dalnovo.auth.data.remote.dto.LoginRequestDto
import com.dalnovo.auth.data.remote.dto.RegisterRequestDto
import com.dalnovo.auth.data.remote.dto.UpdatePixKeyRequestDto
import com.dalnovo.auth.data.remote.dto.UpdateProfileRequestDto
import com.dalnovo.auth.data.remote.dto.UserDto
import com.dalnovo.auth.domain.model.DocumentType
import com.dalnovo.auth.domain.model.EmailVerificationResult
import com.dalnovo.auth.domain.model.PixKeyType
import com.dalnovo.auth.domain.model.User
import com.dalnovo.auth.domain.repository.AuthRepository
import com.dalnovo.core.network.HttpClientFactory
import com.dalnovo.core.network.TokenStorage
import com.dalnovo.core.utils.AppError
import com.dalnovo.core.utils.NetworkResult

import io.ktor.client.HttpClient
import io.ktor.client.plugins.auth.authProviders
import io.ktor.client.plugins.auth.providers.BearerAuthProvider

class AuthRepositoryImpl(
    private val authApi: AuthApi,
    private val tokenStorage: TokenStorage,
    private val httpClientFactory: HttpClientFactory,
    private val httpClient: HttpClient
) : AuthRepository {

    /**
     * In-memory copy of the last known user. Every successful user response replaces it, logout
     * sets it to null, and getCurrentUser checks it before reading the stored JSON.
     */
    private var cachedUser: User? = null

    override suspend fun login(email: String, password: String): NetworkResult<User> {
        val cleanEmail = email.trim()
        // The trimmed email is saved before the request, so it is kept even when the login fails.
        tokenStorage.saveSavedEmail(cleanEmail)

        return when (val result = authApi.login(LoginRequestDto(cleanEmail, password))) {
            is NetworkResult.Success -> {
                // The token is stored before the provider is cleared, so the provider's next load
                // from storage finds the new token rather than the old one.
                tokenStorage.saveToken(result.data.token)
                reloadAuthenticationToken()
                val user = AuthMapper.toDomain(result.data.user)
                cachedUser = user
                // A serialization failure is ignored: the user is still returned and cached in
                // memory, and only the stored JSON copy is left as it was.
                try {
                    tokenStorage.saveCurrentUserJson(
                        httpClientFactory.json.encodeToString(UserDto.serializer(), result.data.user)
                    )
                } catch (e: Exception) {}
                NetworkResult.Success(user)
            }
            is NetworkResult.Error -> NetworkResult.Error(result.error)
        }
    }

    override suspend fun register(
        fullName: String,
        documentType: DocumentType,
        documentNumber: String,
        email: String,
        phone: String,
        address: String,
        password: String,
        pixKey: String?,
        pixKeyType: PixKeyType?,
        profilePictureBase64: String?
    ): NetworkResult<User> {
        val cleanEmail = email.trim()
        // As in login, the email is saved before the request, so it stays stored even if
        // registration fails.
        tokenStorage.saveSavedEmail(cleanEmail)

        // Enums are sent by their name strings. A null pixKeyType stays null here, unlike in
        // updatePixKey.
        val request = RegisterRequestDto(
            fullName = fullName,
            documentType = documentType.name,
            documentNumber = documentNumber,
            email = cleanEmail,
            phone = phone,
            address = address,
            password = password,
            pixKey = pixKey,
            pixKeyType = pixKeyType?.name,
            profilePictureBase64 = profilePictureBase64
        )
        return when (val result = authApi.register(request)) {
            is NetworkResult.Success -> {
                // Same token-then-reload order as in login, for the same reason.
                tokenStorage.saveToken(result.data.token)
                reloadAuthenticationToken()
                val user = AuthMapper.toDomain(result.data.user)
                cachedUser = user
                try {
                    tokenStorage.saveCurrentUserJson(
                        httpClientFactory.json.encodeToString(UserDto.serializer(), result.data.user)
                    )
                } catch (e: Exception) {}
                NetworkResult.Success(user)
            }
            is NetworkResult.Error -> NetworkResult.Error(result.error)
        }
    }

    override suspend fun getCurrentUser(): User? {
        val token = tokenStorage.getToken()
        // With no token, or a blank one, the method returns null without any request and leaves
        // the cache and stored JSON untouched.
        if (token.isNullOrBlank()) return null
        // The local fallback comes from memory first, then from decoding the stored JSON.
        // Unreadable JSON gives null instead of throwing, and a decoded user is put back into
        // cachedUser.
        val localUser = cachedUser ?: tokenStorage.getCurrentUserJson()?.let { userJson ->
            try {
                AuthMapper.toDomain(httpClientFactory.json.decodeFromString(UserDto.serializer(), userJson))
            } catch (e: Exception) {
                null
            }
        }?.also { cachedUser = it }

        // The server is asked even when a local user exists, so a valid response always replaces
        // both copies.
        return when (val result = authApi.getMe()) {
            is NetworkResult.Success -> {
                val user = AuthMapper.toDomain(result.data)
                cachedUser = user
                try {
                    tokenStorage.saveCurrentUserJson(
                        httpClientFactory.json.encodeToString(UserDto.serializer(), result.data)
                    )
                } catch (e: Exception) {}
                user
            }
            is NetworkResult.Error -> when (result.error) {
                is AppError.Unauthorized,
                is AppError.Forbidden -> {
                    // An Unauthorized or Forbidden response means the token is no longer accepted.
                    // The session is cleared and null is returned, so the stale local user is not
                    // handed out.
                    logout()
                    null
                }
                else -> localUser
            }
        }
    }

    override suspend fun getSavedToken(): String? {
        return tokenStorage.getToken()
    }

    /**
     * Clears the in-memory user, then the stored token and user JSON, then the provider's cached
     * bearer token, so later requests do not reuse the old token.
     */
    override suspend fun logout() {
        cachedUser = null
        tokenStorage.clearToken()
        tokenStorage.clearCurrentUser()
        reloadAuthenticationToken()
    }

    // Clears the bearer provider's cached token so it is loaded again from storage.
    private fun reloadAuthenticationToken() {
        // The token is cleared only when exactly one BearerAuthProvider is installed. With none,
        // or more than one, singleOrNull yields null and nothing happens.
        httpClient.authProviders
            .filterIsInstance<BearerAuthProvider>()
            .singleOrNull()
            ?.clearToken()
    }

    override suspend fun updatePixKey(pixKey: String?, pixKeyType: PixKeyType?): NetworkResult<User> {
        // Nulls become empty strings, so updatePixKey(null, null) sends "" for both the key and
        // its type.
        return when (val result = authApi.updatePix(UpdatePixKeyRequestDto(pixKey.orEmpty(), pixKeyType?.name.orEmpty()))) {
            is NetworkResult.Success -> {
                val user = AuthMapper.toDomain(result.data)
                cachedUser = user
                try {
                    tokenStorage.saveCurrentUserJson(
                        httpClientFactory.json.encodeToString(UserDto.serializer(), result.data)
                    )
                } catch (e: Exception) {}
                NetworkResult.Success(user)
            }
            is NetworkResult.Error -> NetworkResult.Error(result.error)
        }
    }

    override suspend fun updateProfile(
        fullName: String,
        documentNumber: String,
        email: String,
        phone: String,
        address: String,
        currentPassword: String?,
        acknowledgeVerificationReset: Boolean,
        profilePictureBase64: String?
    ): NetworkResult<User> {
        // saveEmail is true, so the saved email becomes the email in the server's returned user,
        // not the argument that was sent.
        return persistUpdatedUser(
            authApi.updateProfile(
                UpdateProfileRequestDto(
                    fullName = fullName,
                    documentNumber = documentNumber,
                    email = email,
                    phone = phone,
                    address = address,
                    currentPassword = currentPassword,
                    acknowledgeVerificationReset = acknowledgeVerificationReset,
                    profilePictureBase64 = profilePictureBase64
                )
            ),
            saveEmail = true
        )
    }

    override suspend fun changePassword(
        currentPassword: String,
        newPassword: String
    ): NetworkResult<User> {
        // The password change leaves the stored token alone. Only the returned user is cached and
        // persisted.
        return persistUpdatedUser(
            authApi.changePassword(ChangePasswordRequestDto(currentPassword, newPassword))
        )
    }

    override suspend fun requestEmailVerification(): NetworkResult<EmailVerificationResult> {
        // The DTO fields are copied straight into the domain result. No user is returned here, so
        // neither cache changes.
        return when (val result = authApi.requestEmailVerification()) {
            is NetworkResult.Success -> NetworkResult.Success(
                EmailVerificationResult(
                    email = result.data.email,
                    verified = result.data.verified,
                    message = result.data.message
                )
            )
            is NetworkResult.Error -> NetworkResult.Error(result.error)
        }
    }

    override suspend fun verifyEmail(code: String): NetworkResult<User> {
        // The result goes through persistUpdatedUser, so the cached user gets the server's updated
        // verification state.
        return persistUpdatedUser(authApi.verifyEmail(code))
    }

    /**
     * Shared success path for calls that return an updated UserDto. It maps the DTO, replaces
     * cachedUser, can update the saved email, and persists the JSON copy. Errors are passed on
     * unchanged.
     */
    private suspend fun persistUpdatedUser(
        result: NetworkResult<com.dalnovo.auth.data.remote.dto.UserDto>,
        saveEmail: Boolean = false
    ): NetworkResult<User> {
        return when (result) {
            is NetworkResult.Success -> {
                val user = AuthMapper.toDomain(result.data)
                cachedUser = user
                if (saveEmail) {
                    // The email comes from the mapped server response, so the saved email matches
                    // what the server now holds.
                    tokenStorage.saveSavedEmail(user.email)
                }
                try {
                    tokenStorage.saveCurrentUserJson(
                        httpClientFactory.json.encodeToString(UserDto.serializer(), result.data)
                    )
                } catch (e: Exception) {}
                NetworkResult.Success(user)
            }
            is NetworkResult.Error -> NetworkResult.Error(result.error)
        }
    }
}
