/*
 * Runs a four-step account sign-up (account data, profile photo, address, password) and sends the
 * collected values to RegisterViewModel as RegisterEvent calls. Name, document, e-mail, photo and
 * passwords live in the view model state. The step number, step error, phone parts and address
 * parts are held in the composable, and each address edit is re-joined into one string and sent as
 * AddressChanged. The Continue button validates the current step first: it advances only when no
 * message comes back, and on step four it sends Submit. The view model's one-shot effects are
 * collected to show toasts or to navigate to the dashboard. The helpers below the composable take
 * the state holders rather than plain values, so they read and write the screen's live state when
 * a click or coroutine runs them.
 */
package com.dalnovo.android.screens

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.AddAPhoto
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dalnovo.android.components.CompraCard
import com.dalnovo.android.components.CompraCepField
import com.dalnovo.android.components.CompraDocumentField
import com.dalnovo.android.components.CompraPasswordField
import com.dalnovo.android.components.CompraPhoneField
import com.dalnovo.android.components.CompraPrimaryButton
import com.dalnovo.android.components.CompraSectionHeader
import com.dalnovo.android.components.CompraSuccessButton
import com.dalnovo.android.components.CompraTextField
import com.dalnovo.android.theme.AppColors
import com.dalnovo.android.utils.BrazilianUtils
import com.dalnovo.auth.domain.model.DocumentType
import com.dalnovo.auth.domain.model.PasswordPolicy
import com.dalnovo.auth.presentation.register.RegisterEffect
import com.dalnovo.auth.presentation.register.RegisterEvent
import com.dalnovo.auth.presentation.register.RegisterUiState
import com.dalnovo.auth.presentation.register.RegisterViewModel
import com.dalnovo.core.utils.BrazilianDocumentValidator
import java.io.ByteArrayOutputStream
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun RegisterScreen(
    onNavigateBack: () -> Unit,
    onNavigateToDashboard: () -> Unit,
    viewModel: RegisterViewModel = koinViewModel()
) {
    // The State object itself is kept, not only its value, so helpers such as validateCurrentStep
    // can read state.value at the moment they run and see the latest input rather than a copy from
    // an earlier composition.
    val state = viewModel.state.collectAsStateWithLifecycle()
    val uiState by state
    val context = LocalContext.current
    // Coroutines for the CEP lookup and photo preparation run in this scope and are cancelled when
    // the screen leaves composition.
    val scope = rememberCoroutineScope()
    val scrollState = rememberScrollState()
    // Steps run from 1 to 4. This value and the text fields survive recreation through
    // rememberSaveable. The step helpers below the screen take the state holders themselves.
    val currentStepState = rememberSaveable { mutableIntStateOf(1) }
    var currentStep by currentStepState
    val stepErrorState = rememberSaveable { mutableStateOf<String?>(null) }
    var stepError by stepErrorState
    // Held with remember, not rememberSaveable, so the bitmap is lost on recreation;
    // displayedPhoto then falls back to decoding the view model's stored base64 string.
    val profileBitmapState = remember { mutableStateOf<Bitmap?>(null) }
    val profileBitmap by profileBitmapState
    val cepState = rememberSaveable { mutableStateOf("") }
    var cep by cepState
    val streetState = rememberSaveable { mutableStateOf("") }
    var street by streetState
    val numberState = rememberSaveable { mutableStateOf("") }
    var number by numberState
    val complementState = rememberSaveable { mutableStateOf("") }
    var complement by complementState
    // The number and country code are kept apart for the phone field, while the view model
    // receives them joined, for example "+55" and "11987654321" become "+5511987654321".
    var phoneNumber by rememberSaveable { mutableStateOf("") }
    var phoneCountryCode by rememberSaveable { mutableStateOf("+55") }
    val neighborhoodState = rememberSaveable { mutableStateOf("") }
    var neighborhood by neighborhoodState
    val cityState = rememberSaveable { mutableStateOf("") }
    var city by cityState
    val stateUfState = rememberSaveable { mutableStateOf("") }
    var stateUf by stateUfState
    // Not saveable, so after recreation the search flag starts as false even if a lookup was
    // running.
    val isSearchingCepState = remember { mutableStateOf(false) }
    val isSearchingCep by isSearchingCepState

    // Keeps the view model's single address field in sync with the separate address inputs.
    fun updateComposedAddress() {
        // Arguments are passed in the order the helper's parameters expect: street, number,
        // complement, neighborhood, city, UF, then CEP.
        updateComposedAddress(viewModel, streetState, numberState, complementState, neighborhoodState, cityState, stateUfState, cepState)
    }

    // Validates the current step; then advances, or on step 4 sends Submit.
    val continueRegistration = continueRegistrationAction(viewModel, currentStepState, state, streetState, numberState, cityState, stateUfState, stepErrorState)

    // Only called from coroutines launched in scope, from the CEP field when it reaches eight
    // digits and from the search button.
    suspend fun loadAddressByCep(cleanCep: String) {
        lookupCep(cleanCep, context, isSearchingCepState, streetState, neighborhoodState, cityState, stateUfState, viewModel, numberState, complementState, cepState)
    }

    // GetContent hands back a null Uri when the picker is dismissed; onGalleryResult returns early
    // in that case, so nothing changes.
    val galleryLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        onGalleryResult(scope, context, viewModel, profileBitmapState, stepErrorState, uri)
    }

    // TakePicturePreview delivers a small Bitmap, or null when the capture is cancelled, which
    // becomes a step error instead of clearing the photo.
    val cameraLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap ->
        if (bitmap != null) {
            setProfilePhoto(scope, viewModel, profileBitmapState, stepErrorState, bitmap)
        } else {
            stepError = "A foto não foi capturada. Tente novamente."
        }
    }

    // Once the permission is granted the camera is launched right away, so the user does not need
    // to tap the button a second time.
    val cameraPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            cameraLauncher.launch(null)
        } else {
            stepError = "Autorize o acesso à câmera para tirar sua foto."
        }
    }

    // A bitmap picked in this session wins. Otherwise the stored data URL is decoded, and the
    // remember key makes decoding run again only when profilePictureBase64 changes, not on every
    // recomposition.
    val displayedPhoto = profileBitmap ?: remember(uiState.profilePictureBase64) {
        decodeProfilePhoto(uiState.profilePictureBase64)
    }

    // Keyed on the step, so each move forward or back scrolls the form to the top; it also runs
    // once on first composition.
    LaunchedEffect(currentStep) {
        scrollState.animateScrollTo(0)
    }

    // Collects for as long as the screen is composed. Each effect is handled once, as it arrives,
    // rather than being kept in state.
    LaunchedEffect(viewModel.effect) {
        viewModel.effect.collect { effect ->
            when (effect) {
                is RegisterEffect.ShowToast -> Toast.makeText(context, effect.message, Toast.LENGTH_LONG).show()
                is RegisterEffect.NavigateToDashboard -> onNavigateToDashboard()
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = "Criação de conta",
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold,
                        color = AppColors.TextPrimary
                    )
                },
                navigationIcon = {
                    IconButton(
                        onClick = {
                            if (currentStep > 1) {
                                currentStep -= 1
                                stepError = null
                            } else {
                                onNavigateBack()
                            }
                        }
                    ) {
                        Icon(
                            imageVector = if (currentStep > 1) Icons.Filled.KeyboardArrowLeft else Icons.Filled.ArrowBack,
                            contentDescription = if (currentStep > 1) "Etapa anterior" else "Voltar",
                            tint = AppColors.Navy
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White)
            )
        },
        containerColor = AppColors.Background
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .imePadding()
                .navigationBarsPadding()
                .verticalScroll(scrollState)
                .padding(horizontal = 20.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp),
            horizontalAlignment = Alignment.Start
        ) {
            RegistrationProgress(currentStep)

            // Steps 1 to 3 are matched by number and every other value falls to the security step,
            // so step 4 is the else branch.
            when (currentStep) {
                1 -> AccountRegistrationStep(
                    documentType = uiState.documentType,
                    fullName = uiState.fullName,
                    documentNumber = uiState.documentNumber,
                    email = uiState.email,
                    phoneNumber = phoneNumber,
                    phoneCountryCode = phoneCountryCode,
                    onDocumentType = { type ->
                        viewModel.onEvent(RegisterEvent.DocumentTypeChanged(type))
                        viewModel.onEvent(RegisterEvent.DocumentNumberChanged(""))
                        stepError = null
                    },
                    onFullName = {
                        viewModel.onEvent(RegisterEvent.FullNameChanged(it))
                        stepError = null
                    },
                    onDocumentNumber = {
                        viewModel.onEvent(RegisterEvent.DocumentNumberChanged(it))
                        stepError = null
                    },
                    onEmail = {
                        viewModel.onEvent(RegisterEvent.EmailChanged(it))
                        stepError = null
                    },
                    onPhoneNumber = {
                        phoneNumber = it
                        viewModel.onEvent(RegisterEvent.PhoneChanged(if (it.isBlank()) "" else phoneCountryCode + it))
                    },
                    onPhoneCountryCode = {
                        phoneCountryCode = it
                        viewModel.onEvent(RegisterEvent.PhoneChanged(if (phoneNumber.isBlank()) "" else it + phoneNumber))
                    }
                )

                2 -> ProfilePhotoRegistrationStep(
                    bitmap = displayedPhoto,
                    hasError = stepError != null && uiState.profilePictureBase64.isNullOrBlank(),
                    onGallery = { galleryLauncher.launch("image/*") },
                    onCamera = {
                        when {
                            // Checked in order: with the permission already granted the camera
                            // opens directly; on a device that reports any camera the permission
                            // is requested; otherwise a launch is attempted inside a try.
                            ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                                PackageManager.PERMISSION_GRANTED -> cameraLauncher.launch(null)

                            context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) -> {
                                cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
                            }

                            else -> try {
                                cameraLauncher.launch(null)
                            } catch (e: RuntimeException) {
                                // With no camera app the launch finds no activity, and without the
                                // permission the system refuses the capture; either way it throws.
                                stepError = "Não foi possível abrir a câmera. Escolha uma foto da galeria."
                            }
                        }
                    }
                )

                3 -> AddressRegistrationStep(
                    cep = cep,
                    street = street,
                    number = number,
                    complement = complement,
                    neighborhood = neighborhood,
                    city = city,
                    stateUf = stateUf,
                    isSearchingCep = isSearchingCep,
                    onCep = { cleanDigits ->
                        cep = cleanDigits
                        stepError = null
                        updateComposedAddress()
                        if (cleanDigits.length == 8) {
                            scope.launch { loadAddressByCep(cleanDigits) }
                        }
                    },
                    onSearchCep = {
                        scope.launch { loadAddressByCep(cep) }
                    },
                    onStreet = {
                        street = it
                        stepError = null
                        updateComposedAddress()
                    },
                    onNumber = {
                        number = it
                        stepError = null
                        updateComposedAddress()
                    },
                    onComplement = {
                        complement = it
                        updateComposedAddress()
                    },
                    onNeighborhood = {
                        neighborhood = it
                        updateComposedAddress()
                    },
                    onCity = {
                        city = it
                        stepError = null
                        updateComposedAddress()
                    },
                    onStateUf = {
                        stateUf = it.take(2).uppercase()
                        stepError = null
                        updateComposedAddress()
                    }
                )

                else -> SecurityRegistrationStep(
                    password = uiState.password,
                    confirmation = uiState.confirmPassword,
                    onPasswordChanged = {
                        viewModel.onEvent(RegisterEvent.PasswordChanged(it))
                        stepError = null
                    },
                    onConfirmationChanged = {
                        viewModel.onEvent(RegisterEvent.ConfirmPasswordChanged(it))
                        stepError = null
                    }
                )
            }

            // A step validation message takes precedence over the view model's error, and only one
            // of them is shown at a time in the same red box.
            val message = stepError ?: uiState.error
            if (message != null) {
                Text(
                    text = message,
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(AppColors.AccentRose.copy(alpha = 0.08f), RoundedCornerShape(12.dp))
                        .padding(12.dp),
                    color = AppColors.AccentRose,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }

            // Only the last step shows the loading state from uiState.isLoading while the
            // submission runs; earlier steps use the plain Continue button.
            if (currentStep == 4) {
                CompraSuccessButton(
                    text = "Criar conta e acessar",
                    onClick = continueRegistration,
                    isLoading = uiState.isLoading,
                    leadingIcon = Icons.Filled.CheckCircle
                )
            } else {
                CompraPrimaryButton(
                    text = "Continuar",
                    onClick = continueRegistration,
                    trailingIcon = Icons.AutoMirrored.Filled.ArrowForward
                )
            }

            // Repeats the top bar's step-back behaviour as a text button for steps 2 to 4.
            if (currentStep > 1) {
                TextButton(
                    onClick = {
                        currentStep -= 1
                        stepError = null
                    },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("Etapa anterior", color = AppColors.TextSecondary)
                }
            }

            Spacer(Modifier.height(28.dp))
        }
    }
}

