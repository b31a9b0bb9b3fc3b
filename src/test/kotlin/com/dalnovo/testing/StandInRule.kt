/*
 * JUnit rule that starts a new BackendStandIn before each test and stops it after, pointing the
 * API and CEP URLs at it through system properties meanwhile. Tests seed data by calling its API
 * directly: body encodes a DTO, send makes the request with an optional bearer token and returns
 * the raw answer, and call decodes that into the type asked for.
 */
package com.dalnovo.testing

import com.dalnovo.auth.data.remote.dto.AuthResponseDto
import com.dalnovo.auth.data.remote.dto.RegisterRequestDto
import com.dalnovo.stubs.backend.BackendStandIn
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.junit.rules.ExternalResource
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse

/**
 * A fresh backend stand-in for each test, with the app's settings pointing at it. Other users and
 * their data are seeded through its HTTP API, as their own apps would.
 */
class StandInRule : ExternalResource() {
    /**
     * Set only in before(); reading it earlier throws.
     */
    lateinit var standIn: BackendStandIn
        private set

    /**
     * ignoreUnknownKeys lets answers carry fields the DTOs lack; encodeDefaults sends
     * default-valued fields too.
     */
    val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    override fun before() {
        standIn = BackendStandIn().start()
        // start() with its default port 0 takes a free port, so these URLs are known only now.
        System.setProperty("comprasegura.api.url", standIn.apiUrl)
        System.setProperty("comprasegura.cep.url", standIn.cepUrl)
    }

    override fun after() {
        standIn.stop()
        System.clearProperty("comprasegura.api.url")
        System.clearProperty("comprasegura.cep.url")
    }

    /**
     * A PF user with a fixed phone, address and the password "Senha@123", which is also signIn's
     * default.
     */
    fun register(fullName: String, email: String, cpf: String): AuthResponseDto = call(
        "POST", "/auth/register", null,
        body(RegisterRequestDto(fullName, "PF", cpf, email, "11987654321", "Praça da Sé, 1, Sé, São Paulo - SP", "Senha@123")),
    )

    inline fun <reified B> body(value: B): String = json.encodeToString(value)

    /** One call to the API as the holder of [token]; anything but a success fails the test. */
    inline fun <reified T> call(method: String, path: String, token: String?, body: String = ""): T =
        json.decodeFromString(send(method, path, token, body))

    fun send(method: String, path: String, token: String?, body: String): String {
        val request = HttpRequest.newBuilder(URI.create(standIn.apiUrl + path))
            .header("Content-Type", "application/json")
            .apply { if (token != null) header("Authorization", "Bearer $token") }
            .method(method, HttpRequest.BodyPublishers.ofString(body))
            .build()
        // A new client for each call; send blocks until the answer arrives, so seeding is done
        // before the test goes on.
        val response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString())
        // Only 200–202 pass; otherwise the method, path, status and body go into the failure
        // message.
        check(response.statusCode() in 200..202) { "$method $path: ${response.statusCode()} ${response.body()}" }
        return response.body()
    }
}
