/*
 * Wraps the offer endpoints of a REST server, turning each call into an HTTP request and each
 * reply into a typed NetworkResult. Every method takes the same path: it builds the URL from
 * apiConfig.baseUrl(), sends the request with the injected httpClient and reads the reply as text.
 * On 200, 201 or 202 it decodes that text with the factory's Json; on any other status it maps the
 * code to an AppError kind carrying the text from extractErrorMessage. Thrown exceptions are
 * sorted by three catches whose order matters. The class holds only vals and no mutable state, so
 * calls are independent and need no set order.
 */
package com.dalnovo.offers.data.remote

import com.dalnovo.core.network.ApiConfig
import com.dalnovo.core.network.HttpClientFactory
import com.dalnovo.core.network.extractErrorMessage
import com.dalnovo.core.utils.AppError
import com.dalnovo.core.utils.NetworkResult
import com.dalnovo.offers.data.remote.dto.CreateSaleOfferRequestDto
import com.dalnovo.offers.data.remote.dto.NegotiationDecisionRequestDto
import com.dalnovo.offers.data.remote.dto.NegotiationDecisionResponseDto
import com.dalnovo.offers.data.remote.dto.SaleOfferDto
import com.dalnovo.offers.data.remote.dto.SaleOfferVisibilityRequestDto
import com.dalnovo.offers.data.remote.dto.UpdateSaleOfferRequestDto
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString

/**
 * Thin client for the offer endpoints. Every method makes one request and folds the outcome into a
 * NetworkResult, so no Exception but a cancellation reaches the caller. Status mapping and error
 * texts are repeated in each method, so a change to one must be copied to all of them to keep
 * callers seeing the same errors.
 */
