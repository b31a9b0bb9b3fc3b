/*
 * Wraps Brazilian document checks, CEP formatting and CEP address lookup for the Android layer.
 * CPF and CNPJ validation passes unchanged to the shared validator. formatCep and searchCep both
 * strip non-digits first and act only on exactly eight digits. searchCep does blocking network I/O
 * on the IO dispatcher and decodes the reply with the file's lenient Json into CepAddress.
 */
package com.dalnovo.android.utils

import com.dalnovo.core.utils.BrazilianDocumentValidator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import java.net.HttpURLConnection
import java.net.URL

object BrazilianUtils {

    fun isValidCpf(value: String): Boolean = BrazilianDocumentValidator.isValidCpf(value)

    fun isValidCnpj(value: String): Boolean = BrazilianDocumentValidator.isValidCnpj(value)

    // 12345678 -> 12345-678; anything that is not 8 digits is shown as given.
    fun formatCep(value: String): String {
        val digits = value.filter(Char::isDigit)
        // "0100-100" has seven digits, so it comes back exactly as typed, dash included.
        return if (digits.length == 8) "${digits.take(5)}-${digits.drop(5)}" else value
    }

    /**
     * Looks the CEP up in the CEP web service (ViaCEP's JSON shape); null when it is not 8 digits,
     * unknown to the service, or the service cannot be reached. Its base URL is a setting, so runs
     * and tests can point it at a server on this machine. It is a plain connection, not the app's
     * HttpClient, so the user's bearer token never goes to the CEP service.
     */
    suspend fun searchCep(cep: String): CepAddress? = withContext(Dispatchers.IO) {
        val digits = cep.filter(Char::isDigit)
        if (digits.length != 8) return@withContext null
        val base = System.getProperty("comprasegura.cep.url", "https://viacep.com.br/ws").trimEnd('/')
        // Any exception inside, from a bad URL, a timeout or undecodable JSON, becomes null
        // through getOrNull.
        runCatching {
            val connection = URL("$base/$digits/json/").openConnection() as HttpURLConnection
            try {
                connection.connectTimeout = 10_000
                connection.readTimeout = 10_000
                if (connection.responseCode != HttpURLConnection.HTTP_OK) return@runCatching null
                val body = connection.inputStream.bufferedReader().use { it.readText() }
                // takeUnless drops a decoded reply whose erro is true, and fields missing from the
                // reply fall back to empty strings.
                json.decodeFromString(CepAddress.serializer(), body).takeUnless { it.erro }
            } finally {
                connection.disconnect()
            }
        }.getOrNull()
    }

    private val json = Json { ignoreUnknownKeys = true; isLenient = true }
}

/**
 * Every field has a default, so a reply that carries only erro still decodes.
 */
@Serializable
data class CepAddress(
    val cep: String = "",
    val logradouro: String = "",
    val complemento: String = "",
    val bairro: String = "",
    val localidade: String = "",
    val uf: String = "",
    val erro: Boolean = false
)
