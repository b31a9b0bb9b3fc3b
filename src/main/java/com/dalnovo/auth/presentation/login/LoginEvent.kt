/*
 * Input from the login screen: an edit of either field, or a submit.
 */
package com.dalnovo.auth.presentation.login

sealed interface LoginEvent {
    data class EmailChanged(val value: String) : LoginEvent
    data class PasswordChanged(val value: String) : LoginEvent
    data object Submit : LoginEvent
}
