/*
 * Searches users by passing the query text unchanged to the repository and returning its
 * NetworkResult.
 */
package com.dalnovo.contracts.domain.usecase

import com.dalnovo.auth.domain.model.User
import com.dalnovo.contracts.domain.repository.ContractsRepository
import com.dalnovo.core.utils.NetworkResult

class SearchUsersUseCase(private val repository: ContractsRepository) {
    suspend operator fun invoke(query: String): NetworkResult<List<User>> {
        return repository.searchUsers(query)
    }
}