class OffersApi(
    private val httpClient: HttpClient,
    private val httpClientFactory: HttpClientFactory,
    private val apiConfig: ApiConfig
) {
    /**
     * Posts a new offer to /offers and returns the server's copy of it, decoded as SaleOfferDto.
     * The request is sent as given, with no checks here. Field validation is left to the server,
     * and its rejections come back as Validation on a 400 or a 422.
     */
    suspend fun create(request: CreateSaleOfferRequestDto): NetworkResult<SaleOfferDto> {
        // The same Json instance decodes the success body and is passed to extractErrorMessage for
        // error bodies, so its settings, such as how unknown keys are treated, govern both paths.
        // It is read before the try, so it lies outside the catches below.
        val json = httpClientFactory.json
        return try {
            // baseUrl() is called on every request rather than stored here. "/offers" is appended
            // with its own leading slash, so a base that already ends in "/" would produce a
            // double slash before "offers".
            val url = "${apiConfig.baseUrl()}/offers"
            val response = httpClient.post(url) {
                setBody(request)
            }
            // The body is read once as text before the status is checked, because both branches
            // need it. The success branch decodes it, and every error branch passes it to
            // extractErrorMessage.
            val responseBody = response.bodyAsText()
            // Only 200, 201 and 202 count as success. Any other status goes to the error mapping,
            // including other 2xx codes. For example, a 204 with an empty body yields
            // Unknown("Erro HTTP 204: ...") and is never decoded.
            when (response.status) {
                HttpStatusCode.OK, HttpStatusCode.Created, HttpStatusCode.Accepted -> {
                    // Decoding is done by hand with decodeFromString rather than by the client. A
                    // body that does not fit SaleOfferDto, such as one with a missing required
                    // field, therefore throws SerializationException here and ends in the first
                    // catch, not in the Network one.
                    NetworkResult.Success(json.decodeFromString<SaleOfferDto>(responseBody))
                }
                else -> {
                    // Each condition tests different statuses, so their order does not matter;
                    // only else depends on coming last. 400 and 422 both become Validation, and
                    // 500, 502 and 503 become Server. A 504 or a 429 matches neither group and
                    // falls through to Unknown, with its number in the text, e.g. "Erro HTTP 504:
                    // " followed by the extracted message.
                    when {
                        response.status == HttpStatusCode.Unauthorized -> NetworkResult.Error(AppError.Unauthorized(extractErrorMessage(json, responseBody)))
                        response.status == HttpStatusCode.Forbidden -> NetworkResult.Error(AppError.Forbidden(extractErrorMessage(json, responseBody)))
                        response.status == HttpStatusCode.NotFound -> NetworkResult.Error(AppError.NotFound(extractErrorMessage(json, responseBody)))
                        response.status == HttpStatusCode.Conflict -> NetworkResult.Error(AppError.Conflict(extractErrorMessage(json, responseBody)))
                        response.status == HttpStatusCode.BadRequest || response.status == HttpStatusCode.UnprocessableEntity -> NetworkResult.Error(AppError.Validation(extractErrorMessage(json, responseBody)))
                        response.status == HttpStatusCode.InternalServerError || response.status == HttpStatusCode.BadGateway || response.status == HttpStatusCode.ServiceUnavailable -> NetworkResult.Error(AppError.Server(extractErrorMessage(json, responseBody)))
                        else -> NetworkResult.Error(
                            AppError.Unknown("Erro HTTP ${response.status.value}: ${extractErrorMessage(json, responseBody)}")
                        )
                    }
                }
            }
        } catch (e: SerializationException) {
            // This catch must stay ahead of the Exception catch. SerializationException extends
            // IllegalArgumentException, so placed after it, a malformed success body would be
            // reported as Network. The exception's own detail is dropped, and the caller sees only
            // this fixed text.
            NetworkResult.Error(AppError.Unknown("O servidor respondeu, mas os dados recebidos estavam incompletos. Tente novamente."))
        } catch (e: CancellationException) {
            // CancellationException is an IllegalStateException subclass. Without this branch, the
            // Exception catch below would take it and return a Network error. Rethrowing it lets
            // coroutine cancellation reach the caller's scope.
            throw e
        } catch (e: Exception) {
            // Anything else thrown while sending or reading, such as a connection or timeout
            // failure, lands here. e.message is passed on unchanged and may be null. If the client
            // were configured to throw on non-success statuses, those replies would arrive here as
            // Network and skip the status mapping above.
            NetworkResult.Error(AppError.Network(e.message))
        }
    }

    /**
     * Fetches the list at /offers/mine with a plain GET, sending no parameters or body. A reply of
     * an empty JSON array decodes to an empty list and is still Success.
     */
    suspend fun mine(): NetworkResult<List<SaleOfferDto>> {
        val json = httpClientFactory.json
        return try {
            val url = "${apiConfig.baseUrl()}/offers/mine"
            val response = httpClient.get(url)
            val responseBody = response.bodyAsText()
            when (response.status) {
                HttpStatusCode.OK, HttpStatusCode.Created, HttpStatusCode.Accepted -> {
                    // The whole body must be a bare JSON array of offers. A wrapped reply, such as
                    // an object holding the list under a key, fails decoding and surfaces as the
                    // fixed incomplete-data message.
                    NetworkResult.Success(json.decodeFromString<List<SaleOfferDto>>(responseBody))
                }
                else -> {
                    when {
                        response.status == HttpStatusCode.Unauthorized -> NetworkResult.Error(AppError.Unauthorized(extractErrorMessage(json, responseBody)))
                        response.status == HttpStatusCode.Forbidden -> NetworkResult.Error(AppError.Forbidden(extractErrorMessage(json, responseBody)))
                        // On this list endpoint a 404 is reported as NotFound, not as an empty
                        // list, so callers need to handle both an empty Success and a NotFound.
                        response.status == HttpStatusCode.NotFound -> NetworkResult.Error(AppError.NotFound(extractErrorMessage(json, responseBody)))
                        response.status == HttpStatusCode.Conflict -> NetworkResult.Error(AppError.Conflict(extractErrorMessage(json, responseBody)))
                        response.status == HttpStatusCode.BadRequest || response.status == HttpStatusCode.UnprocessableEntity -> NetworkResult.Error(AppError.Validation(extractErrorMessage(json, responseBody)))
                        response.status == HttpStatusCode.InternalServerError || response.status == HttpStatusCode.BadGateway || response.status == HttpStatusCode.ServiceUnavailable -> NetworkResult.Error(AppError.Server(extractErrorMessage(json, responseBody)))
                        else -> NetworkResult.Error(
                            AppError.Unknown("Erro HTTP ${response.status.value}: ${extractErrorMessage(json, responseBody)}")
                        )
                    }
                }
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
     * Fetches /offers/negotiation-requests/mine with a plain GET. Items are decoded as
     * SaleOfferDto, the same type the offer lists use, so each item must arrive in the offer
     * shape. Extra fields decode only if the shared Json instance accepts unknown keys.
     */
    suspend fun myPendingNegotiationRequests(): NetworkResult<List<SaleOfferDto>> {
        val json = httpClientFactory.json
        return try {
            val url = "${apiConfig.baseUrl()}/offers/negotiation-requests/mine"
            val response = httpClient.get(url)
            val responseBody = response.bodyAsText()
            when (response.status) {
                HttpStatusCode.OK, HttpStatusCode.Created, HttpStatusCode.Accepted -> {
                    // An empty array gives an empty Success list here too. Callers cannot tell "no
                    // pending requests" from any other empty reply, because the decoded items are
                    // all they get.
                    NetworkResult.Success(json.decodeFromString<List<SaleOfferDto>>(responseBody))
                }
                else -> {
                    when {
                        response.status == HttpStatusCode.Unauthorized -> NetworkResult.Error(AppError.Unauthorized(extractErrorMessage(json, responseBody)))
                        response.status == HttpStatusCode.Forbidden -> NetworkResult.Error(AppError.Forbidden(extractErrorMessage(json, responseBody)))
                        response.status == HttpStatusCode.NotFound -> NetworkResult.Error(AppError.NotFound(extractErrorMessage(json, responseBody)))
                        response.status == HttpStatusCode.Conflict -> NetworkResult.Error(AppError.Conflict(extractErrorMessage(json, responseBody)))
                        response.status == HttpStatusCode.BadRequest || response.status == HttpStatusCode.UnprocessableEntity -> NetworkResult.Error(AppError.Validation(extractErrorMessage(json, responseBody)))
                        response.status == HttpStatusCode.InternalServerError || response.status == HttpStatusCode.BadGateway || response.status == HttpStatusCode.ServiceUnavailable -> NetworkResult.Error(AppError.Server(extractErrorMessage(json, responseBody)))
                        else -> NetworkResult.Error(
                            AppError.Unknown("Erro HTTP ${response.status.value}: ${extractErrorMessage(json, responseBody)}")
                        )
                    }
                }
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
     * Runs a public search with a GET on /offers/public. The optional text is sent as a query
     * parameter, and the decoded list is returned in the order the server sends it.
     */
    suspend fun searchPublic(query: String?): NetworkResult<List<SaleOfferDto>> {
        val json = httpClientFactory.json
        return try {
            val url = "${apiConfig.baseUrl()}/offers/public"
            val response = httpClient.get(url) {
                // Ktor's parameter skips null values, so query = null sends no query parameter at
                // all, while "" sends an empty query= entry. The client URL-encodes the value, so
                // spaces and symbols in typed text are escaped rather than breaking the URL.
                parameter("query", query)
            }
            val responseBody = response.bodyAsText()
            when (response.status) {
                HttpStatusCode.OK, HttpStatusCode.Created, HttpStatusCode.Accepted -> {
                    // Results share the list rules of mine: a bare JSON array is required, and an
                    // empty one is an empty Success.
                    NetworkResult.Success(json.decodeFromString<List<SaleOfferDto>>(responseBody))
                }
                else -> {
                    when {
                        response.status == HttpStatusCode.Unauthorized -> NetworkResult.Error(AppError.Unauthorized(extractErrorMessage(json, responseBody)))
                        response.status == HttpStatusCode.Forbidden -> NetworkResult.Error(AppError.Forbidden(extractErrorMessage(json, responseBody)))
                        response.status == HttpStatusCode.NotFound -> NetworkResult.Error(AppError.NotFound(extractErrorMessage(json, responseBody)))
                        response.status == HttpStatusCode.Conflict -> NetworkResult.Error(AppError.Conflict(extractErrorMessage(json, responseBody)))
                        response.status == HttpStatusCode.BadRequest || response.status == HttpStatusCode.UnprocessableEntity -> NetworkResult.Error(AppError.Validation(extractErrorMessage(json, responseBody)))
                        response.status == HttpStatusCode.InternalServerError || response.status == HttpStatusCode.BadGateway || response.status == HttpStatusCode.ServiceUnavailable -> NetworkResult.Error(AppError.Server(extractErrorMessage(json, responseBody)))
                        else -> NetworkResult.Error(
                            AppError.Unknown("Erro HTTP ${response.status.value}: ${extractErrorMessage(json, responseBody)}")
                        )
                    }
                }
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
     * Looks up one offer under the public path by its code rather than by id. The code is placed
     * into the path as given, without encoding, so it must be a single path segment. A value
     * containing "/" would address a different path.
     */
    suspend fun byCode(code: String): NetworkResult<SaleOfferDto> {
        val json = httpClientFactory.json
        return try {
            val url = "${apiConfig.baseUrl()}/offers/public/$code"
            val response = httpClient.get(url)
            val responseBody = response.bodyAsText()
            when (response.status) {
                HttpStatusCode.OK, HttpStatusCode.Created, HttpStatusCode.Accepted -> {
                    // A single object is expected here. A reply shaped as a list fails decoding
                    // and becomes the fixed incomplete-data error.
                    NetworkResult.Success(json.decodeFromString<SaleOfferDto>(responseBody))
                }
                else -> {
                    when {
                        response.status == HttpStatusCode.Unauthorized -> NetworkResult.Error(AppError.Unauthorized(extractErrorMessage(json, responseBody)))
                        response.status == HttpStatusCode.Forbidden -> NetworkResult.Error(AppError.Forbidden(extractErrorMessage(json, responseBody)))
                        response.status == HttpStatusCode.NotFound -> NetworkResult.Error(AppError.NotFound(extractErrorMessage(json, responseBody)))
                        response.status == HttpStatusCode.Conflict -> NetworkResult.Error(AppError.Conflict(extractErrorMessage(json, responseBody)))
                        response.status == HttpStatusCode.BadRequest || response.status == HttpStatusCode.UnprocessableEntity -> NetworkResult.Error(AppError.Validation(extractErrorMessage(json, responseBody)))
                        response.status == HttpStatusCode.InternalServerError || response.status == HttpStatusCode.BadGateway || response.status == HttpStatusCode.ServiceUnavailable -> NetworkResult.Error(AppError.Server(extractErrorMessage(json, responseBody)))
                        else -> NetworkResult.Error(
                            AppError.Unknown("Erro HTTP ${response.status.value}: ${extractErrorMessage(json, responseBody)}")
                        )
                    }
                }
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
     * Changes only the public flag of offer id with a PATCH on /offers/{id}/visibility. It returns
     * the offer decoded from the reply, so a caller can swap its local copy for the result instead
     * of flipping the flag itself.
     */
    suspend fun updateVisibility(id: String, isPublic: Boolean): NetworkResult<SaleOfferDto> {
        val json = httpClientFactory.json
        return try {
            val url = "${apiConfig.baseUrl()}/offers/$id/visibility"
            val response = httpClient.patch(url) {
                // The request DTO is built fresh from isPublic on each call. Both true and false
                // use this same path and method.
                setBody(SaleOfferVisibilityRequestDto(isPublic))
            }
            val responseBody = response.bodyAsText()
            when (response.status) {
                HttpStatusCode.OK, HttpStatusCode.Created, HttpStatusCode.Accepted -> {
                    NetworkResult.Success(json.decodeFromString<SaleOfferDto>(responseBody))
                }
                else -> {
                    when {
                        response.status == HttpStatusCode.Unauthorized -> NetworkResult.Error(AppError.Unauthorized(extractErrorMessage(json, responseBody)))
                        response.status == HttpStatusCode.Forbidden -> NetworkResult.Error(AppError.Forbidden(extractErrorMessage(json, responseBody)))
                        response.status == HttpStatusCode.NotFound -> NetworkResult.Error(AppError.NotFound(extractErrorMessage(json, responseBody)))
                        response.status == HttpStatusCode.Conflict -> NetworkResult.Error(AppError.Conflict(extractErrorMessage(json, responseBody)))
                        response.status == HttpStatusCode.BadRequest || response.status == HttpStatusCode.UnprocessableEntity -> NetworkResult.Error(AppError.Validation(extractErrorMessage(json, responseBody)))
                        response.status == HttpStatusCode.InternalServerError || response.status == HttpStatusCode.BadGateway || response.status == HttpStatusCode.ServiceUnavailable -> NetworkResult.Error(AppError.Server(extractErrorMessage(json, responseBody)))
                        else -> NetworkResult.Error(
                            AppError.Unknown("Erro HTTP ${response.status.value}: ${extractErrorMessage(json, responseBody)}")
                        )
                    }
                }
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
     * Sends a partial change for offer id with a PATCH on /offers/{id}, the id path rather than
     * the public code path used by byCode. The request DTO is sent unchanged, and the reply is
     * decoded as the updated SaleOfferDto.
     */
    suspend fun update(id: String, request: UpdateSaleOfferRequestDto): NetworkResult<SaleOfferDto> {
        val json = httpClientFactory.json
        return try {
            val url = "${apiConfig.baseUrl()}/offers/$id"
            val response = httpClient.patch(url) {
                setBody(request)
            }
            val responseBody = response.bodyAsText()
            when (response.status) {
                HttpStatusCode.OK, HttpStatusCode.Created, HttpStatusCode.Accepted -> {
                    NetworkResult.Success(json.decodeFromString<SaleOfferDto>(responseBody))
                }
                else -> {
                    when {
                        response.status == HttpStatusCode.Unauthorized -> NetworkResult.Error(AppError.Unauthorized(extractErrorMessage(json, responseBody)))
                        response.status == HttpStatusCode.Forbidden -> NetworkResult.Error(AppError.Forbidden(extractErrorMessage(json, responseBody)))
                        response.status == HttpStatusCode.NotFound -> NetworkResult.Error(AppError.NotFound(extractErrorMessage(json, responseBody)))
                        // A 409 on an update becomes Conflict, kept apart from the Validation kind
                        // used for 400 and 422, so callers can react to the two differently.
                        response.status == HttpStatusCode.Conflict -> NetworkResult.Error(AppError.Conflict(extractErrorMessage(json, responseBody)))
                        response.status == HttpStatusCode.BadRequest || response.status == HttpStatusCode.UnprocessableEntity -> NetworkResult.Error(AppError.Validation(extractErrorMessage(json, responseBody)))
                        response.status == HttpStatusCode.InternalServerError || response.status == HttpStatusCode.BadGateway || response.status == HttpStatusCode.ServiceUnavailable -> NetworkResult.Error(AppError.Server(extractErrorMessage(json, responseBody)))
                        else -> NetworkResult.Error(
                            AppError.Unknown("Erro HTTP ${response.status.value}: ${extractErrorMessage(json, responseBody)}")
                        )
                    }
                }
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
     * Cancels offer id with a POST on /offers/{id}/cancel that carries no body. The action is
     * chosen by the path alone, and the reply is decoded as the offer after the call.
     */
    suspend fun cancel(id: String): NetworkResult<SaleOfferDto> {
        val json = httpClientFactory.json
        return try {
            val url = "${apiConfig.baseUrl()}/offers/$id/cancel"
            val response = httpClient.post(url)
            val responseBody = response.bodyAsText()
            when (response.status) {
                HttpStatusCode.OK, HttpStatusCode.Created, HttpStatusCode.Accepted -> {
                    NetworkResult.Success(json.decodeFromString<SaleOfferDto>(responseBody))
                }
                else -> {
                    when {
                        response.status == HttpStatusCode.Unauthorized -> NetworkResult.Error(AppError.Unauthorized(extractErrorMessage(json, responseBody)))
                        response.status == HttpStatusCode.Forbidden -> NetworkResult.Error(AppError.Forbidden(extractErrorMessage(json, responseBody)))
                        response.status == HttpStatusCode.NotFound -> NetworkResult.Error(AppError.NotFound(extractErrorMessage(json, responseBody)))
                        response.status == HttpStatusCode.Conflict -> NetworkResult.Error(AppError.Conflict(extractErrorMessage(json, responseBody)))
                        response.status == HttpStatusCode.BadRequest || response.status == HttpStatusCode.UnprocessableEntity -> NetworkResult.Error(AppError.Validation(extractErrorMessage(json, responseBody)))
                        response.status == HttpStatusCode.InternalServerError || response.status == HttpStatusCode.BadGateway || response.status == HttpStatusCode.ServiceUnavailable -> NetworkResult.Error(AppError.Server(extractErrorMessage(json, responseBody)))
                        else -> NetworkResult.Error(
                            AppError.Unknown("Erro HTTP ${response.status.value}: ${extractErrorMessage(json, responseBody)}")
                        )
                    }
                }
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
     * Same shape as cancel, differing only in the last path segment, /accept. It shares every
     * status and exception rule and returns the offer decoded from the reply.
     */
    suspend fun accept(id: String): NetworkResult<SaleOfferDto> {
        val json = httpClientFactory.json
        return try {
            val url = "${apiConfig.baseUrl()}/offers/$id/accept"
            val response = httpClient.post(url)
            val responseBody = response.bodyAsText()
            when (response.status) {
                HttpStatusCode.OK, HttpStatusCode.Created, HttpStatusCode.Accepted -> {
                    NetworkResult.Success(json.decodeFromString<SaleOfferDto>(responseBody))
                }
                else -> {
                    when {
                        response.status == HttpStatusCode.Unauthorized -> NetworkResult.Error(AppError.Unauthorized(extractErrorMessage(json, responseBody)))
                        response.status == HttpStatusCode.Forbidden -> NetworkResult.Error(AppError.Forbidden(extractErrorMessage(json, responseBody)))
                        response.status == HttpStatusCode.NotFound -> NetworkResult.Error(AppError.NotFound(extractErrorMessage(json, responseBody)))
                        response.status == HttpStatusCode.Conflict -> NetworkResult.Error(AppError.Conflict(extractErrorMessage(json, responseBody)))
                        response.status == HttpStatusCode.BadRequest || response.status == HttpStatusCode.UnprocessableEntity -> NetworkResult.Error(AppError.Validation(extractErrorMessage(json, responseBody)))
                        response.status == HttpStatusCode.InternalServerError || response.status == HttpStatusCode.BadGateway || response.status == HttpStatusCode.ServiceUnavailable -> NetworkResult.Error(AppError.Server(extractErrorMessage(json, responseBody)))
                        else -> NetworkResult.Error(
                            AppError.Unknown("Erro HTTP ${response.status.value}: ${extractErrorMessage(json, responseBody)}")
                        )
                    }
                }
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
     * Sends a yes or no decision for offer id with a POST on /offers/{id}/negotiation/decision. It
     * is the only method here whose success type is NegotiationDecisionResponseDto rather than an
     * offer, so its replies must fit that type.
     */
    suspend fun decideNegotiation(
        id: String,
        accepted: Boolean
    ): NetworkResult<NegotiationDecisionResponseDto> {
        val json = httpClientFactory.json
        return try {
            val url = "${apiConfig.baseUrl()}/offers/$id/negotiation/decision"
            val response = httpClient.post(url) {
                // Both outcomes go through this one call: a refusal is sent as accepted = false to
                // the same path, with a body built fresh from the flag.
                setBody(NegotiationDecisionRequestDto(accepted))
            }
            val responseBody = response.bodyAsText()
            when (response.status) {
                HttpStatusCode.OK, HttpStatusCode.Created, HttpStatusCode.Accepted -> {
                    // Decoding into NegotiationDecisionResponseDto follows the same manual rule as
                    // the other methods. A reply that does not fit that type becomes the fixed
                    // incomplete-data error, not a Network one.
                    NetworkResult.Success(
                        json.decodeFromString<NegotiationDecisionResponseDto>(responseBody)
                    )
                }
                else -> {
                    when {
                        response.status == HttpStatusCode.Unauthorized ->
                            NetworkResult.Error(AppError.Unauthorized(extractErrorMessage(json, responseBody)))
                        response.status == HttpStatusCode.Forbidden ->
                            NetworkResult.Error(AppError.Forbidden(extractErrorMessage(json, responseBody)))
                        response.status == HttpStatusCode.NotFound ->
                            NetworkResult.Error(AppError.NotFound(extractErrorMessage(json, responseBody)))
                        response.status == HttpStatusCode.Conflict ->
                            NetworkResult.Error(AppError.Conflict(extractErrorMessage(json, responseBody)))
                        response.status == HttpStatusCode.BadRequest || response.status == HttpStatusCode.UnprocessableEntity ->
                            NetworkResult.Error(AppError.Validation(extractErrorMessage(json, responseBody)))
                        // The branches are split over two lines here but test the same statuses in
                        // the same order as the other methods. A decision call therefore reports
                        // errors of the same kinds as the rest of the class, e.g. a 503 becomes
                        // Server and a 504 becomes Unknown.
                        response.status == HttpStatusCode.InternalServerError || response.status == HttpStatusCode.BadGateway || response.status == HttpStatusCode.ServiceUnavailable ->
                            NetworkResult.Error(AppError.Server(extractErrorMessage(json, responseBody)))
                        else -> NetworkResult.Error(
                            AppError.Unknown("Erro HTTP ${response.status.value}: ${extractErrorMessage(json, responseBody)}")
                        )
                    }
                }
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