/**
 * These one-line accessors read and write the holders passed in from RegisterScreen. Each read
 * returns the value at call time, so logic run from a click or a coroutine acts on the current
 * input.
 */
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
internal fun updateComposedAddress(
    viewModel: RegisterViewModel,
    street: MutableState<String>,
    number: MutableState<String>,
    complement: MutableState<String>,
    neighborhood: MutableState<String>,
    city: MutableState<String>,
    stateUf: MutableState<String>,
    cep: MutableState<String>
) {
    // Blank parts are skipped, so no empty segments appear between commas. For example, street
    // "Rua A", number "10", neighborhood "Centro", city "Campinas", UF "SP" and a CEP give "Rua A,
    // nº 10, Centro, Campinas - SP, CEP " followed by BrazilianUtils.formatCep of the digits. When
    // every field is blank an empty string is sent.
    val parts = buildList {
        if (streetValue(street).isNotBlank()) add(streetValue(street).trim())
        if (numberValue(number).isNotBlank()) add("nº ${numberValue(number).trim()}")
        if (complementValue(complement).isNotBlank()) add(complementValue(complement).trim())
        if (neighborhoodValue(neighborhood).isNotBlank()) add(neighborhoodValue(neighborhood).trim())
        // The UF is joined to the city with " - " only when a city is present; a UF typed without
        // a city is left out of the composed line.
        if (cityValue(city).isNotBlank()) add(if (stateUfValue(stateUf).isNotBlank()) "${cityValue(city).trim()} - ${stateUfValue(stateUf).trim()}" else cityValue(city).trim())
        if (cepValue(cep).isNotBlank()) add("CEP ${BrazilianUtils.formatCep(cepValue(cep))}")
    }
    viewModel.onEvent(RegisterEvent.AddressChanged(parts.joinToString(", ")))
}
/**
 * Preparation runs on Dispatchers.Default, then the caller's scope writes the result back. The
 * local preview bitmap is set first, then the data URL is sent to the view model, then the step
 * error is cleared, so step 2's validation passes once this finishes.
 */
