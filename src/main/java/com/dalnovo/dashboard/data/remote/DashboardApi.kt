/*
 * Fetches the dashboard statistics with a GET and turns every outcome except coroutine
 * cancellation into a NetworkResult instead of throwing. getStats builds the URL from ApiConfig
 * and reads the body once. Success codes decode that text with the factory's shared Json. Known
 * error codes map to a matching AppError carrying the message that extractErrorMessage pulls from
 * the body, and any other code becomes Unknown with its numeric status.
 */
package com.dalnovo.dashboard.data.remote

import com.dalnovo.core.network.ApiConfig
import com.dalnovo.core.network.HttpClientFactory
import com.dalnovo.core.network.extractErrorMessage
import com.dalnovo.core.utils.AppError
import com.dalnovo.core.utils.NetworkResult
import com.dalnovo.dashboard.data.remote.dto.DashboardStatsDto
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.SerializationException

/**
 * Camada de acesso remoto do módulo Dashboard.
 *
 * Endpoints cobertos:
 *  - GET /contracts/dashboard-stats — KPIs reais (autenticado)
 */
class DashboardApi(
    private val httpClient: HttpClient,
    private val httpClientFactory: HttpClientFactory,
    private val apiConfig: ApiConfig,
) {
    /**
     * Busca os KPIs do dashboard para o usuário autenticado.
     *
     * @return [NetworkResult.Success] com [DashboardStatsDto] ou [NetworkResult.Error]
     */
    suspend fun getStats(): NetworkResult<DashboardStatsDto> {
        val baseUrl = apiConfig.baseUrl()
        val json = httpClientFactory.json
        return try {
            val response = httpClient.get("$baseUrl/contracts/dashboard-stats")
            // The body is read before the status check so the decoder and the error-message
            // extractor both work from the same text.
            val text = response.bodyAsText()

            when (response.status) {
                // Only 200, 201 and 202 count as success; a 204 or any other 2xx falls through to
                // the Unknown branch.
                HttpStatusCode.OK, HttpStatusCode.Created, HttpStatusCode.Accepted ->
                    NetworkResult.Success(
                        json.decodeFromString<DashboardStatsDto>(text),
                    )
                HttpStatusCode.Unauthorized ->
                    NetworkResult.Error(AppError.Unauthorized(extractErrorMessage(json, text)))
                HttpStatusCode.Forbidden ->
                    NetworkResult.Error(AppError.Forbidden(extractErrorMessage(json, text)))
                HttpStatusCode.NotFound ->
                    NetworkResult.Error(AppError.NotFound(extractErrorMessage(json, text)))
                HttpStatusCode.Conflict ->
                    NetworkResult.Error(AppError.Conflict(extractErrorMessage(json, text)))
                HttpStatusCode.BadRequest, HttpStatusCode.UnprocessableEntity ->
                    NetworkResult.Error(AppError.Validation(extractErrorMessage(json, text)))
                HttpStatusCode.InternalServerError,
                HttpStatusCode.BadGateway,
                HttpStatusCode.ServiceUnavailable ->
                    NetworkResult.Error(AppError.Server(extractErrorMessage(json, text)))
                else ->
                    NetworkResult.Error(
                        AppError.Unknown("Erro HTTP ${response.status.value}: ${extractErrorMessage(json, text)}"),
                    )
            }
        } catch (cause: SerializationException) {
            // A success body that cannot be decoded, for example one missing a required field,
            // gets this fixed message instead of the parser's text.
            NetworkResult.Error(AppError.Unknown("O servidor respondeu, mas os dados recebidos estavam incompletos. Tente novamente."))
        } catch (cause: CancellationException) {
            // This catch must come before the generic Exception catch, or a cancelled coroutine
            // would be reported as a Network error and cancellation would not propagate.
            throw cause
        } catch (cause: Exception) {
            // Any other failure, such as a connection error, becomes Network with the exception's
            // message, which may be null.
            NetworkResult.Error(AppError.Network(cause.message))
        }
    }
}
