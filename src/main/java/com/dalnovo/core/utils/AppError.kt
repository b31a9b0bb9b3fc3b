/*
 * Models the app's error categories as a sealed set of data classes, each carrying an optional
 * detail string, and maps each one to a Portuguese message for display. Because the interface is
 * sealed, the when in toUserMessage covers every case without an else branch.
 */
package com.dalnovo.core.utils

sealed interface AppError {
    val detail: String?

    data class Network(override val detail: String? = null) : AppError
    data class Unauthorized(override val detail: String? = null) : AppError
    data class Forbidden(override val detail: String? = null) : AppError
    data class NotFound(override val detail: String? = null) : AppError
    data class Validation(override val detail: String? = null) : AppError
    data class Conflict(override val detail: String? = null) : AppError
    data class Server(override val detail: String? = null) : AppError
    data class Unknown(override val detail: String? = null) : AppError

    /**
     * Detail replaces the default text only for NotFound, Validation, Conflict and Unknown, while
     * Network, Unauthorized, Forbidden and Server always show fixed text. For example,
     * Server("timeout") still shows the generic server message, but Conflict("E-mail já
     * cadastrado") shows its detail.
     */
    fun toUserMessage(): String {
        return when (this) {
            is Network -> "Falha de conexão com o servidor. Verifique sua internet."
            is Unauthorized -> "Credenciais inválidas ou sessão expirada. Faça login novamente."
            is Forbidden -> "Você não tem permissão para realizar esta operação."
            is NotFound -> detail ?: "Recurso não encontrado."
            is Validation -> detail ?: "Dados informados são inválidos. Revise os campos."
            is Conflict -> detail ?: "Registro já existente no sistema."
            is Server -> "Erro interno do servidor. Tente novamente mais tarde."
            is Unknown -> detail ?: "Ocorreu um erro inesperado. Tente novamente."
        }
    }
}
