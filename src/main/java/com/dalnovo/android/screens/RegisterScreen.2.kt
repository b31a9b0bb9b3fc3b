package com.dalnovo.android.screens

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.core.content.ContextCompat
import com.dalnovo.android.utils.BrazilianUtils
import com.dalnovo.auth.domain.model.PasswordPolicy
import com.dalnovo.auth.presentation.register.RegisterEvent
import com.dalnovo.auth.presentation.register.RegisterUiState
import com.dalnovo.auth.presentation.register.RegisterViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private fun uiState(state: State<RegisterUiState>) = state.value
private fun currentStepValue(currentStep: MutableIntState) = currentStep.intValue
private fun setCurrentStep(currentStep: MutableIntState, value: Int) { currentStep.intValue = value }
private fun stepErrorValue(stepError: MutableState<String?>) = stepError.value
private fun setStepError(stepError: MutableState<String?>, value: String?) { stepError.value = value }
private fun profileBitmapValue(profileBitmap: MutableState<Bitmap?>) = profileBitmap.value
private fun setProfileBitmap(profileBitmap: MutableState<Bitmap?>, bitmap: Bitmap?) { profileBitmap.value = bitmap }
private fun cepValue(cep: MutableState<String>) = cep.value
private fun setCep(cep: MutableState<String>, value: String) { cep.value = value }
private fun streetValue(street: MutableState<String>) = street.value
private fun setStreet(street: MutableState<String>, value: String) { street.value = value }
private fun numberValue(number: MutableState<String>) = number.value
private fun setNumber(number: MutableState<String>, value: String) { number.value = value }
private fun complementValue(complement: MutableState<String>) = complement.value
private fun setComplement(complement: MutableState<String>, value: String) { complement.value = value }
private fun phoneNumberValue(phoneNumber: MutableState<String>) = phoneNumber.value
private fun setPhoneNumber(phoneNumber: MutableState<String>, value: String) { phoneNumber.value = value }
private fun phoneCountryCodeValue(phoneCountryCode: MutableState<String>) = phoneCountryCode.value
private fun setPhoneCountryCode(phoneCountryCode: MutableState<String>, value: String) { phoneCountryCode.value = value }
private fun neighborhoodValue(neighborhood: MutableState<String>) = neighborhood.value
private fun setNeighborhood(neighborhood: MutableState<String>, value: String) { neighborhood.value = value }
private fun cityValue(city: MutableState<String>) = city.value
private fun setCity(city: MutableState<String>, value: String) { city.value = value }
private fun stateUfValue(stateUf: MutableState<String>) = stateUf.value
private fun setStateUf(stateUf: MutableState<String>, value: String) { stateUf.value = value }
private fun isSearchingCepValue(isSearchingCep: MutableState<Boolean>) = isSearchingCep.value
private fun setIsSearchingCep(isSearchingCep: MutableState<Boolean>, value: Boolean) { isSearchingCep.value = value }
// Joins the filled-in address fields into one line and sends it to the view model.
private fun updateComposedAddress(
    viewModel: RegisterViewModel,
    street: MutableState<String>,
    number: MutableState<String>,
    complement: MutableState<String>,
    neighborhood: MutableState<String>,
    city: MutableState<String>,
    stateUf: MutableState<String>,
    cep: MutableState<String>
) {
    // Blank fields are skipped so the joined line never has empty segments or doubled commas. For
    // example, street "Rua A", number "10", city "Recife" and UF "PE", with the rest blank, give
    // "Rua A, nº 10, Recife - PE".
    val parts = buildList {
        if (streetValue(street).isNotBlank()) add(streetValue(street).trim())
        if (numberValue(number).isNotBlank()) add("nº ${numberValue(number).trim()}")
        if (complementValue(complement).isNotBlank()) add(complementValue(complement).trim())
        if (neighborhoodValue(neighborhood).isNotBlank()) add(neighborhoodValue(neighborhood).trim())
        // The UF is only shown attached to a city. A UF with a blank city is dropped from the
        // line.
        if (cityValue(city).isNotBlank()) add(if (stateUfValue(stateUf).isNotBlank()) "${cityValue(city).trim()} - ${stateUfValue(stateUf).trim()}" else cityValue(city).trim())
        // The blank check is on the raw field, but the shown value is the formatted one.
        if (cepValue(cep).isNotBlank()) add("CEP ${BrazilianUtils.formatCep(cepValue(cep))}")
    }
    viewModel.onEvent(RegisterEvent.AddressChanged(parts.joinToString(", ")))
}
private fun setProfilePhoto(
    scope: CoroutineScope,
    viewModel: RegisterViewModel,
    profileBitmap: MutableState<Bitmap?>,
    stepError: MutableState<String?>,
    bitmap: Bitmap
) {
    scope.launch {
        // Prepare the photo off the main thread.
        val prepared = withContext(Dispatchers.Default) { bitmap.preparedProfilePhoto() }
        setProfileBitmap(profileBitmap, prepared.bitmap)
        viewModel.onEvent(RegisterEvent.ProfilePictureChanged(prepared.dataUrl))
        // Clears any earlier "photo required" message once a photo is in place.
        setStepError(stepError, null)
    }
}
private fun onGalleryResult(
    scope: CoroutineScope,
    context: android.content.Context,
    viewModel: RegisterViewModel,
    profileBitmap: MutableState<Bitmap?>,
    stepError: MutableState<String?>,
    uri: Uri?
) {
    // A null uri means nothing was picked, so the current photo and error are left as they are.
    if (uri == null) return
    scope.launch {
        loadGalleryPhoto(context, uri, scope, viewModel, profileBitmap, stepError)
    }
}
private fun openCamera(
    context: android.content.Context,
    cameraLauncher: androidx.activity.compose.ManagedActivityResultLauncher<Void?, Bitmap?>,
    cameraPermissionLauncher: androidx.activity.compose.ManagedActivityResultLauncher<String, Boolean>
) {
    // Without the camera permission this only asks for it. This call does not open the camera
    // after the grant.
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
        // The preview-capture launcher takes no input, so it is launched with null.
        cameraLauncher.launch(null)
    } else {
        cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
    }
}
// Returns the error message for the current step, or null when the step is valid.
private fun validateCurrentStep(
    currentStep: MutableIntState,
    state: State<RegisterUiState>,
    street: MutableState<String>,
    number: MutableState<String>,
    city: MutableState<String>,
    stateUf: MutableState<String>
): String? =
    when (currentStepValue(currentStep)) {
        // The checks run in order, and only the first failing field's message is returned.
        1 -> when {
            uiState(state).fullName.isBlank() -> "Informe seu nome."
            !isValidDocument(uiState(state).documentType, uiState(state).documentNumber) ->
                if (uiState(state).documentType == com.dalnovo.auth.domain.model.DocumentType.PF) "Informe um CPF válido." else "Informe um CNPJ válido."
            // A blank e-mail and a malformed one get different messages.
            !isValidRegistrationEmail(uiState(state).email) -> if (uiState(state).email.isBlank()) "Informe seu e-mail." else "Informe um e-mail válido, como nome@dominio.com."
            else -> null
        }

        2 -> if (uiState(state).profilePictureBase64.isNullOrBlank()) "Adicione a foto de perfil obrigatória." else null
        3 -> {
            // Complement, neighborhood and CEP are optional here. Only these four fields block the
            // step.
            if (streetValue(street).isBlank() || numberValue(number).isBlank() || cityValue(city).isBlank() || stateUfValue(stateUf).isBlank()) "Preencha Rua, Número, Cidade e UF para continuar." else null
        }

        else -> when {
            // Every step number other than 1 to 3 is treated as the password step. The policy is
            // checked before the match, so a weak password reports the policy message even when
            // the two entries differ.
            !PasswordPolicy.isValid(uiState(state).password) -> "Sua senha ainda não atende aos requisitos."
            uiState(state).password != uiState(state).confirmPassword -> "As senhas não conferem."
            else -> null
        }
    }
private fun continueRegistration(
    viewModel: RegisterViewModel,
    currentStep: MutableIntState,
    state: State<RegisterUiState>,
    street: MutableState<String>,
    number: MutableState<String>,
    city: MutableState<String>,
    stateUf: MutableState<String>,
    stepError: MutableState<String?>
) {
    // On failure the step stays unchanged and the message is shown.
    validateCurrentStep(currentStep, state, street, number, city, stateUf)?.let {
        setStepError(stepError, it)
        return
    }
    setStepError(stepError, null)
    // Step 4 is the last step, so Submit is sent only after the password step passes.
    if (currentStepValue(currentStep) < 4) setCurrentStep(currentStep, currentStepValue(currentStep) + 1) else viewModel.onEvent(RegisterEvent.Submit)
}