internal fun setProfilePhoto(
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
        setStepError(stepError, null)
    }
}
/**
 * A null Uri, meaning the picker was dismissed, returns at once and leaves the photo and error
 * untouched. Otherwise the result is handled in a coroutine in the given scope.
 */
private fun onGalleryResult(
    scope: CoroutineScope,
    context: android.content.Context,
    viewModel: RegisterViewModel,
    profileBitmap: MutableState<Bitmap?>,
    stepError: MutableState<String?>,
    uri: Uri?
) {
    if (uri == null) return
    scope.launch {
        handleGalleryResult(context, uri, scope, viewModel, profileBitmap, stepError)
    }
}
/**
 * Opens the camera directly when CAMERA is already granted, otherwise requests it; what happens
 * after the request is up to the permission launcher's own callback.
 */
internal fun openCamera(
    context: android.content.Context,
    cameraLauncher: androidx.activity.compose.ManagedActivityResultLauncher<Void?, Bitmap?>,
    cameraPermissionLauncher: androidx.activity.compose.ManagedActivityResultLauncher<String, Boolean>
) {
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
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
        // Checks run in order and the first failure wins: name, then document, then e-mail. The
        // phone is not checked, so an empty phone still passes step 1.
        1 -> when {
            uiState(state).fullName.isBlank() -> "Informe seu nome."
            // The message follows the selected type, for example an invalid number under PF asks
            // for a valid CPF and under PJ for a valid CNPJ.
            !isValidDocument(uiState(state).documentType, uiState(state).documentNumber) ->
                if (uiState(state).documentType == com.dalnovo.auth.domain.model.DocumentType.PF) "Informe um CPF válido." else "Informe um CNPJ válido."
            // A blank e-mail asks for the e-mail itself, and a filled but malformed one gets the
            // example-format message.
            !isValidRegistrationEmail(uiState(state).email) -> if (uiState(state).email.isBlank()) "Informe seu e-mail." else "Informe um e-mail válido, como nome@dominio.com."
            else -> null
        }

        // Checks the view model's stored picture, not the local bitmap, so a photo counts only
        // after ProfilePictureChanged has been sent.
        2 -> if (uiState(state).profilePictureBase64.isNullOrBlank()) "Adicione a foto de perfil obrigatória." else null
        3 -> {
            // Street, number, city and UF are required. Complement, neighborhood and CEP may stay
            // blank, so the CEP lookup is optional.
            if (streetValue(street).isBlank() || numberValue(number).isBlank() || cityValue(city).isBlank() || stateUfValue(stateUf).isBlank()) "Preencha Rua, Número, Cidade e UF para continuar." else null
        }

        else -> when {
            // The full policy is checked before the match with the confirmation, so a weak
            // password reports the policy message even when both fields agree.
            !PasswordPolicy.isValid(uiState(state).password) -> "Sua senha ainda não atende aos requisitos."
            uiState(state).password != uiState(state).confirmPassword -> "As senhas não conferem."
            else -> null
        }
    }
