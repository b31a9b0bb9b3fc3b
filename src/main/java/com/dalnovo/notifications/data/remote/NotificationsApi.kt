/*
 * Wraps four notification endpoints (list, mark one read, mark all read, register a device token)
 * for callers that need a NetworkResult instead of exceptions or raw responses. Each method builds
 * its URL from apiConfig on every call, sends the request through the shared httpClient, and reads
 * the body as text. It then decodes that text with the Json instance from httpClientFactory: into
 * the expected DTO on success, or through extractErrorMessage into an AppError otherwise. The
 * methods share no mutable state, so they need no call order.
 */
package com.dalnovo.notifications.data.remote

import com.dalnovo.core.network.ApiConfig
import com.dalnovo.core.network.HttpClientFactory
import com.dalnovo.core.network.extractErrorMessage
import com.dalnovo.core.utils.AppError
import com.dalnovo.core.utils.NetworkResult
import com.dalnovo.notifications.data.remote.dto.AppNotificationDto
import com.dalnovo.notifications.data.remote.dto.DeviceRegistrationRequestDto
import com.dalnovo.notifications.data.remote.dto.NotificationListDto
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString

/**
 * Every call follows the same shape: request, read body, map status to NetworkResult, and catch
 * decode and transport failures. Callers get a NetworkResult for everything thrown inside the try,
 * except a cancellation, which goes on to them.
 */
