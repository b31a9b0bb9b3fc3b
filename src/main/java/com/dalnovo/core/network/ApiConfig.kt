package com.dalnovo.core.network

class ApiConfig(
    val connectTimeoutMs: Long = 15_000,
    val requestTimeoutMs: Long = 15_000
) {
    suspend fun baseUrl(): String {
        // A setting, so runs and tests can point the app at a server on this machine.
        return normalizeBaseUrl(System.getProperty("comprasegura.api.url", "https://backend.example/api/v1"))
    }

    /**
     * Trailing slashes go first, so ".../api/" becomes ".../api/v1" and ".../api/v1/" is kept.
     */
    private fun normalizeBaseUrl(url: String): String {
        val trimmed = url.trim().trimEnd('/')
        return when {
            trimmed.endsWith("/api/v1") -> trimmed
            trimmed.endsWith("/api") -> "$trimmed/v1"
            else -> "$trimmed/api/v1"
        }
    }
}
