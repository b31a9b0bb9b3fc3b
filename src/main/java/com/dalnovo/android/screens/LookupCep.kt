/*
 * Fetches an address for postal-code digits and, on a hit, copies street, neighborhood, city and
 * state into the form fields, rebuilds the view model's composed address and shows a confirmation
 * toast.
 */
package com.dalnovo.android.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.dalnovo.android.utils.BrazilianUtils
import com.dalnovo.auth.presentation.register.RegisterViewModel

internal suspend fun lookupCep(
    cleanDigits: String,
    context: Context,
    isSearchingCep: MutableState<Boolean>,
    street: MutableState<String>,
    neighborhood: MutableState<String>,
    city: MutableState<String>,
    stateUf: MutableState<String>,
    viewModel: RegisterViewModel,
    number: MutableState<String>,
    complement: MutableState<String>,
    cep: MutableState<String>,
) {
    // The flag stays raised across the suspending lookup, so bound UI can show progress.
    isSearchingCep.value = true
    val result = BrazilianUtils.searchCep(cleanDigits)
    isSearchingCep.value = false

    // Fill the address fields from the CEP lookup when one was found
    if (result != null) {
        street.value = result.logradouro
        neighborhood.value = result.bairro
        city.value = result.localidade
        stateUf.value = result.uf
        // Runs after all four fields are set so it composes the new values; number, complement and
        // cep keep their entered text.
        updateComposedAddress(
            viewModel = viewModel,
            street = street,
            number = number,
            complement = complement,
            neighborhood = neighborhood,
            city = city,
            stateUf = stateUf,
            cep = cep,
        )
        Toast.makeText(context, "Endereço localizado!", Toast.LENGTH_SHORT).show()
    }
}