class NotificationsApi(
    private val httpClient: HttpClient,
    private val httpClientFactory: HttpClientFactory,
    private val apiConfig: ApiConfig,
) {
    /**
     * Sends GET /notifications and decodes a successful body as a NotificationListDto.
     */
    suspend fun list(): NetworkResult<NotificationListDto> {
        // The same Json instance serves both the success decode and extractErrorMessage, so both
        // parse the body under one set of settings.
        val json = httpClientFactory.json
        return try {
            // The base URL is read on each call, so a change in apiConfig applies from the next
            // request on.
            val response = httpClient.get("${apiConfig.baseUrl()}/notifications")
            // The body is read before the status is checked, so every error branch can pass it to
            // extractErrorMessage. A failure while reading falls to the generic catch and becomes
            // a Network error.
            val body = response.bodyAsText()
            when (response.status) {
                // Only 200, 201 and 202 are decoded. Any other status goes to a branch below, so a
                // 204 reaches else and yields "Erro HTTP 204: " followed by the extracted message.
                HttpStatusCode.OK, HttpStatusCode.Created, HttpStatusCode.Accepted -> {
                    NetworkResult.Success(json.decodeFromString<NotificationListDto>(body))
                }
                HttpStatusCode.Unauthorized -> NetworkResult.Error(AppError.Unauthorized(extractErrorMessage(json, body)))
                HttpStatusCode.Forbidden -> NetworkResult.Error(AppError.Forbidden(extractErrorMessage(json, body)))
                HttpStatusCode.NotFound -> NetworkResult.Error(AppError.NotFound(extractErrorMessage(json, body)))
                HttpStatusCode.Conflict -> NetworkResult.Error(AppError.Conflict(extractErrorMessage(json, body)))
                // 400 and 422 both map to Validation.
                HttpStatusCode.BadRequest, HttpStatusCode.UnprocessableEntity -> NetworkResult.Error(AppError.Validation(extractErrorMessage(json, body)))
                // Only these three 5xx codes map to Server. A 504, for example, reaches else as
                // "Erro HTTP 504: ...".
                HttpStatusCode.InternalServerError, HttpStatusCode.BadGateway, HttpStatusCode.ServiceUnavailable -> NetworkResult.Error(AppError.Server(extractErrorMessage(json, body)))
                else -> NetworkResult.Error(AppError.Unknown("Erro HTTP ${response.status.value}: ${extractErrorMessage(json, body)}"))
            }
        } catch (e: SerializationException) {
            // Reached when a success body does not fit the DTO. The result is Unknown with a fixed
            // text, not Network, so callers can tell bad data from a failed transport.
            NetworkResult.Error(AppError.Unknown("O servidor respondeu, mas os dados recebidos estavam incompletos. Tente novamente."))
        } catch (e: CancellationException) {
            // This catch must stay above catch (e: Exception), because CancellationException is an
            // Exception and would otherwise be turned into a Network error, so the caller would
            // not see the coroutine as cancelled.
            throw e
        } catch (e: Exception) {
            // e.message can be null, and it is passed to AppError.Network as is.
            NetworkResult.Error(AppError.Network(e.message))
        }
    }

    /**
     * Chama POST `/notifications/{id}/read`.
     */
    suspend fun markRead(id: String): NetworkResult<AppNotificationDto> {
        // Same handling as list; only the URL, the HTTP method and the success DTO differ.
        val json = httpClientFactory.json
        return try {
            // The id goes into the path without encoding, so callers must pass a value that forms
            // a single path segment. No request body is sent.
            val response = httpClient.post("${apiConfig.baseUrl()}/notifications/$id/read")
            val body = response.bodyAsText()
            when (response.status) {
                HttpStatusCode.OK, HttpStatusCode.Created, HttpStatusCode.Accepted -> {
                    // A success here carries the single updated notification, not the whole list.
                    NetworkResult.Success(json.decodeFromString<AppNotificationDto>(body))
                }
                HttpStatusCode.Unauthorized -> NetworkResult.Error(AppError.Unauthorized(extractErrorMessage(json, body)))
                HttpStatusCode.Forbidden -> NetworkResult.Error(AppError.Forbidden(extractErrorMessage(json, body)))
                HttpStatusCode.NotFound -> NetworkResult.Error(AppError.NotFound(extractErrorMessage(json, body)))
                HttpStatusCode.Conflict -> NetworkResult.Error(AppError.Conflict(extractErrorMessage(json, body)))
                HttpStatusCode.BadRequest, HttpStatusCode.UnprocessableEntity -> NetworkResult.Error(AppError.Validation(extractErrorMessage(json, body)))
                HttpStatusCode.InternalServerError, HttpStatusCode.BadGateway, HttpStatusCode.ServiceUnavailable -> NetworkResult.Error(AppError.Server(extractErrorMessage(json, body)))
                else -> NetworkResult.Error(AppError.Unknown("Erro HTTP ${response.status.value}: ${extractErrorMessage(json, body)}"))
            }
        } catch (e: SerializationException) {
            NetworkResult.Error(AppError.Unknown("O servidor respondeu, mas os dados recebidos estavam incompletos. Tente novamente."))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            NetworkResult.Error(AppError.Network(e.message))
        }
    }

    /**
     * Chama POST `/notifications/read-all`.
     */
    suspend fun markAllRead(): NetworkResult<NotificationListDto> {
        // Same handling as list, with POST and no body.
        val json = httpClientFactory.json
        return try {
            val response = httpClient.post("${apiConfig.baseUrl()}/notifications/read-all")
            val body = response.bodyAsText()
            when (response.status) {
                HttpStatusCode.OK, HttpStatusCode.Created, HttpStatusCode.Accepted -> {
                    // A success returns a full NotificationListDto, so callers can replace their
                    // list in one step.
                    NetworkResult.Success(json.decodeFromString<NotificationListDto>(body))
                }
                HttpStatusCode.Unauthorized -> NetworkResult.Error(AppError.Unauthorized(extractErrorMessage(json, body)))
                HttpStatusCode.Forbidden -> NetworkResult.Error(AppError.Forbidden(extractErrorMessage(json, body)))
                HttpStatusCode.NotFound -> NetworkResult.Error(AppError.NotFound(extractErrorMessage(json, body)))
                HttpStatusCode.Conflict -> NetworkResult.Error(AppError.Conflict(extractErrorMessage(json, body)))
                HttpStatusCode.BadRequest, HttpStatusCode.UnprocessableEntity -> NetworkResult.Error(AppError.Validation(extractErrorMessage(json, body)))
                HttpStatusCode.InternalServerError, HttpStatusCode.BadGateway, HttpStatusCode.ServiceUnavailable -> NetworkResult.Error(AppError.Server(extractErrorMessage(json, body)))
                else -> NetworkResult.Error(AppError.Unknown("Erro HTTP ${response.status.value}: ${extractErrorMessage(json, body)}"))
            }
        } catch (e: SerializationException) {
            NetworkResult.Error(AppError.Unknown("O servidor respondeu, mas os dados recebidos estavam incompletos. Tente novamente."))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            NetworkResult.Error(AppError.Network(e.message))
        }
    }

    /**
     * Posts the device token to /notifications/devices and, on 200, 201 or 202, decodes the reply
     * as a NotificationListDto.
     */
    suspend fun registerDevice(token: String): NetworkResult<NotificationListDto> {
        val json = httpClientFactory.json
        return try {
            val response = httpClient.post("${apiConfig.baseUrl()}/notifications/devices") {
                // Only the DTO object is handed to setBody, and no content type is set in this
                // block, so how it is encoded depends on how httpClient was built.
                setBody(DeviceRegistrationRequestDto(token))
            }
            val body = response.bodyAsText()
            when (response.status) {
                HttpStatusCode.OK, HttpStatusCode.Created, HttpStatusCode.Accepted -> {
                    // The reply must parse as a NotificationListDto. A body of any other shape
                    // lands in the SerializationException branch even though the server returned a
                    // success status.
                    NetworkResult.Success(json.decodeFromString<NotificationListDto>(body))
                }
                HttpStatusCode.Unauthorized -> NetworkResult.Error(AppError.Unauthorized(extractErrorMessage(json, body)))
                HttpStatusCode.Forbidden -> NetworkResult.Error(AppError.Forbidden(extractErrorMessage(json, body)))
                HttpStatusCode.NotFound -> NetworkResult.Error(AppError.NotFound(extractErrorMessage(json, body)))
                HttpStatusCode.Conflict -> NetworkResult.Error(AppError.Conflict(extractErrorMessage(json, body)))
                HttpStatusCode.BadRequest, HttpStatusCode.UnprocessableEntity -> NetworkResult.Error(AppError.Validation(extractErrorMessage(json, body)))
                HttpStatusCode.InternalServerError, HttpStatusCode.BadGateway, HttpStatusCode.ServiceUnavailable -> NetworkResult.Error(AppError.Server(extractErrorMessage(json, body)))
                else -> NetworkResult.Error(AppError.Unknown("Erro HTTP ${response.status.value}: ${extractErrorMessage(json, body)}"))
            }
        } catch (e: SerializationException) {
            NetworkResult.Error(AppError.Unknown("O servidor respondeu, mas os dados recebidos estavam incompletos. Tente novamente."))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            NetworkResult.Error(AppError.Network(e.message))
        }
    }
}
