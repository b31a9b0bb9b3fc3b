// Stand-in for the CompraSegura backend, which cannot be had here: an HTTP server on 127.0.0.1 that
// answers the app's API under /api/v1, its media under /media and a ViaCEP-shaped CEP lookup under /ws.
package com.dalnovo.stubs.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

class BackendStandIn {
    private var server: HttpServer? = null
    private val routes = Routes()
    internal val state = State { baseUrl }

    val port: Int get() = checkNotNull(server) { "BackendStandIn não foi iniciado." }.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port"
    val apiUrl: String get() = "$baseUrl/api/v1"
    val cepUrl: String get() = "$baseUrl/ws"

    /** Called with each e-mail the stand-in "sends" (its main prints them). */
    var mailLog: (email: String, text: String) -> Unit
        get() = state.mailLog
        set(value) { state.mailLog = value }

    init {
        routes.accounts(state)
        routes.contracts(state)
        routes.offers(state)
    }

    fun start(port: Int = 0): BackendStandIn {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/") { handle(it) }
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** The e-mail verification codes sent to [email], oldest first: what a mailbox would hold. */
    fun emailCodes(email: String): List<String> = synchronized(state) { state.outbox[email.lowercase()].orEmpty().toList() }

    /** The reviewer's approval of the identity documents [email]'s user submitted. */
    fun approveIdentity(email: String) = synchronized(state) { state.reviewIdentity(email, null, emptyList()) }

    /** The reviewer asks [email]'s user to resend the documents of [kinds] (IdentityDocumentKind names). */
    fun requestIdentityCorrections(email: String, reason: String, kinds: List<String>) =
        synchronized(state) { state.reviewIdentity(email, reason, kinds) }

    private fun handle(ex: HttpExchange) {
        val reply = try {
            synchronized(state) { dispatch(ex) }
        } catch (e: HttpError) {
            Reply(e.status, JSON_TYPE, buildJsonObject { put("message", e.message) }.toString().encodeToByteArray())
        } catch (e: Exception) {
            e.printStackTrace()
            Reply(500, JSON_TYPE, """{"message":"Erro interno do servidor."}""".encodeToByteArray())
        }
        ex.responseHeaders.add("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.status, if (reply.bytes.isEmpty()) -1 else reply.bytes.size.toLong())
        ex.responseBody.use { it.write(reply.bytes) }
    }

    private fun dispatch(ex: HttpExchange): Reply {
        val path = ex.requestURI.rawPath.trimEnd('/')
        val method = ex.requestMethod
        Regex("/media/([^/]+)").matchEntire(path)?.let { m ->
            val (type, bytes) = state.media[m.groupValues[1]] ?: fail(404, "Arquivo não encontrado.")
            return Reply(200, type, bytes)
        }
        Regex("/ws/([^/]+)/json").matchEntire(path)?.let { return cep(it.groupValues[1]) }
        val apiPath = path.removePrefix("/api/v1").takeIf { it != path } ?: fail(404, "Rota não encontrada.")
        for (route in routes.list) {
            if (route.method != method) continue
            val m = route.regex.matchEntire(apiPath) ?: continue
            val req = Req(ex, m.groupValues.drop(1), state)
            if (route.auth) req.meId
            return route.run(req)
        }
        fail(404, "Rota não encontrada.")
    }

    /**
     * Only the nine CEPs in CEPS are known here, so any other well-formed CEP gets {"erro": true},
     * unlike ViaCEP, which answers for CEPs across Brazil; found ones carry only cep and the five
     * address fields, without extra fields ViaCEP adds, such as ibge and ddd.
     */
    private fun cep(value: String): Reply {
        val digits = value.filter(Char::isDigit)
        if (digits.length != 8 || digits != value) return Reply(400, JSON_TYPE, """{"erro": true}""".encodeToByteArray())
        val row = CEPS[digits]
        val body = if (row == null) """{"erro": true}""" else buildJsonObject {
            put("cep", "${digits.take(5)}-${digits.drop(5)}")
            listOf("logradouro", "complemento", "bairro", "localidade", "uf").zip(row).forEach { (k, v) -> put(k, v) }
        }.toString()
        return Reply(200, JSON_TYPE, body.encodeToByteArray())
    }

    private companion object {
        // logradouro, complemento, bairro, localidade, uf
        val CEPS = mapOf(
            "01001000" to listOf("Praça da Sé", "lado ímpar", "Sé", "São Paulo", "SP"),
            "01310100" to listOf("Avenida Paulista", "de 612 a 1510 - lado par", "Bela Vista", "São Paulo", "SP"),
            "20040002" to listOf("Rua da Assembleia", "até 79/80", "Centro", "Rio de Janeiro", "RJ"),
            "30130010" to listOf("Praça Sete de Setembro", "", "Centro", "Belo Horizonte", "MG"),
            "40020000" to listOf("Avenida Sete de Setembro", "até 1131 - lado ímpar", "Centro", "Salvador", "BA"),
            "50030230" to listOf("Avenida Marquês de Olinda", "", "Recife", "Recife", "PE"),
            "70040010" to listOf("SBS Quadra 1", "", "Asa Sul", "Brasília", "DF"),
            "80020310" to listOf("Rua XV de Novembro", "até 499/500", "Centro", "Curitiba", "PR"),
            "90010150" to listOf("Rua dos Andradas", "até 699/700", "Centro Histórico", "Porto Alegre", "RS"),
        )
    }
}

internal const val JSON_TYPE = "application/json; charset=utf-8"

internal val JSON = Json { ignoreUnknownKeys = true; isLenient = true; encodeDefaults = true }

internal class HttpError(val status: Int, override val message: String) : Exception(message)

internal fun fail(status: Int, message: String): Nothing = throw HttpError(status, message)

internal class Reply(val status: Int, val type: String, val bytes: ByteArray)

internal inline fun <reified T> ok(value: T, status: Int = 200) =
    Reply(status, JSON_TYPE, JSON.encodeToString(value).encodeToByteArray())

internal class Req(private val ex: HttpExchange, val p: List<String>, val s: State) {
    val text: String by lazy { ex.requestBody.readBytes().decodeToString() }
    private val userId: String? by lazy {
        ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()?.let { s.tokens[it] }
    }
    val meId: String get() = userId ?: fail(401, "Sessão expirada. Faça login novamente.")
    val me get() = s.user(meId)

    fun query(name: String): String? = ex.requestURI.rawQuery?.split('&')
        ?.map { it.split('=', limit = 2) }
        ?.firstOrNull { URLDecoder.decode(it[0], Charsets.UTF_8) == name }
        ?.let { URLDecoder.decode(it.getOrElse(1) { "" }, Charsets.UTF_8) }

    inline fun <reified T> body(): T = try {
        JSON.decodeFromString<T>(text)
    } catch (e: IllegalArgumentException) {
        fail(400, "Dados da requisição inválidos.")
    }
}

internal class Routes {
    class Route(val method: String, val regex: Regex, val auth: Boolean, val run: Req.() -> Reply)

    val list = mutableListOf<Route>()

    /** [spec] is "METHOD /path/{param}"; routes are tried in the order they were added. */
    fun on(spec: String, auth: Boolean = true, run: Req.() -> Reply) {
        val (method, path) = spec.split(' ')
        list += Route(method, Regex(path.replace(Regex("\\{\\w+}"), "([^/]+)")), auth, run)
    }
}
