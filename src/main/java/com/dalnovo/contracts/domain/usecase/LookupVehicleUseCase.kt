/*
 * Looks up a vehicle by plate through the repository; the plate is passed exactly as received,
 * without trimming.
 */
package com.dalnovo.contracts.domain.usecase

import com.dalnovo.contracts.domain.model.VehicleLookupResult
import com.dalnovo.contracts.domain.repository.ContractsRepository
import com.dalnovo.core.utils.NetworkResult

class LookupVehicleUseCase(private val repository: ContractsRepository) {
    suspend operator fun invoke(plate: String): NetworkResult<VehicleLookupResult> = repository.lookupVehicle(plate)
}
