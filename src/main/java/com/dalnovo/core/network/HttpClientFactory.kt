package com.dalnovo.core.network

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
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

class HttpClientFactory(
    private val tokenStorage: TokenStorage,
    private val apiConfig: ApiConfig,
) {
    /**
     * Unknown response fields are skipped instead of failing decoding. Default-valued properties
     * are still sent.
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
                // The socket idle limit reuses the request timeout.
                socketTimeoutMillis = apiConfig.requestTimeoutMs
            }

            install(Logging) {
                logger = Logger.DEFAULT
                level = LogLevel.INFO
            }

            install(Auth) {
                bearer {
                    // A null or blank token yields null, so no bearer header is added. The refresh
                    // token is always empty.
                    loadTokens {
                        tokenStorage.getToken()
                            ?.takeIf { it.isNotBlank() }
                            ?.let { token -> BearerTokens(token, "") }
                    }
                }
            }

            defaultRequest {
                // Every request gets a JSON Content-Type, including requests without a body.
                header(HttpHeaders.ContentType, ContentType.Application.Json.toString())
            }
        }
    }
}
