/*
 * Wraps the contract, vehicle-lookup, user-search and installment HTTP endpoints in suspend
 * functions that return a NetworkResult instead of throwing. Every method takes the same path: it
 * builds the URL from apiConfig.baseUrl() at call time, sends one GET or POST through the shared
 * httpClient and reads the whole body as text. On 200, 201 or 202 it decodes that text with
 * httpClientFactory.json; on any other status it maps the status to an AppError subtype, using
 * extractErrorMessage on the same text. Exceptions also end up as results: decoding failures
 * become AppError.Unknown, cancellation is rethrown and anything else becomes AppError.Network.
 * The class keeps no state between calls and enforces no order among the contract or installment
 * actions, so a rejected action reaches the caller only as the mapped error.
 */
package com.dalnovo.contracts.data.remote

import com.dalnovo.auth.data.remote.dto.UserDto
import com.dalnovo.contracts.data.remote.dto.ContestInstallmentRequestDto
import com.dalnovo.contracts.data.remote.dto.ContractDto
import com.dalnovo.contracts.data.remote.dto.ContractSummaryDto
import com.dalnovo.contracts.data.remote.dto.CreateContractRequestDto
import com.dalnovo.contracts.data.remote.dto.InstallmentDto
import com.dalnovo.contracts.data.remote.dto.RejectCounterpartySignatureRequestDto
import com.dalnovo.contracts.data.remote.dto.SignContractRequestDto
import com.dalnovo.contracts.data.remote.dto.UploadProofRequestDto
import com.dalnovo.contracts.data.remote.dto.VehicleLookupDto
import com.dalnovo.core.network.ApiConfig
import com.dalnovo.core.network.HttpClientFactory
import com.dalnovo.core.network.extractErrorMessage
import com.dalnovo.core.utils.AppError
import com.dalnovo.core.utils.NetworkResult

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode

import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer

/**
 * Holds only three injected collaborators. The client performs the requests, the factory supplies
 * the Json instance used to decode bodies by hand, and the config supplies the base URL for each
 * request.
 */