/**
 * Validation comes first. On a message, the message is stored and the function returns, leaving
 * the step unchanged. On success the error is cleared, then the step advances or the form is
 * submitted.
 */
internal fun continueRegistration(
    viewModel: RegisterViewModel,
    currentStep: MutableIntState,
    state: State<RegisterUiState>,
    street: MutableState<String>,
    number: MutableState<String>,
    city: MutableState<String>,
    stateUf: MutableState<String>,
    stepError: MutableState<String?>
) {
    validateCurrentStep(currentStep, state, street, number, city, stateUf)?.let {
        setStepError(stepError, it)
        return
    }
    setStepError(stepError, null)
    // For example, a valid step 3 moves to 4, while a valid step 4 sends Submit and stays on step
    // 4, so the result arrives later as an effect or in uiState.
    if (currentStepValue(currentStep) < 4) setCurrentStep(currentStep, currentStepValue(currentStep) + 1) else viewModel.onEvent(RegisterEvent.Submit)
}

@Composable
private fun RegistrationProgress(step: Int) {
    Column(verticalArrangement = Arrangement.spacedBy(9.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                when (step) { 1 -> "DADOS DA CONTA"; 2 -> "FOTO DO PERFIL"; 3 -> "ENDEREÇO"; else -> "SEGURANÇA DE ACESSO" },
                color = AppColors.primaryBlue,
                fontSize = 11.sp,
                fontWeight = FontWeight.ExtraBold
            )
            Text(
                "Etapa $step de 4",
                color = AppColors.textSecondary,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )
        }
        LinearProgressIndicator(
            progress = { step / 4f },
            modifier = Modifier
                .fillMaxWidth()
                .height(5.dp)
                .clip(CircleShape),
            color = AppColors.primaryBlue,
            trackColor = AppColors.borderLight
        )
    }
}

