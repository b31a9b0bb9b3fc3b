/*
 * Builds the Ktor HttpClient for API calls and turns responses into NetworkResult values. create()
 * wires JSON content negotiation with the shared json instance, timeouts from ApiConfig, INFO
 * logging, bearer auth read from TokenStorage and a JSON Content-Type header. safeApiCall runs a
 * request block, reads the body as text and maps the status code to a success or an AppError, with
 * extractErrorMessage pulling a readable message from error bodies. Passing this factory's json to
 * safeApiCall keeps its decoding settings the same as content negotiation.
 */
package com.dalnovo.core.network

import com.dalnovo.core.utils.AppError
import com.dalnovo.core.utils.NetworkResult
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.auth.Auth
import io.ktor.client.plugins.auth.providers.BearerTokens
import io.ktor.client.plugins.auth.providers.bearer
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.DEFAULT
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.header
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class HttpClientFactory(
    private val tokenStorage: TokenStorage,
    private val apiConfig: ApiConfig,
) {
    /**
     * ignoreUnknownKeys lets responses carry fields the models lack, isLenient accepts loosely
     * formatted JSON, and encodeDefaults sends properties even when they hold default values.
     */
    val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        encodeDefaults = true
        prettyPrint = false
    }

    fun create(): HttpClient {
        return HttpClient {
            install(ContentNegotiation) {
                json(this@HttpClientFactory.json)
            }

            install(HttpTimeout) {
                requestTimeoutMillis = apiConfig.requestTimeoutMs
                connectTimeoutMillis = apiConfig.connectTimeoutMs
                // The socket timeout reuses the request timeout, 15_000 ms by default.
                socketTimeoutMillis = apiConfig.requestTimeoutMs
            }

            install(Logging) {
                logger = Logger.DEFAULT
                level = LogLevel.INFO
            }

            install(Auth) {
                bearer {
                    // A null or blank stored token yields null, so no Authorization header is
                    // sent; otherwise the token becomes the access token with an empty refresh
                    // token.
                    loadTokens {
                        tokenStorage.getToken()
                            ?.takeIf { it.isNotBlank() }
                            ?.let { token -> BearerTokens(token, "") }
                    }
                }
            }

            defaultRequest {
                // Added to every request, including those without a body.
                header(HttpHeaders.ContentType, ContentType.Application.Json.toString())
            }
        }
    }
}

/**
 * Inline with reified T so the type is available at runtime for the Unit check and for
 * decodeFromString.
 */
suspend inline fun <reified T> safeApiCall(
    json: Json,
    block: () -> HttpResponse
): NetworkResult<T>
{
    return try {
        val response = block()
        // The body is read before the status check so the decoder and the error branches work from
        // the same text.
        val bodyText = response.bodyAsText()

        when (response.status) {
            HttpStatusCode.OK,
            HttpStatusCode.Created,
            HttpStatusCode.Accepted -> {
                // Unit results skip body decoding
                if (Unit is T) {
                    // For T = Unit the body is never parsed, so an empty success body does not
                    // throw.
                    NetworkResult.Success(Unit as T)
                } else {
                    // A body that does not match T throws SerializationException, which the first
                    // catch below handles.
                    val parsedBody = json.decodeFromString<T>(bodyText)
                    NetworkResult.Success(parsedBody)
                }
            }

            HttpStatusCode.Unauthorized -> NetworkResult.Error(
                AppError.Unauthorized(extractErrorMessage(json, bodyText))
            )

            HttpStatusCode.Forbidden -> NetworkResult.Error(
                AppError.Forbidden(extractErrorMessage(json, bodyText))
            )

            HttpStatusCode.NotFound -> NetworkResult.Error(
                AppError.NotFound(extractErrorMessage(json, bodyText))
            )

            HttpStatusCode.Conflict -> NetworkResult.Error(
                AppError.Conflict(extractErrorMessage(json, bodyText))
            )

            // Both 400 and 422 become Validation errors.
            HttpStatusCode.BadRequest,
            HttpStatusCode.UnprocessableEntity -> NetworkResult.Error(
                AppError.Validation(extractErrorMessage(json, bodyText))
            )

            // Only 500, 502 and 503 count as Server errors; a 504 falls to the else branch as
            // "Erro HTTP 504: ...".
            HttpStatusCode.InternalServerError,
            HttpStatusCode.BadGateway,
            HttpStatusCode.ServiceUnavailable -> NetworkResult.Error(
                AppError.Server(extractErrorMessage(json, bodyText))
            )

            else -> NetworkResult.Error(
                AppError.Unknown("Erro HTTP ${response.status.value}: ${extractErrorMessage(json, bodyText)}")
            )
        }
    } catch (e: SerializationException) {
        // SerializationException is an Exception subclass, so this catch must stay ahead of the
        // generic one for malformed bodies to get this message instead of a Network error.
        NetworkResult.Error(AppError.Unknown("O servidor respondeu, mas os dados recebidos estavam incompletos. Tente novamente."))
    } catch (e: CancellationException) {
        // Rethrown so coroutine cancellation propagates; this catch must also stay before the
        // generic Exception one.
        throw e
    } catch (e: Exception) {
        // Connection failures and any other exception become Network errors, and the message may
        // be null.
        NetworkResult.Error(AppError.Network(e.message))
    }
}

/**
 * Tries message, then error, then detail in an object body, falling back to the raw body; for
 * example {"error":"x"} gives x. If parsing fails or the key holds a non-primitive, the catch
 * returns the body, or a default text when the body is blank, as for an empty response.
 */
fun extractErrorMessage(json: Json, body: String): String {
    return try {
        val jsonObj = json.parseToJsonElement(body).jsonObject

        jsonObj["message"]?.jsonPrimitive?.content
            ?: jsonObj["error"]?.jsonPrimitive?.content
            ?: jsonObj["detail"]?.jsonPrimitive?.content
            ?: body
    } catch (_: Exception) {
        body.ifBlank { "Ocorreu um erro no servidor." }
    }
}
