/*
 * Lists the five kinds of key a User's pixKey may hold.
 */
package com.dalnovo.auth.domain.model

enum class PixKeyType {
    CPF, CNPJ, EMAIL, PHONE, RANDOM
}