class ContractsApi(
    private val httpClient: HttpClient,
    private val httpClientFactory: HttpClientFactory,
    private val apiConfig: ApiConfig
) {

    /**
     * Fetches the contract summary list with a GET. A 200 whose body is [] yields Success with an
     * empty list. A body that is not a JSON array of summaries ends in the SerializationException
     * branch.
     */
    suspend fun getContracts(): NetworkResult<List<ContractSummaryDto>> {
        // baseUrl() is read on every call rather than stored in a field, so if it returns a
        // different value later, the next request uses that value.
        val base = apiConfig.baseUrl()
        // The same Json instance decodes success bodies and is passed to extractErrorMessage for
        // error bodies, so both sides use one decoding configuration.
        val parser = httpClientFactory.json
        return try {
            // The request carries no body and sets no headers here, so anything the server needs
            // beyond the URL must come from how httpClient was built.
            val response = httpClient.get {
                url("$base/contracts")
            }
            // The body is read as text once, before the status is checked, because both outcomes
            // need it: the success branch decodes it and each error branch pulls a message from
            // it.
            val text = response.bodyAsText()
            // Only 200, 201 and 202 count as success. Any other 2xx, such as 204, matches none of
            // the cases below and becomes AppError.Unknown with text like "Erro HTTP 204: "
            // followed by the extracted message.
            if (response.status == HttpStatusCode.OK
                || response.status == HttpStatusCode.Created
                || response.status == HttpStatusCode.Accepted
            ) {
                // ListSerializer wraps the element serializer so the top-level JSON array decodes
                // in one call. Malformed JSON or JSON that does not fit the type raises
                // SerializationException, which is caught below.
                val dtos = parser.decodeFromString(
                    ListSerializer(ContractSummaryDto.serializer()),
                    text
                )
                // The decoded list is returned as is, with no filtering or sorting, so its order
                // is the server's order.
                NetworkResult.Success(dtos)
            } else {
                // Each known status picks an AppError subtype that carries the server's message.
                // For example, a 403 becomes Error(AppError.Forbidden(msg)), where msg is what
                // extractErrorMessage takes from that 403 body.
                when (response.status) {
                    // 401 keeps its own Unauthorized type, separate from 403 Forbidden, so callers
                    // can tell a missing or expired session from a denied action.
                    HttpStatusCode.Unauthorized ->
                        NetworkResult.Error(AppError.Unauthorized(extractErrorMessage(parser, text)))
                    HttpStatusCode.Forbidden ->
                        NetworkResult.Error(AppError.Forbidden(extractErrorMessage(parser, text)))
                    HttpStatusCode.NotFound ->
                        NetworkResult.Error(AppError.NotFound(extractErrorMessage(parser, text)))
                    // 409 keeps its own Conflict type instead of being folded into Validation, so
                    // callers can tell the two apart.
                    HttpStatusCode.Conflict ->
                        NetworkResult.Error(AppError.Conflict(extractErrorMessage(parser, text)))
                    // 400 and 422 are treated alike and both become AppError.Validation.
                    HttpStatusCode.BadRequest, HttpStatusCode.UnprocessableEntity ->
                        NetworkResult.Error(AppError.Validation(extractErrorMessage(parser, text)))
                    // Only these three 5xx codes map to AppError.Server. A 501 or 504 reaches the
                    // else branch and becomes Unknown with the number in the text, for example
                    // "Erro HTTP 504: " plus the message.
                    HttpStatusCode.InternalServerError,
                    HttpStatusCode.BadGateway,
                    HttpStatusCode.ServiceUnavailable ->
                        NetworkResult.Error(AppError.Server(extractErrorMessage(parser, text)))
                    else -> NetworkResult.Error(
                        AppError.Unknown(
                            "Erro HTTP ${response.status.value}: ${extractErrorMessage(parser, text)}"
                        )
                    )
                }
            }
        } catch (e: SerializationException) {
            // This catch comes first because SerializationException extends
            // IllegalArgumentException; after the generic catch it would be reported as a network
            // failure. The user-facing text is fixed, so the parser's detail about what failed is
            // dropped.
            NetworkResult.Error(AppError.Unknown("O servidor respondeu, mas os dados recebidos estavam incompletos. Tente novamente."))
        } catch (e: CancellationException) {
            // Cancellation must propagate so the calling coroutine actually stops. On the JVM,
            // CancellationException extends IllegalStateException, so this catch must come before
            // the Exception catch; otherwise a cancelled caller would get a Network error back and
            // keep running.
            throw e
        } catch (e: Exception) {
            // Everything else, such as I/O failures thrown while sending or reading, becomes
            // AppError.Network. e.message may be null, so the error can carry no text.
            NetworkResult.Error(AppError.Network(e.message))
        }
    }

    /**
     * Loads one contract by id with a GET and decodes a single full ContractDto. A 404 comes back
     * as AppError.NotFound, never as an empty or null success.
     */
    suspend fun getContractDetail(contractId: String): NetworkResult<ContractDto> {
        val base = apiConfig.baseUrl()
        val parser = httpClientFactory.json
        return try {
            val response = httpClient.get {
                // contractId is put into the path as given, without encoding, so it must be a
                // single path segment. An id containing '/' would address a different route.
                url("$base/contracts/$contractId")
            }
            val text = response.bodyAsText()
            if (response.status == HttpStatusCode.OK
                || response.status == HttpStatusCode.Created
                || response.status == HttpStatusCode.Accepted
            ) {
                // Decoding uses the shared parser directly rather than the client, which is why
                // the body was first read as text. A JSON object missing a required ContractDto
                // field raises SerializationException.
                val dto = parser.decodeFromString(ContractDto.serializer(), text)
                NetworkResult.Success(dto)
            } else {
                when (response.status) {
                    HttpStatusCode.Unauthorized ->
                        NetworkResult.Error(AppError.Unauthorized(extractErrorMessage(parser, text)))
                    HttpStatusCode.Forbidden ->
                        NetworkResult.Error(AppError.Forbidden(extractErrorMessage(parser, text)))
                    HttpStatusCode.NotFound ->
                        NetworkResult.Error(AppError.NotFound(extractErrorMessage(parser, text)))
                    HttpStatusCode.Conflict ->
                        NetworkResult.Error(AppError.Conflict(extractErrorMessage(parser, text)))
                    HttpStatusCode.BadRequest, HttpStatusCode.UnprocessableEntity ->
                        NetworkResult.Error(AppError.Validation(extractErrorMessage(parser, text)))
                    HttpStatusCode.InternalServerError,
                    HttpStatusCode.BadGateway,
                    HttpStatusCode.ServiceUnavailable ->
                        NetworkResult.Error(AppError.Server(extractErrorMessage(parser, text)))
                    else -> NetworkResult.Error(
                        AppError.Unknown(
                            "Erro HTTP ${response.status.value}: ${extractErrorMessage(parser, text)}"
                        )
                    )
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
     * Sends the creation request as a POST to the same collection path that getContracts reads. It
     * expects the created contract in the reply and treats 200 and 201 alike, so the caller gets
     * Success either way.
     */
    suspend fun createContract(request: CreateContractRequestDto): NetworkResult<ContractDto> {
        val base = apiConfig.baseUrl()
        val parser = httpClientFactory.json
        return try {
            val response = httpClient.post {
                url("$base/contracts")
                // setBody receives the DTO object itself, so httpClient must have a serialization
                // plugin installed to encode it into the request body.
                setBody(request)
            }
            val text = response.bodyAsText()
            if (response.status == HttpStatusCode.OK
                || response.status == HttpStatusCode.Created
                || response.status == HttpStatusCode.Accepted
            ) {
                // The reply is decoded as the full ContractDto, not the summary type that
                // getContracts uses for list entries.
                val dto = parser.decodeFromString(ContractDto.serializer(), text)
                NetworkResult.Success(dto)
            } else {
                when (response.status) {
                    HttpStatusCode.Unauthorized ->
                        NetworkResult.Error(AppError.Unauthorized(extractErrorMessage(parser, text)))
                    HttpStatusCode.Forbidden ->
                        NetworkResult.Error(AppError.Forbidden(extractErrorMessage(parser, text)))
                    HttpStatusCode.NotFound ->
                        NetworkResult.Error(AppError.NotFound(extractErrorMessage(parser, text)))
                    HttpStatusCode.Conflict ->
                        NetworkResult.Error(AppError.Conflict(extractErrorMessage(parser, text)))
                    HttpStatusCode.BadRequest, HttpStatusCode.UnprocessableEntity ->
                        NetworkResult.Error(AppError.Validation(extractErrorMessage(parser, text)))
                    HttpStatusCode.InternalServerError,
                    HttpStatusCode.BadGateway,
                    HttpStatusCode.ServiceUnavailable ->
                        NetworkResult.Error(AppError.Server(extractErrorMessage(parser, text)))
                    else -> NetworkResult.Error(
                        AppError.Unknown(
                            "Erro HTTP ${response.status.value}: ${extractErrorMessage(parser, text)}"
                        )
                    )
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
     * Looks up a vehicle by plate with a GET on the assets route. The plate travels as a query
     * parameter, not as a path segment.
     */
    suspend fun lookupVehicle(plate: String): NetworkResult<VehicleLookupDto> {
        val base = apiConfig.baseUrl()
        val parser = httpClientFactory.json
        return try {
            val response = httpClient.get {
                url("$base/assets/vehicle/lookup")
                // parameter() escapes the value, so spaces or symbols in the plate do not break
                // the URL. For plate P the request goes to base/assets/vehicle/lookup?plate=P. The
                // plate is not trimmed or checked here, so an empty string is still sent.
                parameter("plate", plate)
            }
            val text = response.bodyAsText()
            if (response.status == HttpStatusCode.OK
                || response.status == HttpStatusCode.Created
                || response.status == HttpStatusCode.Accepted
            ) {
                // A successful reply must decode as a single VehicleLookupDto object; an array or
                // empty body goes to the SerializationException branch.
                val dto = parser.decodeFromString(VehicleLookupDto.serializer(), text)
                NetworkResult.Success(dto)
            } else {
                when (response.status) {
                    HttpStatusCode.Unauthorized ->
                        NetworkResult.Error(AppError.Unauthorized(extractErrorMessage(parser, text)))
                    HttpStatusCode.Forbidden ->
                        NetworkResult.Error(AppError.Forbidden(extractErrorMessage(parser, text)))
                    // A lookup the server answers with 404 reaches the caller as
                    // AppError.NotFound, not as a null or empty success.
                    HttpStatusCode.NotFound ->
                        NetworkResult.Error(AppError.NotFound(extractErrorMessage(parser, text)))
                    HttpStatusCode.Conflict ->
                        NetworkResult.Error(AppError.Conflict(extractErrorMessage(parser, text)))
                    HttpStatusCode.BadRequest, HttpStatusCode.UnprocessableEntity ->
                        NetworkResult.Error(AppError.Validation(extractErrorMessage(parser, text)))
                    HttpStatusCode.InternalServerError,
                    HttpStatusCode.BadGateway,
                    HttpStatusCode.ServiceUnavailable ->
                        NetworkResult.Error(AppError.Server(extractErrorMessage(parser, text)))
                    else -> NetworkResult.Error(
                        AppError.Unknown(
                            "Erro HTTP ${response.status.value}: ${extractErrorMessage(parser, text)}"
                        )
                    )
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
     * Searches users with a GET and decodes a JSON array of UserDto, the DTO type imported from
     * the auth module.
     */
    suspend fun searchUsers(query: String): NetworkResult<List<UserDto>> {
        val base = apiConfig.baseUrl()
        val parser = httpClientFactory.json
        return try {
            val response = httpClient.get {
                url("$base/users/search")
                // The search text is escaped by parameter() and sent as given. An empty query
                // still makes a request, and an empty array in reply gives Success with an empty
                // list.
                parameter("query", query)
            }
            val text = response.bodyAsText()
            if (response.status == HttpStatusCode.OK
                || response.status == HttpStatusCode.Created
                || response.status == HttpStatusCode.Accepted
            ) {
                val dtos = parser.decodeFromString(
                    ListSerializer(UserDto.serializer()),
                    text
                )
                // No deduplication or limit is applied on this side, so the list's size and order
                // come from the server.
                NetworkResult.Success(dtos)
            } else {
                when (response.status) {
                    HttpStatusCode.Unauthorized ->
                        NetworkResult.Error(AppError.Unauthorized(extractErrorMessage(parser, text)))
                    HttpStatusCode.Forbidden ->
                        NetworkResult.Error(AppError.Forbidden(extractErrorMessage(parser, text)))
                    HttpStatusCode.NotFound ->
                        NetworkResult.Error(AppError.NotFound(extractErrorMessage(parser, text)))
                    HttpStatusCode.Conflict ->
                        NetworkResult.Error(AppError.Conflict(extractErrorMessage(parser, text)))
                    HttpStatusCode.BadRequest, HttpStatusCode.UnprocessableEntity ->
                        NetworkResult.Error(AppError.Validation(extractErrorMessage(parser, text)))
                    HttpStatusCode.InternalServerError,
                    HttpStatusCode.BadGateway,
                    HttpStatusCode.ServiceUnavailable ->
                        NetworkResult.Error(AppError.Server(extractErrorMessage(parser, text)))
                    else -> NetworkResult.Error(
                        AppError.Unknown(
                            "Erro HTTP ${response.status.value}: ${extractErrorMessage(parser, text)}"
                        )
                    )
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
     * Posts a signature payload for one contract and returns the ContractDto decoded from the
     * reply, so callers can replace their copy with it instead of fetching again.
     */
    suspend fun signContract(
        contractId: String,
        request: SignContractRequestDto
    ): NetworkResult<ContractDto> {
        val base = apiConfig.baseUrl()
        val parser = httpClientFactory.json
        return try {
            val response = httpClient.post {
                // The action is a trailing segment on the contract path: for id 42 the request
                // goes to base/contracts/42/sign.
                url("$base/contracts/$contractId/sign")
                // The signature DTO is encoded by the client's serialization plugin, as in
                // createContract.
                setBody(request)
            }
            val text = response.bodyAsText()
            if (response.status == HttpStatusCode.OK
                || response.status == HttpStatusCode.Created
                || response.status == HttpStatusCode.Accepted
            ) {
                val dto = parser.decodeFromString(ContractDto.serializer(), text)
                NetworkResult.Success(dto)
            } else {
                when (response.status) {
                    HttpStatusCode.Unauthorized ->
                        NetworkResult.Error(AppError.Unauthorized(extractErrorMessage(parser, text)))
                    HttpStatusCode.Forbidden ->
                        NetworkResult.Error(AppError.Forbidden(extractErrorMessage(parser, text)))
                    HttpStatusCode.NotFound ->
                        NetworkResult.Error(AppError.NotFound(extractErrorMessage(parser, text)))
                    HttpStatusCode.Conflict ->
                        NetworkResult.Error(AppError.Conflict(extractErrorMessage(parser, text)))
                    HttpStatusCode.BadRequest, HttpStatusCode.UnprocessableEntity ->
                        NetworkResult.Error(AppError.Validation(extractErrorMessage(parser, text)))
                    HttpStatusCode.InternalServerError,
                    HttpStatusCode.BadGateway,
                    HttpStatusCode.ServiceUnavailable ->
                        NetworkResult.Error(AppError.Server(extractErrorMessage(parser, text)))
                    else -> NetworkResult.Error(
                        AppError.Unknown(
                            "Erro HTTP ${response.status.value}: ${extractErrorMessage(parser, text)}"
                        )
                    )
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
     * Confirms the counterparty's signature with a POST that has no body, so there is no request
     * DTO and no setBody call, unlike signContract.
     */
    suspend fun confirmCounterpartySignature(contractId: String): NetworkResult<ContractDto> {
        val base = apiConfig.baseUrl()
        val parser = httpClientFactory.json
        return try {
            val response = httpClient.post {
                url("$base/contracts/$contractId/confirm-counterparty-signature")
            }
            val text = response.bodyAsText()
            // Written as a when without a subject over boolean conditions instead of if/else plus
            // when(status). Server is checked before Validation here, but the conditions do not
            // overlap, so the mapping matches the other methods.
            when {
                response.status == HttpStatusCode.OK
                        || response.status == HttpStatusCode.Created
                        || response.status == HttpStatusCode.Accepted -> {
                    // Only reached for 200, 201 or 202, so decoding never runs on an error body.
                    val dto = parser.decodeFromString(ContractDto.serializer(), text)
                    NetworkResult.Success(dto)
                }
                response.status == HttpStatusCode.Unauthorized -> {
                    NetworkResult.Error(AppError.Unauthorized(extractErrorMessage(parser, text)))
                }
                response.status == HttpStatusCode.Forbidden -> {
                    NetworkResult.Error(AppError.Forbidden(extractErrorMessage(parser, text)))
                }
                response.status == HttpStatusCode.NotFound -> {
                    NetworkResult.Error(AppError.NotFound(extractErrorMessage(parser, text)))
                }
                response.status == HttpStatusCode.Conflict -> {
                    NetworkResult.Error(AppError.Conflict(extractErrorMessage(parser, text)))
                }
                response.status == HttpStatusCode.InternalServerError
                        || response.status == HttpStatusCode.BadGateway
                        || response.status == HttpStatusCode.ServiceUnavailable -> {
                    NetworkResult.Error(AppError.Server(extractErrorMessage(parser, text)))
                }
                response.status == HttpStatusCode.BadRequest
                        || response.status == HttpStatusCode.UnprocessableEntity -> {
                    NetworkResult.Error(AppError.Validation(extractErrorMessage(parser, text)))
                }
                else -> {
                    // Any status not listed above, including other 2xx codes, ends here with the
                    // numeric code placed in the message.
                    NetworkResult.Error(
                        AppError.Unknown("Erro HTTP ${response.status.value}: ${extractErrorMessage(parser, text)}")
                    )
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
     * Same route pattern as confirmCounterpartySignature but with a
     * RejectCounterpartySignatureRequestDto body, sent through setBody.
     */
    suspend fun rejectCounterpartySignature(
        contractId: String,
        request: RejectCounterpartySignatureRequestDto
    ): NetworkResult<ContractDto> {
        val base = apiConfig.baseUrl()
        val parser = httpClientFactory.json
        return try {
            val response = httpClient.post {
                // For id 42 the request goes to base/contracts/42/reject-counterparty-signature.
                url("$base/contracts/$contractId/reject-counterparty-signature")
                setBody(request)
            }
            val text = response.bodyAsText()
            if (response.status == HttpStatusCode.OK
                || response.status == HttpStatusCode.Created
                || response.status == HttpStatusCode.Accepted
            ) {
                val dto = parser.decodeFromString(ContractDto.serializer(), text)
                NetworkResult.Success(dto)
            } else {
                when (response.status) {
                    HttpStatusCode.Unauthorized ->
                        NetworkResult.Error(AppError.Unauthorized(extractErrorMessage(parser, text)))
                    HttpStatusCode.Forbidden ->
                        NetworkResult.Error(AppError.Forbidden(extractErrorMessage(parser, text)))
                    HttpStatusCode.NotFound ->
                        NetworkResult.Error(AppError.NotFound(extractErrorMessage(parser, text)))
                    HttpStatusCode.Conflict ->
                        NetworkResult.Error(AppError.Conflict(extractErrorMessage(parser, text)))
                    HttpStatusCode.BadRequest, HttpStatusCode.UnprocessableEntity ->
                        NetworkResult.Error(AppError.Validation(extractErrorMessage(parser, text)))
                    HttpStatusCode.InternalServerError,
                    HttpStatusCode.BadGateway,
                    HttpStatusCode.ServiceUnavailable ->
                        NetworkResult.Error(AppError.Server(extractErrorMessage(parser, text)))
                    else -> NetworkResult.Error(
                        AppError.Unknown("Erro HTTP ${response.status.value}: ${extractErrorMessage(parser, text)}")
                    )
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
     * Cancels a contract with a POST that has no body. No state check happens on this side, so a
     * cancel the server refuses shows up only as the mapped status, for example AppError.Conflict
     * for a 409.
     */
    suspend fun cancelContract(contractId: String): NetworkResult<ContractDto> {
        val base = apiConfig.baseUrl()
        val parser = httpClientFactory.json
        return try {
            val response = httpClient.post {
                url("$base/contracts/$contractId/cancel")
            }
            val text = response.bodyAsText()
            // Uses the same boolean-when form as confirmCounterpartySignature, with the same
            // status-to-error mapping.
            when {
                response.status == HttpStatusCode.OK
                        || response.status == HttpStatusCode.Created
                        || response.status == HttpStatusCode.Accepted -> {
                    val dto = parser.decodeFromString(ContractDto.serializer(), text)
                    NetworkResult.Success(dto)
                }
                response.status == HttpStatusCode.Unauthorized -> {
                    NetworkResult.Error(AppError.Unauthorized(extractErrorMessage(parser, text)))
                }
                response.status == HttpStatusCode.Forbidden -> {
                    NetworkResult.Error(AppError.Forbidden(extractErrorMessage(parser, text)))
                }
                response.status == HttpStatusCode.NotFound -> {
                    NetworkResult.Error(AppError.NotFound(extractErrorMessage(parser, text)))
                }
                response.status == HttpStatusCode.Conflict -> {
                    NetworkResult.Error(AppError.Conflict(extractErrorMessage(parser, text)))
                }
                response.status == HttpStatusCode.InternalServerError
                        || response.status == HttpStatusCode.BadGateway
                        || response.status == HttpStatusCode.ServiceUnavailable -> {
                    NetworkResult.Error(AppError.Server(extractErrorMessage(parser, text)))
                }
                response.status == HttpStatusCode.BadRequest
                        || response.status == HttpStatusCode.UnprocessableEntity -> {
                    NetworkResult.Error(AppError.Validation(extractErrorMessage(parser, text)))
                }
                else -> {
                    NetworkResult.Error(
                        AppError.Unknown("Erro HTTP ${response.status.value}: ${extractErrorMessage(parser, text)}")
                    )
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
     * Posts with no body to a nested release route under the contract and decodes the ContractDto
     * in the reply.
     */
    suspend fun releaseDomainReservation(contractId: String): NetworkResult<ContractDto> {
        val base = apiConfig.baseUrl()
        val parser = httpClientFactory.json
        return try {
            val response = httpClient.post {
                // Two segments follow the id here: for id 42 the URL is
                // base/contracts/42/domain-reservation/release.
                url("$base/contracts/$contractId/domain-reservation/release")
            }
            val text = response.bodyAsText()
            if (response.status == HttpStatusCode.OK
                || response.status == HttpStatusCode.Created
                || response.status == HttpStatusCode.Accepted
            ) {
                val dto = parser.decodeFromString(ContractDto.serializer(), text)
                NetworkResult.Success(dto)
            } else {
                when (response.status) {
                    HttpStatusCode.Unauthorized ->
                        NetworkResult.Error(AppError.Unauthorized(extractErrorMessage(parser, text)))
                    HttpStatusCode.Forbidden ->
                        NetworkResult.Error(AppError.Forbidden(extractErrorMessage(parser, text)))
                    HttpStatusCode.NotFound ->
                        NetworkResult.Error(AppError.NotFound(extractErrorMessage(parser, text)))
                    HttpStatusCode.Conflict ->
                        NetworkResult.Error(AppError.Conflict(extractErrorMessage(parser, text)))
                    HttpStatusCode.BadRequest, HttpStatusCode.UnprocessableEntity ->
                        NetworkResult.Error(AppError.Validation(extractErrorMessage(parser, text)))
                    HttpStatusCode.InternalServerError,
                    HttpStatusCode.BadGateway,
                    HttpStatusCode.ServiceUnavailable ->
                        NetworkResult.Error(AppError.Server(extractErrorMessage(parser, text)))
                    else -> NetworkResult.Error(
                        AppError.Unknown("Erro HTTP ${response.status.value}: ${extractErrorMessage(parser, text)}")
                    )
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
     * Posts with no body to the official-transfer confirm route. As with the other contract
     * actions, the result is the decoded ContractDto, not a separate transfer type.
     */
    suspend fun confirmOfficialTransfer(contractId: String): NetworkResult<ContractDto> {
        val base = apiConfig.baseUrl()
        val parser = httpClientFactory.json
        return try {
            val response = httpClient.post {
                // For id 42 the URL is base/contracts/42/official-transfer/confirm.
                url("$base/contracts/$contractId/official-transfer/confirm")
            }
            val text = response.bodyAsText()
            if (response.status == HttpStatusCode.OK
                || response.status == HttpStatusCode.Created
                || response.status == HttpStatusCode.Accepted
            ) {
                val dto = parser.decodeFromString(ContractDto.serializer(), text)
                NetworkResult.Success(dto)
            } else {
                when (response.status) {
                    HttpStatusCode.Unauthorized ->
                        NetworkResult.Error(AppError.Unauthorized(extractErrorMessage(parser, text)))
                    HttpStatusCode.Forbidden ->
                        NetworkResult.Error(AppError.Forbidden(extractErrorMessage(parser, text)))
                    HttpStatusCode.NotFound ->
                        NetworkResult.Error(AppError.NotFound(extractErrorMessage(parser, text)))
                    HttpStatusCode.Conflict ->
                        NetworkResult.Error(AppError.Conflict(extractErrorMessage(parser, text)))
                    HttpStatusCode.BadRequest, HttpStatusCode.UnprocessableEntity ->
                        NetworkResult.Error(AppError.Validation(extractErrorMessage(parser, text)))
                    HttpStatusCode.InternalServerError,
                    HttpStatusCode.BadGateway,
                    HttpStatusCode.ServiceUnavailable ->
                        NetworkResult.Error(AppError.Server(extractErrorMessage(parser, text)))
                    else -> NetworkResult.Error(
                        AppError.Unknown("Erro HTTP ${response.status.value}: ${extractErrorMessage(parser, text)}")
                    )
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
     * Uses the installments routes instead of the contracts routes. It posts an
     * UploadProofRequestDto for one installment and decodes an InstallmentDto, not a ContractDto.
     */
    suspend fun uploadProof(
        installmentId: String,
        request: UploadProofRequestDto
    ): NetworkResult<InstallmentDto> {
        val base = apiConfig.baseUrl()
        val parser = httpClientFactory.json
        return try {
            val response = httpClient.post {
                url("$base/installments/$installmentId/proof")
                // The proof goes out as whatever UploadProofRequestDto serializes to, through the
                // same setBody path as the other DTOs, with no multipart handling here.
                setBody(request)
            }
            val text = response.bodyAsText()
            if (response.status == HttpStatusCode.OK
                || response.status == HttpStatusCode.Created
                || response.status == HttpStatusCode.Accepted
            ) {
                // Only the installment is returned. The parent ContractDto is not included;
                // getContractDetail is the call that reads it again.
                val dto = parser.decodeFromString(InstallmentDto.serializer(), text)
                NetworkResult.Success(dto)
            } else {
                when (response.status) {
                    HttpStatusCode.Unauthorized ->
                        NetworkResult.Error(AppError.Unauthorized(extractErrorMessage(parser, text)))
                    HttpStatusCode.Forbidden ->
                        NetworkResult.Error(AppError.Forbidden(extractErrorMessage(parser, text)))
                    HttpStatusCode.NotFound ->
                        NetworkResult.Error(AppError.NotFound(extractErrorMessage(parser, text)))
                    HttpStatusCode.Conflict ->
                        NetworkResult.Error(AppError.Conflict(extractErrorMessage(parser, text)))
                    HttpStatusCode.BadRequest, HttpStatusCode.UnprocessableEntity ->
                        NetworkResult.Error(AppError.Validation(extractErrorMessage(parser, text)))
                    HttpStatusCode.InternalServerError,
                    HttpStatusCode.BadGateway,
                    HttpStatusCode.ServiceUnavailable ->
                        NetworkResult.Error(AppError.Server(extractErrorMessage(parser, text)))
                    else -> NetworkResult.Error(
                        AppError.Unknown("Erro HTTP ${response.status.value}: ${extractErrorMessage(parser, text)}")
                    )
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
     * Settles an installment with a POST that has no body, using the boolean-when form, which maps
     * statuses the same way as the if/else form.
     */
    suspend fun settleInstallment(installmentId: String): NetworkResult<InstallmentDto> {
        val base = apiConfig.baseUrl()
        val parser = httpClientFactory.json
        return try {
            val response = httpClient.post {
                // installmentId goes into the path without encoding, so it must be a single path
                // segment, like contractId.
                url("$base/installments/$installmentId/settle")
            }
            val text = response.bodyAsText()
            when {
                response.status == HttpStatusCode.OK
                        || response.status == HttpStatusCode.Created
                        || response.status == HttpStatusCode.Accepted -> {
                    // The reply is decoded as an InstallmentDto, so a server that answers this
                    // route with a contract shape would fail decoding and return the fixed Unknown
                    // message.
                    val dto = parser.decodeFromString(InstallmentDto.serializer(), text)
                    NetworkResult.Success(dto)
                }
                response.status == HttpStatusCode.Unauthorized -> {
                    NetworkResult.Error(AppError.Unauthorized(extractErrorMessage(parser, text)))
                }
                response.status == HttpStatusCode.Forbidden -> {
                    NetworkResult.Error(AppError.Forbidden(extractErrorMessage(parser, text)))
                }
                response.status == HttpStatusCode.NotFound -> {
                    NetworkResult.Error(AppError.NotFound(extractErrorMessage(parser, text)))
                }
                response.status == HttpStatusCode.Conflict -> {
                    NetworkResult.Error(AppError.Conflict(extractErrorMessage(parser, text)))
                }
                response.status == HttpStatusCode.InternalServerError
                        || response.status == HttpStatusCode.BadGateway
                        || response.status == HttpStatusCode.ServiceUnavailable -> {
                    NetworkResult.Error(AppError.Server(extractErrorMessage(parser, text)))
                }
                response.status == HttpStatusCode.BadRequest
                        || response.status == HttpStatusCode.UnprocessableEntity -> {
                    NetworkResult.Error(AppError.Validation(extractErrorMessage(parser, text)))
                }
                else -> {
                    NetworkResult.Error(
                        AppError.Unknown("Erro HTTP ${response.status.value}: ${extractErrorMessage(parser, text)}")
                    )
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
     * Posts a ContestInstallmentRequestDto to the installment's contest route and decodes the
     * InstallmentDto in the reply. Its error mapping matches every other method here.
     */
    suspend fun contestInstallment(
        installmentId: String,
        request: ContestInstallmentRequestDto
    ): NetworkResult<InstallmentDto> {
        val base = apiConfig.baseUrl()
        val parser = httpClientFactory.json
        return try {
            val response = httpClient.post {
                // For installment id 7 the request goes to base/installments/7/contest.
                url("$base/installments/$installmentId/contest")
                setBody(request)
            }
            val text = response.bodyAsText()
            if (response.status == HttpStatusCode.OK
                || response.status == HttpStatusCode.Created
                || response.status == HttpStatusCode.Accepted
            ) {
                val dto = parser.decodeFromString(InstallmentDto.serializer(), text)
                NetworkResult.Success(dto)
            } else {
                when (response.status) {
                    HttpStatusCode.Unauthorized ->
                        NetworkResult.Error(AppError.Unauthorized(extractErrorMessage(parser, text)))
                    HttpStatusCode.Forbidden ->
                        NetworkResult.Error(AppError.Forbidden(extractErrorMessage(parser, text)))
                    HttpStatusCode.NotFound ->
                        NetworkResult.Error(AppError.NotFound(extractErrorMessage(parser, text)))
                    HttpStatusCode.Conflict ->
                        NetworkResult.Error(AppError.Conflict(extractErrorMessage(parser, text)))
                    HttpStatusCode.BadRequest, HttpStatusCode.UnprocessableEntity ->
                        NetworkResult.Error(AppError.Validation(extractErrorMessage(parser, text)))
                    HttpStatusCode.InternalServerError,
                    HttpStatusCode.BadGateway,
                    HttpStatusCode.ServiceUnavailable ->
                        NetworkResult.Error(AppError.Server(extractErrorMessage(parser, text)))
                    else -> NetworkResult.Error(
                        AppError.Unknown("Erro HTTP ${response.status.value}: ${extractErrorMessage(parser, text)}")
                    )
                }
            }
        } catch (e: SerializationException) {
            // As in every method, one fixed message covers every decoding failure, so which field
            // failed is not kept in the result.
            NetworkResult.Error(AppError.Unknown("O servidor respondeu, mas os dados recebidos estavam incompletos. Tente novamente."))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            NetworkResult.Error(AppError.Network(e.message))
        }
    }
}