@Composable
private fun StepIntroduction(title: String, subtitle: String) {
    Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
        Text(
            title,
            color = AppColors.textPrimary,
            fontSize = 23.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            subtitle,
            color = AppColors.textSecondary,
            fontSize = 14.sp,
            lineHeight = 20.sp
        )
    }
}

// Account registration step: the document type choice followed by the
// personal or company data and the contact fields.
@Composable
private fun AccountRegistrationStep(
    documentType: DocumentType,
    fullName: String,
    documentNumber: String,
    email: String,
    phoneNumber: String,
    phoneCountryCode: String,
    onDocumentType: (DocumentType) -> Unit,
    onFullName: (String) -> Unit,
    onDocumentNumber: (String) -> Unit,
    onEmail: (String) -> Unit,
    onPhoneNumber: (String) -> Unit,
    onPhoneCountryCode: (String) -> Unit,
) {
    // The intro, the type picker and the data card are placed straight into the caller's Column,
    // which gives them their spacing.
    StepIntroduction(
        title = "Vamos começar pelo essencial",
        subtitle = "Informe seu tipo de conta e seus dados para identificarmos o cadastro.",
    )

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("TIPO DE CONTA", color = AppColors.TextSecondary, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The current type is drawn as a filled Button and the other as an OutlinedButton.
            // Both use weight 1, so the two choices always share the row equally.
            listOf(
                DocumentType.PF to "Pessoa Física (CPF)",
                DocumentType.PJ to "Pessoa Jurídica (CNPJ)",
            ).forEach { (value, label) ->
                val selected = documentType == value
                if (selected) {
                    Button(
                        onClick = { onDocumentType(value) },
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = AppColors.PrimaryBlue),
                    ) {
                        Text(label, fontSize = 12.sp, color = Color.White)
                    }
                } else {
                    OutlinedButton(
                        onClick = { onDocumentType(value) },
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(10.dp),
                    ) {
                        Text(label, fontSize = 12.sp, color = AppColors.TextPrimary)
                    }
                }
            }
        }
    }

    CompraCard {
        Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            CompraSectionHeader(
                title = if (documentType == DocumentType.PF) "Dados pessoais" else "Dados da empresa",
                icon = if (documentType == DocumentType.PF) Icons.Default.Person else Icons.Default.Business,
            )

            CompraTextField(
                value = fullName,
                onValueChange = onFullName,
                label = if (documentType == DocumentType.PF) "Nome completo *" else "Razão social / Nome fantasia *",
                leadingIcon = Icons.Default.Person,
            )

            // isCompany is true only for PJ, so the field's document format follows the same selection
            // as the buttons above.
            CompraDocumentField(
                value = documentNumber,
                onValueChange = onDocumentNumber,
                isCompany = documentType == DocumentType.PJ,
            )

            CompraTextField(
                value = email,
                onValueChange = onEmail,
                label = "E-mail *",
                leadingIcon = Icons.Default.Email,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            )

            // The field shows the number and the country code apart; RegisterScreen joins them
            // before sending the phone to the view model.
            CompraPhoneField(
                value = phoneNumber,
                onValueChange = onPhoneNumber,
                countryCode = phoneCountryCode,
                onCountryCodeChange = onPhoneCountryCode,
                label = "Telefone / WhatsApp",
            )
        }
    }
}

