/*
 * Calls the authentication and current-user HTTP endpoints and turns each reply into a
 * NetworkResult, so transport and parse failures come back as values instead of escaping. Every
 * public method follows the same path. It resolves the base URL from ApiConfig and sends one
 * request through the shared HttpClient. It then reads the whole body as text and branches on the
 * status code, either decoding the text into the expected DTO or mapping it to an AppError subtype
 * whose message comes from extractErrorMessage. No state is kept between calls, and only coroutine
 * cancellation is rethrown to the caller.
 */
package com.dalnovo.auth.data.remote

import com.dalnovo.auth.data.remote.dto.AuthResponseDto
import com.dalnovo.auth.data.remote.dto.ChangePasswordRequestDto
import com.dalnovo.auth.data.remote.dto.EmailVerificationResponseDto
import com.dalnovo.auth.data.remote.dto.LoginRequestDto
import com.dalnovo.auth.data.remote.dto.RegisterRequestDto
import com.dalnovo.auth.data.remote.dto.UpdatePixKeyRequestDto
import com.dalnovo.auth.data.remote.dto.UpdateProfileRequestDto
import com.dalnovo.auth.data.remote.dto.UserDto
import com.dalnovo.auth.data.remote.dto.VerifyEmailRequestDto
import com.dalnovo.core.network.ApiConfig
import com.dalnovo.core.network.HttpClientFactory
import com.dalnovo.core.network.extractErrorMessage
import com.dalnovo.core.utils.AppError
import com.dalnovo.core.utils.NetworkResult

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode

import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.SerializationException

/**
 * Keeps no fields besides its three constructor dependencies and writes to none of them. Each
 * result therefore depends only on the request, the server's reply and whatever those dependencies
 * return at call time.
 */
