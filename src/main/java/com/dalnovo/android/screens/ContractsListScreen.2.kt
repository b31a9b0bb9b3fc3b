package com.dalnovo.android.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.dalnovo.contracts.presentation.list.ContractsListUiState
import com.dalnovo.core.utils.NetworkResult
import com.dalnovo.offers.domain.model.SaleOffer
import com.dalnovo.offers.domain.repository.OffersRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// State accessors used by the screen and the helper that loads pending negotiation
// requests in a coroutine and stores the result.

private fun readUiState(state: State<ContractsListUiState>): ContractsListUiState = state.value

private var MutableIntState.selectedFilterValue: Int
    get() = intValue
    set(value) { intValue = value }

private var MutableState<Boolean>.filterExpandedValue: Boolean
    get() = value
    set(value) { this.value = value }

private var MutableState<List<SaleOffer>>.pendingRequestsValue: List<SaleOffer>
    get() = value
    set(value) { this.value = value }

private fun loadPendingRequests(
    scope: kotlinx.coroutines.CoroutineScope,
    offersRepository: OffersRepository,
    pendingRequests: MutableState<List<SaleOffer>>
) {
    // The request runs in the caller's scope, so cancelling that scope before it finishes means
    // nothing is written.
    scope.launch {
        // An error leaves the stored list untouched, so a failed load keeps the last successful
        // result. Only Success replaces it, including with an empty list.
        when (val result = offersRepository.myPendingNegotiationRequests()) {
            is NetworkResult.Success -> pendingRequests.pendingRequestsValue = result.data
            is NetworkResult.Error -> Unit
        }
    }
}
