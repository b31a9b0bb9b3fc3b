/*
 * Calls the identity-verification endpoint: current GETs the caller's status, and submit POSTs a
 * submission to the same path, with both returning the status DTO. Each request runs inside
 * safeRequest, which reads the response text once and maps the status code to a NetworkResult:
 * success bodies are decoded, and error bodies are wrapped in an AppError subtype. The base URL
 * comes from apiConfig on every call, and decoding uses the Json from httpClientFactory. Failures
 * come back as Error values rather than exceptions, except for coroutine cancellation.
 */
package com.dalnovo.identity.data.remote

import com.dalnovo.core.network.ApiConfig
import com.dalnovo.core.network.HttpClientFactory
import com.dalnovo.core.network.extractErrorMessage
import com.dalnovo.core.utils.AppError
import com.dalnovo.core.utils.NetworkResult
import com.dalnovo.identity.data.remote.dto.IdentityVerificationStatusDto
import com.dalnovo.identity.data.remote.dto.IdentityVerificationSubmissionDto
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.SerializationException

class IdentityVerificationApi(
    private val httpClient: HttpClient,
    private val httpClientFactory: HttpClientFactory,
    private val apiConfig: ApiConfig
) {
    suspend fun current(): NetworkResult<IdentityVerificationStatusDto> =
        safeRequest {
            httpClient.get("${apiConfig.baseUrl()}/identity-verifications/me")
        }

    suspend fun submit(
        request: IdentityVerificationSubmissionDto
    ): NetworkResult<IdentityVerificationStatusDto> =
        safeRequest {
            httpClient.post("${apiConfig.baseUrl()}/identity-verifications/me") {
                setBody(request)
            }
        }

    /**
     * Runs the request and maps the HTTP status to a [NetworkResult];
     * 200/201/202 bodies are decoded as [T], everything else becomes an [AppError].
     */
    @Suppress("UNCHECKED_CAST")
    private suspend inline fun <reified T> safeRequest(
        block: suspend () -> HttpResponse
    ): NetworkResult<T> {
        val json = httpClientFactory.json
        return try {
            val response = block()

            // The body text is read before the status is checked, so success decoding and every
            // error branch work from the same string.
            val body = response.bodyAsText()

            when (response.status) {
                HttpStatusCode.OK,
                HttpStatusCode.Created,
                HttpStatusCode.Accepted -> {
                    // This reified check is true when T is Unit or a supertype such as Any, so
                    // callers that expect no payload skip decoding. The cast that follows is why
                    // UNCHECKED_CAST is suppressed.
                    if (Unit is T) {
                        NetworkResult.Success(Unit as T)
                    } else {
                        NetworkResult.Success(json.decodeFromString<T>(body))
                    }
                }

                HttpStatusCode.Unauthorized -> {
                    NetworkResult.Error(
                        AppError.Unauthorized(extractErrorMessage(json, body))
                    )
                }

                HttpStatusCode.Forbidden -> {
                    NetworkResult.Error(
                        AppError.Forbidden(extractErrorMessage(json, body))
                    )
                }

                HttpStatusCode.NotFound -> {
                    NetworkResult.Error(
                        AppError.NotFound(extractErrorMessage(json, body))
                    )
                }

                HttpStatusCode.Conflict -> {
                    NetworkResult.Error(
                        AppError.Conflict(extractErrorMessage(json, body))
                    )
                }

                HttpStatusCode.BadRequest,
                HttpStatusCode.UnprocessableEntity -> {
                    NetworkResult.Error(
                        AppError.Validation(extractErrorMessage(json, body))
                    )
                }

                HttpStatusCode.InternalServerError,
                HttpStatusCode.BadGateway,
                HttpStatusCode.ServiceUnavailable -> {
                    NetworkResult.Error(
                        AppError.Server(extractErrorMessage(json, body))
                    )
                }

                else -> {
                    // Statuses not listed above land here with the numeric code in the message;
                    // for example, a 429 yields "Erro HTTP 429: " followed by the extracted
                    // message.
                    NetworkResult.Error(
                        AppError.Unknown(
                            "Erro HTTP ${response.status.value}: ${extractErrorMessage(json, body)}"
                        )
                    )
                }
            }
        } catch (exception: SerializationException) {
            // Reached when a 2xx body cannot be decoded into T. This catch must stay ahead of the
            // generic Exception one, which would otherwise report the failure as a network error.
            NetworkResult.Error(
                AppError.Unknown(
                    "O servidor respondeu, mas os dados recebidos estavam incompletos. Tente novamente."
                )
            )
        } catch (exception: CancellationException) {
            // Rethrown so coroutine cancellation still propagates; otherwise the generic catch
            // below would turn a cancelled call into a Network error result.
            throw exception
        } catch (exception: Exception) {
            // Any other failure from the request or the body read, such as a connection or timeout
            // error, becomes a Network error carrying the exception message, which may be null.
            NetworkResult.Error(
                AppError.Network(exception.message)
            )
        }
    }
}