class AuthApi(
    private val httpClient: HttpClient,
    private val httpClientFactory: HttpClientFactory,
    private val apiConfig: ApiConfig
) {

    /**
     * Posts the credentials DTO and, on 200, 201 or 202, decodes the reply as an AuthResponseDto.
     * Nothing from that reply is stored here, so keeping any session data it carries is the
     * caller's job.
     */
    suspend fun login(request: LoginRequestDto): NetworkResult<AuthResponseDto> {
        // The base URL is looked up on every call rather than cached in a field, so a change in
        // what ApiConfig returns takes effect on the very next request.
        val baseUrl = apiConfig.baseUrl()
        // The same Json instance decodes successful bodies and extracts messages from error
        // bodies. Its settings, such as whether unknown keys are tolerated, decide whether a
        // success reply decodes or falls into the SerializationException branch.
        val json = httpClientFactory.json
        return try {
            // A reply with any status code arrives here as a response to be classified below,
            // unless the client itself is set to throw on error statuses. A failure thrown while
            // sending or while reading the body goes to the catches at the end instead.
            val response = httpClient.post("$baseUrl/auth/login") {
                setBody(request)
            }
            // The body is read once as text before the status is checked, so the same string can
            // feed either the DTO decoder or extractErrorMessage. An empty body on a 200 fails
            // decoding and surfaces as the "incomplete data" Unknown error.
            val body = response.bodyAsText()
            // The named status sets don't overlap, so reordering those branches changes nothing.
            // The else must stay last because it takes every code not listed.
            when {
                // Only these three 2xx codes count as success. A 204, for example, is not listed
                // and is reported by the else branch as Unknown with the text "Erro HTTP 204: "
                // plus the extracted message.
                response.status == HttpStatusCode.OK ||
                    response.status == HttpStatusCode.Created ||
                    response.status == HttpStatusCode.Accepted -> {
                    // Decoding runs inside the try. A body that doesn't match AuthResponseDto
                    // throws SerializationException and becomes an Unknown error rather than
                    // propagating.
                    NetworkResult.Success(json.decodeFromString(AuthResponseDto.serializer(), body))
                }
                // The server's own text for the refusal is passed through extractErrorMessage, so
                // the message the AppError carries comes from the response body, not from this
                // class.
                response.status == HttpStatusCode.Unauthorized -> NetworkResult.Error(
                    AppError.Unauthorized(
                        extractErrorMessage(json, body)
                    )
                )
                response.status == HttpStatusCode.Forbidden -> NetworkResult.Error(
                    AppError.Forbidden(
                        extractErrorMessage(json, body)
                    )
                )
                response.status == HttpStatusCode.NotFound -> NetworkResult.Error(
                    AppError.NotFound(
                        extractErrorMessage(json, body)
                    )
                )
                response.status == HttpStatusCode.Conflict -> NetworkResult.Error(
                    AppError.Conflict(
                        extractErrorMessage(json, body)
                    )
                )
                // 400 and 422 are folded into one Validation error, so callers can't tell them
                // apart from the AppError type alone.
                response.status == HttpStatusCode.BadRequest || response.status == HttpStatusCode.UnprocessableEntity -> NetworkResult.Error(
                    AppError.Validation(
                        extractErrorMessage(json, body)
                    )
                )
                // Only 500, 502 and 503 count as Server errors. A 504, for example, is not listed
                // and ends up as Unknown with "Erro HTTP 504: " followed by the extracted message.
                response.status == HttpStatusCode.InternalServerError ||
                    response.status == HttpStatusCode.BadGateway ||
                    response.status == HttpStatusCode.ServiceUnavailable -> NetworkResult.Error(
                    AppError.Server(
                        extractErrorMessage(json, body)
                    )
                )
                else -> NetworkResult.Error(
                    AppError.Unknown(
                        "Erro HTTP ${response.status.value}: ${extractErrorMessage(json, body)}"
                    )
                )
            }
        } catch (error: SerializationException) {
            // Reached when a success body can't be decoded. If extractErrorMessage throws a
            // SerializationException, it lands here too. The fixed Portuguese text replaces the
            // parser's detail, so the underlying cause is not carried in the result.
            NetworkResult.Error(AppError.Unknown("O servidor respondeu, mas os dados recebidos estavam incompletos. Tente novamente."))
        } catch (error: CancellationException) {
            // Cancellation is rethrown so the calling coroutine actually stops. This catch must
            // stay before the Exception catch, because CancellationException is itself an
            // Exception and would otherwise be turned into a Network error.
            throw error
        } catch (error: Exception) {
            // Any other exception, such as a connection failure, becomes a Network error carrying
            // the exception's message, which may be null.
            NetworkResult.Error(AppError.Network(error.message))
        }
    }

    /**
     * Mirrors login step for step, differing only in the path and the request type. Any change to
     * the status handling has to be repeated here and in the six user methods below to keep their
     * results consistent.
     */
    suspend fun register(request: RegisterRequestDto): NetworkResult<AuthResponseDto> {
        val baseUrl = apiConfig.baseUrl()
        val json = httpClientFactory.json
        return try {
            // The DTO is handed to setBody as is, and no content type is set here. How the DTO
            // becomes the request body is decided by the HttpClient's configuration.
            val response = httpClient.post("$baseUrl/auth/register") {
                setBody(request)
            }
            val body = response.bodyAsText()
            when {
                response.status == HttpStatusCode.OK ||
                    response.status == HttpStatusCode.Created ||
                    response.status == HttpStatusCode.Accepted -> {
                    // Register yields the same AuthResponseDto shape as login, so a caller can
                    // handle both successes with one code path.
                    NetworkResult.Success(json.decodeFromString(AuthResponseDto.serializer(), body))
                }
                response.status == HttpStatusCode.Unauthorized -> NetworkResult.Error(
                    AppError.Unauthorized(
                        extractErrorMessage(json, body)
                    )
                )
                response.status == HttpStatusCode.Forbidden -> NetworkResult.Error(
                    AppError.Forbidden(
                        extractErrorMessage(json, body)
                    )
                )
                response.status == HttpStatusCode.NotFound -> NetworkResult.Error(
                    AppError.NotFound(
                        extractErrorMessage(json, body)
                    )
                )
                response.status == HttpStatusCode.Conflict -> NetworkResult.Error(
                    AppError.Conflict(
                        extractErrorMessage(json, body)
                    )
                )
                response.status == HttpStatusCode.BadRequest || response.status == HttpStatusCode.UnprocessableEntity -> NetworkResult.Error(
                    AppError.Validation(
                        extractErrorMessage(json, body)
                    )
                )
                response.status == HttpStatusCode.InternalServerError ||
                    response.status == HttpStatusCode.BadGateway ||
                    response.status == HttpStatusCode.ServiceUnavailable -> NetworkResult.Error(
                    AppError.Server(
                        extractErrorMessage(json, body)
                    )
                )
                else -> NetworkResult.Error(
                    AppError.Unknown(
                        "Erro HTTP ${response.status.value}: ${extractErrorMessage(json, body)}"
                    )
                )
            }
        } catch (error: SerializationException) {
            // For example, a 201 whose body lacks a field AuthResponseDto requires ends here, not
            // in the Network branch, because the request itself went through.
            NetworkResult.Error(AppError.Unknown("O servidor respondeu, mas os dados recebidos estavam incompletos. Tente novamente."))
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            NetworkResult.Error(AppError.Network(error.message))
        }
    }

    /**
     * Fetches the current user with a bare GET. No token or header is attached in this method, so
     * identifying the user relies on whatever the HttpClient sends by itself.
     */
    suspend fun getMe(): NetworkResult<UserDto> {
        val baseUrl = apiConfig.baseUrl()
        val json = httpClientFactory.json
        return try {
            val response = httpClient.get("$baseUrl/users/me")
            val body = response.bodyAsText()
            when {
                response.status == HttpStatusCode.OK ||
                    response.status == HttpStatusCode.Created ||
                    response.status == HttpStatusCode.Accepted -> {
                    NetworkResult.Success(json.decodeFromString(UserDto.serializer(), body))
                }
                // Lets a caller tell a reply that refused to identify the user, which is
                // Unauthorized, apart from a request that got no reply at all, which is Network.
                response.status == HttpStatusCode.Unauthorized -> NetworkResult.Error(
                    AppError.Unauthorized(
                        extractErrorMessage(json, body)
                    )
                )
                response.status == HttpStatusCode.Forbidden -> NetworkResult.Error(
                    AppError.Forbidden(
                        extractErrorMessage(json, body)
                    )
                )
                response.status == HttpStatusCode.NotFound -> NetworkResult.Error(
                    AppError.NotFound(
                        extractErrorMessage(json, body)
                    )
                )
                response.status == HttpStatusCode.Conflict -> NetworkResult.Error(
                    AppError.Conflict(
                        extractErrorMessage(json, body)
                    )
                )
                response.status == HttpStatusCode.BadRequest || response.status == HttpStatusCode.UnprocessableEntity -> NetworkResult.Error(
                    AppError.Validation(
                        extractErrorMessage(json, body)
                    )
                )
                response.status == HttpStatusCode.InternalServerError ||
                    response.status == HttpStatusCode.BadGateway ||
                    response.status == HttpStatusCode.ServiceUnavailable -> NetworkResult.Error(
                    AppError.Server(
                        extractErrorMessage(json, body)
                    )
                )
                else -> NetworkResult.Error(
                    AppError.Unknown(
                        "Erro HTTP ${response.status.value}: ${extractErrorMessage(json, body)}"
                    )
                )
            }
        } catch (error: SerializationException) {
            NetworkResult.Error(AppError.Unknown("O servidor respondeu, mas os dados recebidos estavam incompletos. Tente novamente."))
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            NetworkResult.Error(AppError.Network(error.message))
        }
    }

    /**
     * Sends the key with PUT and expects a whole UserDto back rather than just the key, so the
     * result type matches getMe's.
     */
    suspend fun updatePix(request: UpdatePixKeyRequestDto): NetworkResult<UserDto> {
        val baseUrl = apiConfig.baseUrl()
        val json = httpClientFactory.json
        return try {
            val response = httpClient.put("$baseUrl/users/me/pix") {
                setBody(request)
            }
            val body = response.bodyAsText()
            when {
                response.status == HttpStatusCode.OK ||
                    response.status == HttpStatusCode.Created ||
                    response.status == HttpStatusCode.Accepted -> {
                    NetworkResult.Success(json.decodeFromString(UserDto.serializer(), body))
                }
                response.status == HttpStatusCode.Unauthorized -> NetworkResult.Error(
                    AppError.Unauthorized(
                        extractErrorMessage(json, body)
                    )
                )
                response.status == HttpStatusCode.Forbidden -> NetworkResult.Error(
                    AppError.Forbidden(
                        extractErrorMessage(json, body)
                    )
                )
                response.status == HttpStatusCode.NotFound -> NetworkResult.Error(
                    AppError.NotFound(
                        extractErrorMessage(json, body)
                    )
                )
                response.status == HttpStatusCode.Conflict -> NetworkResult.Error(
                    AppError.Conflict(
                        extractErrorMessage(json, body)
                    )
                )
                // A key the server refuses with 400 or 422 comes back as Validation, with the
                // server's text passed through unchanged.
                response.status == HttpStatusCode.BadRequest || response.status == HttpStatusCode.UnprocessableEntity -> NetworkResult.Error(
                    AppError.Validation(
                        extractErrorMessage(json, body)
                    )
                )
                response.status == HttpStatusCode.InternalServerError ||
                    response.status == HttpStatusCode.BadGateway ||
                    response.status == HttpStatusCode.ServiceUnavailable -> NetworkResult.Error(
                    AppError.Server(
                        extractErrorMessage(json, body)
                    )
                )
                else -> NetworkResult.Error(
                    AppError.Unknown(
                        "Erro HTTP ${response.status.value}: ${extractErrorMessage(json, body)}"
                    )
                )
            }
        } catch (error: SerializationException) {
            NetworkResult.Error(AppError.Unknown("O servidor respondeu, mas os dados recebidos estavam incompletos. Tente novamente."))
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            NetworkResult.Error(AppError.Network(error.message))
        }
    }

    /**
     * Targets /users/me, the same path getMe reads. Only the HTTP method, PUT here and GET there,
     * distinguishes the two calls.
     */
    suspend fun updateProfile(request: UpdateProfileRequestDto): NetworkResult<UserDto> {
        val baseUrl = apiConfig.baseUrl()
        val json = httpClientFactory.json
        return try {
            val response = httpClient.put("$baseUrl/users/me") {
                setBody(request)
            }
            val body = response.bodyAsText()
            when {
                response.status == HttpStatusCode.OK ||
                    response.status == HttpStatusCode.Created ||
                    response.status == HttpStatusCode.Accepted -> {
                    NetworkResult.Success(json.decodeFromString(UserDto.serializer(), body))
                }
                response.status == HttpStatusCode.Unauthorized -> NetworkResult.Error(
                    AppError.Unauthorized(
                        extractErrorMessage(json, body)
                    )
                )
                response.status == HttpStatusCode.Forbidden -> NetworkResult.Error(
                    AppError.Forbidden(
                        extractErrorMessage(json, body)
                    )
                )
                response.status == HttpStatusCode.NotFound -> NetworkResult.Error(
                    AppError.NotFound(
                        extractErrorMessage(json, body)
                    )
                )
                response.status == HttpStatusCode.Conflict -> NetworkResult.Error(
                    AppError.Conflict(
                        extractErrorMessage(json, body)
                    )
                )
                response.status == HttpStatusCode.BadRequest || response.status == HttpStatusCode.UnprocessableEntity -> NetworkResult.Error(
                    AppError.Validation(
                        extractErrorMessage(json, body)
                    )
                )
                response.status == HttpStatusCode.InternalServerError ||
                    response.status == HttpStatusCode.BadGateway ||
                    response.status == HttpStatusCode.ServiceUnavailable -> NetworkResult.Error(
                    AppError.Server(
                        extractErrorMessage(json, body)
                    )
                )
                else -> NetworkResult.Error(
                    AppError.Unknown(
                        "Erro HTTP ${response.status.value}: ${extractErrorMessage(json, body)}"
                    )
                )
            }
        } catch (error: SerializationException) {
            NetworkResult.Error(AppError.Unknown("O servidor respondeu, mas os dados recebidos estavam incompletos. Tente novamente."))
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            NetworkResult.Error(AppError.Network(error.message))
        }
    }

    /**
     * The success branch decodes a UserDto even though the call changes the password, so a 2xx
     * reply must carry a user object. An empty body there fails decoding and is reported as the
     * "incomplete data" Unknown error.
     */
    suspend fun changePassword(request: ChangePasswordRequestDto): NetworkResult<UserDto> {
        val baseUrl = apiConfig.baseUrl()
        val json = httpClientFactory.json
        return try {
            val response = httpClient.put("$baseUrl/users/me/password") {
                setBody(request)
            }
            val body = response.bodyAsText()
            when {
                response.status == HttpStatusCode.OK ||
                    response.status == HttpStatusCode.Created ||
                    response.status == HttpStatusCode.Accepted -> {
                    NetworkResult.Success(json.decodeFromString(UserDto.serializer(), body))
                }
                // Every 401 on this endpoint maps to the same AppError type. Whatever
                // distinguishes one refusal from another can only come through the extracted
                // message.
                response.status == HttpStatusCode.Unauthorized -> NetworkResult.Error(
                    AppError.Unauthorized(
                        extractErrorMessage(json, body)
                    )
                )
                response.status == HttpStatusCode.Forbidden -> NetworkResult.Error(
                    AppError.Forbidden(
                        extractErrorMessage(json, body)
                    )
                )
                response.status == HttpStatusCode.NotFound -> NetworkResult.Error(
                    AppError.NotFound(
                        extractErrorMessage(json, body)
                    )
                )
                response.status == HttpStatusCode.Conflict -> NetworkResult.Error(
                    AppError.Conflict(
                        extractErrorMessage(json, body)
                    )
                )
                response.status == HttpStatusCode.BadRequest || response.status == HttpStatusCode.UnprocessableEntity -> NetworkResult.Error(
                    AppError.Validation(
                        extractErrorMessage(json, body)
                    )
                )
                response.status == HttpStatusCode.InternalServerError ||
                    response.status == HttpStatusCode.BadGateway ||
                    response.status == HttpStatusCode.ServiceUnavailable -> NetworkResult.Error(
                    AppError.Server(
                        extractErrorMessage(json, body)
                    )
                )
                else -> NetworkResult.Error(
                    AppError.Unknown(
                        "Erro HTTP ${response.status.value}: ${extractErrorMessage(json, body)}"
                    )
                )
            }
        } catch (error: SerializationException) {
            NetworkResult.Error(AppError.Unknown("O servidor respondeu, mas os dados recebidos estavam incompletos. Tente novamente."))
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            NetworkResult.Error(AppError.Network(error.message))
        }
    }

    /**
     * Asks the server to start email verification and decodes the reply as
     * EmailVerificationResponseDto, not the UserDto that verifyEmail returns. Nothing here
     * requires calling it before verifyEmail; each call stands alone.
     */
    suspend fun requestEmailVerification(): NetworkResult<EmailVerificationResponseDto> {
        val baseUrl = apiConfig.baseUrl()
        val json = httpClientFactory.json
        return try {
            // There is no request block, so the POST is sent without a body set by this method.
            val response = httpClient.post("$baseUrl/users/me/email-verification/request")
            val body = response.bodyAsText()
            when {
                response.status == HttpStatusCode.OK ||
                    response.status == HttpStatusCode.Created ||
                    response.status == HttpStatusCode.Accepted -> {
                    NetworkResult.Success(json.decodeFromString(EmailVerificationResponseDto.serializer(), body))
                }
                response.status == HttpStatusCode.Unauthorized -> NetworkResult.Error(
                    AppError.Unauthorized(
                        extractErrorMessage(json, body)
                    )
                )
                response.status == HttpStatusCode.Forbidden -> NetworkResult.Error(
                    AppError.Forbidden(
                        extractErrorMessage(json, body)
                    )
                )
                response.status == HttpStatusCode.NotFound -> NetworkResult.Error(
                    AppError.NotFound(
                        extractErrorMessage(json, body)
                    )
                )
                response.status == HttpStatusCode.Conflict -> NetworkResult.Error(
                    AppError.Conflict(
                        extractErrorMessage(json, body)
                    )
                )
                response.status == HttpStatusCode.BadRequest || response.status == HttpStatusCode.UnprocessableEntity -> NetworkResult.Error(
                    AppError.Validation(
                        extractErrorMessage(json, body)
                    )
                )
                response.status == HttpStatusCode.InternalServerError ||
                    response.status == HttpStatusCode.BadGateway ||
                    response.status == HttpStatusCode.ServiceUnavailable -> NetworkResult.Error(
                    AppError.Server(
                        extractErrorMessage(json, body)
                    )
                )
                else -> NetworkResult.Error(
                    AppError.Unknown(
                        "Erro HTTP ${response.status.value}: ${extractErrorMessage(json, body)}"
                    )
                )
            }
        } catch (error: SerializationException) {
            NetworkResult.Error(AppError.Unknown("O servidor respondeu, mas os dados recebidos estavam incompletos. Tente novamente."))
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            NetworkResult.Error(AppError.Network(error.message))
        }
    }

    /**
     * Takes the raw code and wraps it in VerifyEmailRequestDto itself, so callers don't build the
     * DTO. The code is not trimmed or checked here, so an empty or padded string reaches the
     * server as is, and any refusal comes back through the status mapping below.
     */
    suspend fun verifyEmail(code: String): NetworkResult<UserDto> {
        val baseUrl = apiConfig.baseUrl()
        val json = httpClientFactory.json
        return try {
            val response = httpClient.post("$baseUrl/users/me/email-verification/verify") {
                setBody(VerifyEmailRequestDto(code))
            }
            val body = response.bodyAsText()
            when {
                response.status == HttpStatusCode.OK ||
                    response.status == HttpStatusCode.Created ||
                    response.status == HttpStatusCode.Accepted -> {
                    NetworkResult.Success(json.decodeFromString(UserDto.serializer(), body))
                }
                response.status == HttpStatusCode.Unauthorized -> NetworkResult.Error(
                    AppError.Unauthorized(
                        extractErrorMessage(json, body)
                    )
                )
                response.status == HttpStatusCode.Forbidden -> NetworkResult.Error(
                    AppError.Forbidden(
                        extractErrorMessage(json, body)
                    )
                )
                response.status == HttpStatusCode.NotFound -> NetworkResult.Error(
                    AppError.NotFound(
                        extractErrorMessage(json, body)
                    )
                )
                response.status == HttpStatusCode.Conflict -> NetworkResult.Error(
                    AppError.Conflict(
                        extractErrorMessage(json, body)
                    )
                )
                // For example, a 422 reply yields Error(Validation(message)). A 410, which no
                // branch names, yields Error(Unknown("Erro HTTP 410: ...")) with the extracted
                // message after the colon.
                response.status == HttpStatusCode.BadRequest || response.status == HttpStatusCode.UnprocessableEntity -> NetworkResult.Error(
                    AppError.Validation(
                        extractErrorMessage(json, body)
                    )
                )
                response.status == HttpStatusCode.InternalServerError ||
                    response.status == HttpStatusCode.BadGateway ||
                    response.status == HttpStatusCode.ServiceUnavailable -> NetworkResult.Error(
                    AppError.Server(
                        extractErrorMessage(json, body)
                    )
                )
                else -> NetworkResult.Error(
                    AppError.Unknown(
                        "Erro HTTP ${response.status.value}: ${extractErrorMessage(json, body)}"
                    )
                )
            }
        } catch (error: SerializationException) {
            NetworkResult.Error(AppError.Unknown("O servidor respondeu, mas os dados recebidos estavam incompletos. Tente novamente."))
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // If the connection fails after the code was sent, the result is still Network. The
            // caller can't tell from it whether the server received the code.
            NetworkResult.Error(AppError.Network(error.message))
        }
    }
}