/**
 * Shows the current photo or a placeholder in a circle. Tapping the circle or the gallery button
 * calls onGallery, and the camera button calls onCamera; the caller chooses the image source and
 * its permission handling.
 */
@Composable
private fun ProfilePhotoRegistrationStep(
    bitmap: Bitmap?,
    hasError: Boolean,
    onGallery: () -> Unit,
    onCamera: () -> Unit
) {
    StepIntroduction(
        title = "Adicione uma foto de perfil",
        subtitle = "Ela ser\u00e1 mostrada nas suas ofertas e negocia\u00e7\u00f5es para dar mais confian\u00e7a \u00e0 outra parte."
    )

    CompraCard(borderColor = if (hasError) AppColors.accentRose else AppColors.borderLight) {
        Column(
            modifier = Modifier.padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            CompraSectionHeader(title = "Foto do perfil", icon = Icons.Default.AddAPhoto)

            // The circle is itself a tap target for the gallery, and its clip keeps the cropped
            // photo round. The small badge is aligned over its bottom-right edge.
            Box(
                modifier = Modifier
                    .size(136.dp)
                    .clip(CircleShape)
                    .background(AppColors.primaryBlue.copy(alpha = 0.12f))
                    .clickable(onClick = onGallery),
                contentAlignment = Alignment.Center
            ) {
                if (bitmap != null) {
                    // Crop fills the whole circle, so photos that are not square lose their edges
                    // instead of being letterboxed.
                    Image(
                        bitmap = bitmap.asImageBitmap(),
                        contentDescription = "Foto de perfil selecionada",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    Icon(
                        imageVector = Icons.Default.Person,
                        contentDescription = null,
                        modifier = Modifier.size(58.dp),
                        tint = AppColors.primaryBlue
                    )
                }

                Box(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .size(40.dp)
                        .background(AppColors.primaryBlue, CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.Default.PhotoLibrary,
                        contentDescription = null,
                        modifier = Modifier.size(21.dp),
                        tint = Color.White
                    )
                }
            }

            OutlinedButton(
                onClick = onGallery,
                modifier = Modifier.fillMaxWidth().height(48.dp),
                shape = RoundedCornerShape(12.dp)
            ) {
                Icon(imageVector = Icons.Default.PhotoLibrary, contentDescription = null, tint = AppColors.primaryBlue)
                Spacer(Modifier.width(8.dp))
                Text(
                    if (bitmap != null) "Trocar foto" else "Escolher da galeria",
                    fontWeight = FontWeight.SemiBold,
                    color = AppColors.primaryBlue
                )
            }

            OutlinedButton(
                onClick = onCamera,
                modifier = Modifier.fillMaxWidth().height(48.dp),
                shape = RoundedCornerShape(12.dp)
            ) {
                Icon(imageVector = Icons.Default.AddAPhoto, contentDescription = null, tint = AppColors.primaryBlue)
                Spacer(Modifier.width(8.dp))
                Text("Tirar nova foto", fontWeight = FontWeight.SemiBold, color = AppColors.primaryBlue)
            }

            Text(
                text = when {
                    bitmap != null -> "Foto adicionada. Voc\u00ea pode troc\u00e1-la antes de continuar."
                    hasError -> "Adicione uma foto para continuar."
                    else -> "Escolha uma foto da galeria ou tire uma nova agora"
                },
                color = if (bitmap != null) AppColors.primaryBlue else if (hasError) AppColors.accentRose else AppColors.textSecondary,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center
            )

            Text(
                text = "Use uma foto em que seu rosto esteja vis\u00edvel.",
                color = AppColors.textSecondary,
                fontSize = 12.sp
            )
        }
    }
}

// The address step of the registration flow, with its CEP search, street, number,
// complement, neighborhood, city and state fields.
@Composable
private fun AddressRegistrationStep(
    cep: String,
    street: String,
    number: String,
    complement: String,
    neighborhood: String,
    city: String,
    stateUf: String,
    isSearchingCep: Boolean,
    onCep: (String) -> Unit,
    onSearchCep: () -> Unit,
    onStreet: (String) -> Unit,
    onNumber: (String) -> Unit,
    onComplement: (String) -> Unit,
    onNeighborhood: (String) -> Unit,
    onCity: (String) -> Unit,
    onStateUf: (String) -> Unit
) {
    // The address fields are placed into the caller's Column below the progress header.
    StepIntroduction(
        title = "Onde você está?",
        subtitle = "Seu endereço é usado nos dados do contrato quando uma negociação for formalizada."
    )
    CompraCard {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            CompraSectionHeader(
                title = "Endereço",
                icon = Icons.Default.Home,
                titleColor = AppColors.accentAmber
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                CompraCepField(
                    value = cep,
                    onValueChange = onCep,
                    modifier = Modifier.weight(1f),
                    label = "CEP"
                )
                // Digits are counted after filtering, so any non-digit characters in the value do
                // not matter. The button is enabled only at exactly eight digits and while no
                // search is running, which prevents overlapping lookups.
                val isCepComplete = cep.filter { it.isDigit() }.length == 8 && !isSearchingCep
                Button(
                    onClick = onSearchCep,
                    modifier = Modifier.height(56.dp),
                    enabled = isCepComplete,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = AppColors.primaryBlue)
                ) {
                    AddressSearchButtonContent(isSearchingCep)
                }
            }
            CompraTextField(
                value = street,
                onValueChange = onStreet,
                label = "Rua / Logradouro / Avenida *"
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                CompraTextField(
                    value = number,
                    onValueChange = onNumber,
                    modifier = Modifier.weight(1f),
                    label = "Número *"
                )
                CompraTextField(
                    value = complement,
                    onValueChange = onComplement,
                    modifier = Modifier.weight(1.25f),
                    label = "Comp. (Opcional)"
                )
            }
            CompraTextField(value = neighborhood, onValueChange = onNeighborhood, label = "Bairro")
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                CompraTextField(
                    value = city,
                    onValueChange = onCity,
                    modifier = Modifier.weight(2f),
                    label = "Cidade *"
                )
                CompraTextField(
                    value = stateUf,
                    onValueChange = onStateUf,
                    modifier = Modifier.weight(1f),
                    label = "UF *"
                )
            }
        }
    }
}

