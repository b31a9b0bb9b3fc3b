/*
 * Keeps the auth token, the current user's JSON and a remembered email in one private
 * SharedPreferences file, each under its own key. Writes go through commit(), which blocks the
 * caller until the disk write ends. Every exception is swallowed, so a failed write gives no
 * signal and a failed read returns null.
 */
package com.dalnovo.core.network

import android.content.Context
import android.content.SharedPreferences

class TokenStorage(private val context: Context) {

    /**
     * Opened on first access rather than at construction, so creating the storage touches no file.
     */
    private val prefs: SharedPreferences by lazy {
        context.getSharedPreferences("comprasegura_auth_prefs", Context.MODE_PRIVATE)
    }

    suspend fun saveToken(token: String) {
        try {
            prefs.edit().putString("auth_token", token).commit()
        } catch (_: Exception) {
        }
    }

    suspend fun getToken(): String? {
        return try {
            // Null when no token has been saved yet or after clearToken has removed it.
            prefs.getString("auth_token", null)
        } catch (_: Exception) {
            null
        }
    }

    suspend fun clearToken() {
        try {
            prefs.edit().remove("auth_token").commit()
        } catch (_: Exception) {
        }
    }

    suspend fun saveCurrentUserJson(json: String) {
        try {
            prefs.edit().putString("current_user_json", json).commit()
        } catch (_: Exception) {
        }
    }

    suspend fun getCurrentUserJson(): String? {
        return try {
            prefs.getString("current_user_json", null)
        } catch (_: Exception) {
            null
        }
    }

    suspend fun clearCurrentUser() {
        try {
            prefs.edit().remove("current_user_json").commit()
        } catch (_: Exception) {
        }
    }

    suspend fun saveSavedEmail(email: String) {
        try {
            prefs.edit().putString("saved_user_email", email).commit()
        } catch (_: Exception) {
        }
    }

    suspend fun getSavedEmail(): String? {
        return try {
            prefs.getString("saved_user_email", null)
        } catch (_: Exception) {
            null
        }
    }
}
