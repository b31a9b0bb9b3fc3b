/*
 * Success carries data; Error, typed Nothing, fits any NetworkResult type.
 */
package com.dalnovo.core.utils

sealed interface NetworkResult<out T> {
    data class Success<T>(val data: T) : NetworkResult<T>
    data class Error(val error: AppError) : NetworkResult<Nothing>
}