/**
 * Renders the password and confirmation fields with a live checklist between them. Values come
 * from and go back through the view model via the two callbacks.
 */
@Composable
private fun SecurityRegistrationStep(
    password: String,
    confirmation: String,
    onPasswordChanged: (String) -> Unit,
    onConfirmationChanged: (String) -> Unit
) {
    StepIntroduction(
        title = "Proteja o acesso à sua conta",
        subtitle = "Defina uma senha forte. Você poderá entrar assim que concluir o cadastro."
    )
    CompraCard {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            CompraSectionHeader(title = "Segurança de acesso", icon = Icons.Default.Lock)
            CompraPasswordField(password, onPasswordChanged, "Senha *")
            // Placed between the two fields so that each rule's mark updates on every keystroke of
            // the main password.
            PasswordRequirements(password)
            CompraPasswordField(confirmation, onConfirmationChanged, "Confirmar senha *")
        }
    }
}

/**
 * Each row shows one PasswordPolicy check against the current password. Step 4's validation calls
 * PasswordPolicy.isValid separately, and the row labels are fixed text.
 */
@Composable
private fun PasswordRequirements(password: String) {
    Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
        Text("Sua senha deve conter:", color = AppColors.textSecondary, fontSize = 12.sp, fontWeight = FontWeight.Medium)
        PasswordRequirement("Pelo menos 6 caracteres", PasswordPolicy.hasMinimumLength(password))
        PasswordRequirement("Uma letra maiúscula", PasswordPolicy.hasUppercaseLetter(password))
        PasswordRequirement("Uma letra minúscula", PasswordPolicy.hasLowercaseLetter(password))
        PasswordRequirement("Um caractere especial", PasswordPolicy.hasSpecialCharacter(password))
    }
}

@Composable
private fun PasswordRequirement(label: String, isMet: Boolean) {
    // A met rule shows a check mark in emerald and an unmet rule an open circle in grey, with the
    // label coloured the same way.
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(7.dp)) {
        Text(
            text = if (isMet) "✓" else "○",
            color = if (isMet) AppColors.accentEmerald else AppColors.textSecondary,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold
        )
        Text(label, color = if (isMet) AppColors.accentEmerald else AppColors.textSecondary, fontSize = 12.sp)
    }
}

fun isValidRegistrationEmail(value: String): Boolean {
    // Locale.ROOT keeps lowercasing the same on every device locale, so the regex below sees the
    // same letters everywhere.
    val email = value.trim().lowercase(Locale.ROOT)
    // Quick rejects before the regex: overall length 3 to 254, no leading dot, and no two dots in
    // a row anywhere.
    if (email.length !in 3..254 || email.startsWith('.') || email.contains("..")) return false
    // With no '@' this gives an empty string, which the next check rejects.
    val local = email.substringBefore('@', "")
    if (local.isBlank() || local.length > 64 || local.endsWith('.')) return false
    return Regex("^[a-z0-9][a-z0-9.!#\$%&'*+/=?^_`{|}~-]*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z]{2,63}$")
        .matches(email)
}

/**
 * The when is exhaustive over DocumentType, so a new type would need its own branch for this to
 * compile.
 */
private fun isValidDocument(type: DocumentType, value: String): Boolean = when (type) {
    DocumentType.PF -> BrazilianDocumentValidator.isValidCpf(value)
    DocumentType.PJ -> BrazilianDocumentValidator.isValidCnpj(value)
}

/** Downscaled/compressed photo data-URL: data:image/jpeg;base64,... */
fun prepareProfilePhoto(bitmap: Bitmap): PreparedProfilePhoto {
    // The longer side is capped at 1024 pixels.
    val maxSide = 1024
    // For example, 4000x3000 gives 1024/4000 = 0.256, so 1024x768. An 800x600 image gives 1.28,
    // capped to 1, so it is not resized. coerceAtLeast(1) keeps a zero-sized bitmap from dividing
    // by zero.
    val scale = (maxSide.toFloat() / maxOf(bitmap.width, bitmap.height).coerceAtLeast(1)).coerceAtMost(1f)
    val prepared = if (scale < 1f) {
        Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt(), true)
    } else bitmap
    val buffer = ByteArrayOutputStream()
    // Always encoded as JPEG at quality 78, matching the image/jpeg prefix built below.
    prepared.compress(Bitmap.CompressFormat.JPEG, 78, buffer)
    // NO_WRAP keeps the Base64 text on one line with no line breaks, so the data URL is a single
    // unbroken string.
    val encoded = Base64.encodeToString(buffer.toByteArray(), Base64.NO_WRAP)
    return PreparedProfilePhoto(prepared, "data:image/jpeg;base64,$encoded")
}

/**
 * Returns null for a null or blank string and for any text that cannot be decoded, so callers
 * simply show the placeholder.
 */
fun decodeProfilePhoto(dataUrl: String?): Bitmap? {
    if (dataUrl.isNullOrBlank()) return null
    return runCatching {
        // Everything after the first comma is decoded, which drops a "data:...;base64," prefix. A
        // string with no comma is decoded whole.
        val bytes = Base64.decode(dataUrl.substringAfter(','), Base64.DEFAULT)
        // BitmapFactory returns null for bytes it cannot read as an image, and runCatching turns a
        // Base64 decoding exception into null as well.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }.getOrNull()
}
