package com.dalnovo.android.screens

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dalnovo.android.components.CompraPrimaryButton
import com.dalnovo.android.components.CompraSuccessButton
import com.dalnovo.android.theme.AppColors
import com.dalnovo.auth.presentation.register.RegisterEffect
import com.dalnovo.auth.presentation.register.RegisterEvent
import com.dalnovo.auth.presentation.register.RegisterViewModel
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel

/**
 * Four-step registration wizard: account data, profile photo, address and password. Address parts
 * and the phone number are held here and sent to the view model as combined values.
 */
@Composable
fun RegisterScreen(
    onNavigateBack: () -> Unit,
    onNavigateToDashboard: () -> Unit,
    viewModel: RegisterViewModel = koinViewModel()
) {
    val uiState by viewModel.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val scrollState = rememberScrollState()
    // Steps run from 1 to 4. This value and the text fields survive recreation through
    // rememberSaveable.
    var currentStep by rememberSaveable { mutableIntStateOf(1) }
    var stepError by rememberSaveable { mutableStateOf<String?>(null) }
    // Kept only with remember, so the bitmap is lost when the activity is recreated;
    // displayedPhoto then falls back to decoding the Base64 stored in the view model.
    var profileBitmap by remember { mutableStateOf<Bitmap?>(null) }
    var cep by rememberSaveable { mutableStateOf("") }
    var street by rememberSaveable { mutableStateOf("") }
    var number by rememberSaveable { mutableStateOf("") }
    var complement by rememberSaveable { mutableStateOf("") }
    var phoneNumber by rememberSaveable { mutableStateOf("") }
    var phoneCountryCode by rememberSaveable { mutableStateOf("+55") }
    var neighborhood by rememberSaveable { mutableStateOf("") }
    var city by rememberSaveable { mutableStateOf("") }
    var stateUf by rememberSaveable { mutableStateOf("") }
    var isSearchingCep by remember { mutableStateOf(false) }

    // Keeps the view model's single address field in sync with the separate address inputs.
    fun updateComposedAddress() {
        // Blank parts are dropped so the joined text has no empty gaps. For example, street "Rua
        // A", number "10", blank complement, "Centro", "Recife", "PE" and "50000000" give "Rua A,
        // 10, Centro, Recife, PE, 50000000".
        val composedAddress = listOf(street, number, complement, neighborhood, city, stateUf, cep)
            .filter { it.isNotBlank() }
            .joinToString(", ")
        viewModel.onEvent(RegisterEvent.AddressChanged(composedAddress))
    }

    fun continueRegistration() {
        stepError = validateRegistrationStep(
            step = currentStep,
            uiState = uiState,
            street = street,
            number = number,
            city = city,
            stateUf = stateUf
        )
        if (stepError == null) {
            // Capped at 4, so currentStep stays between 1 and 4. Step 4 shows the submit button
            // instead of this one.
            currentStep = (currentStep + 1).coerceAtMost(4)
        }
    }

    fun submitRegistration() {
        // Runs the step 4 validation whatever currentStep holds, and Submit is sent only when it
        // returns no error.
        stepError = validateRegistrationStep(
            step = 4,
            uiState = uiState,
            street = street,
            number = number,
            city = city,
            stateUf = stateUf
        )
        if (stepError == null) {
            viewModel.onEvent(RegisterEvent.Submit)
        }
    }

    suspend fun loadAddressByCep(cleanCep: String) {
        isSearchingCep = true
        runCatching { CepRemoteDataSource().find(cleanCep) }
            .onSuccess { resolvedAddress ->
                street = resolvedAddress.street
                neighborhood = resolvedAddress.neighborhood
                city = resolvedAddress.city
                stateUf = resolvedAddress.stateUf
                // Only street, neighborhood, city and state come from the lookup. Number,
                // complement and the CEP keep what the user typed, and the composed address is
                // rebuilt to include the new values.
                updateComposedAddress()
            }
            .onFailure {
                Toast.makeText(context, "CEP não encontrado. Revise o número informado.", Toast.LENGTH_LONG).show()
            }
        // Reached after both success and failure, because runCatching keeps exceptions from the
        // lookup from escaping.
        isSearchingCep = false
    }

    fun setProfilePhoto(bitmap: Bitmap) {
        scope.launch {
            // Encoding runs before any state changes, so the preview, the cleared error and the
            // view model's Base64 are all updated together.
            val imageBase64 = bitmap.toJpegBase64()
            profileBitmap = bitmap
            stepError = null
            viewModel.onEvent(RegisterEvent.ProfilePhotoChanged(imageBase64))
        }
    }

    val galleryLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        scope.launch {
            // A null uri means the picker closed without a choice. Nothing changes and no error is
            // shown.
            uri?.let {
                runCatching { context.loadOptimizedBitmap(it) }
                    .onSuccess { bitmap ->
                        setProfilePhoto(bitmap)
                    }
                    .onFailure {
                        stepError = "Não foi possível carregar a foto da galeria."
                    }
            }
        }
    }

    val cameraLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap ->
        if (bitmap != null) {
            setProfilePhoto(bitmap)
        } else {
            stepError = "A foto não foi capturada. Tente novamente."
        }
    }

    val cameraPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            // TakePicturePreview takes no input, hence the null.
            cameraLauncher.launch(null)
        } else {
            stepError = "Autorize o acesso à câmera para tirar sua foto."
        }
    }

    // Keyed on the Base64 string, so decoding reruns only when the stored photo changes, not on
    // every recomposition.
    val displayedPhoto = profileBitmap ?: remember(uiState.profilePictureBase64) {
        decodeProfilePhoto(uiState.profilePictureBase64)
    }

    // Each step change scrolls back to the top, so a new step never opens part-way down the
    // previous one's scroll position.
    LaunchedEffect(currentStep) {
        scrollState.animateScrollTo(0)
    }

    // Keyed on the flow instance, so collection restarts only if the view model exposes a
    // different flow.
    LaunchedEffect(viewModel.effect) {
        viewModel.effect.collect { effect ->
            when (effect) {
                is RegisterEffect.ShowError -> Toast.makeText(context, effect.message, Toast.LENGTH_LONG).show()
                RegisterEffect.NavigateToDashboard -> onNavigateToDashboard()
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
                                // On later steps, back returns to the previous step instead of
                                // leaving the screen. The error is cleared so it does not show on
                                // that step.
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

            when (currentStep) {
                1 -> AccountRegistrationStep(
                    documentType = uiState.documentType,
                    fullName = uiState.fullName,
                    documentNumber = uiState.documentNumber,
                    email = uiState.email,
                    phoneNumber = phoneNumber,
                    phoneCountryCode = phoneCountryCode,
                    onDocumentTypeChange = { type ->
                        viewModel.onEvent(RegisterEvent.DocumentTypeChanged(type))
                        viewModel.onEvent(RegisterEvent.DocumentNumberChanged(""))
                        stepError = null
                    },
                    onFullNameChange = {
                        viewModel.onEvent(RegisterEvent.FullNameChanged(it))
                        stepError = null
                    },
                    onDocumentNumberChange = {
                        viewModel.onEvent(RegisterEvent.DocumentNumberChanged(it))
                        stepError = null
                    },
                    onEmailChange = {
                        viewModel.onEvent(RegisterEvent.EmailChanged(it))
                        stepError = null
                    },
                    onPhoneNumberChange = {
                        phoneNumber = it
                        viewModel.onEvent(RegisterEvent.PhoneChanged(phoneCountryCode + it))
                    },
                    onPhoneCountryCodeChange = {
                        phoneCountryCode = it
                        viewModel.onEvent(RegisterEvent.PhoneChanged(it + phoneNumber))
                    }
                )

                2 -> ProfilePhotoRegistrationStep(
                    photo = displayedPhoto,
                    photoMissing = stepError != null && uiState.profilePictureBase64.isNullOrBlank(),
                    onPickFromGallery = { galleryLauncher.launch("image/*") },
                    onTakePhoto = {
                        when {
                            // With the permission already granted, the camera opens at once. On a
                            // device that reports a camera, the permission is asked first and the
                            // camera opens from its result.
                            ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                                PackageManager.PERMISSION_GRANTED -> cameraLauncher.launch(null)

                            context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) -> {
                                cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
                            }

                            else -> {
                                cameraLauncher.launch(null)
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
                    onCepChange = { cleanDigits ->
                        cep = cleanDigits
                        stepError = null
                        updateComposedAddress()
                        if (cleanDigits.length == 8) {
                            // A CEP has 8 digits, so the lookup starts on its own once the eighth
                            // digit is typed. Each time this is reached, another coroutine is
                            // launched.
                            scope.launch { loadAddressByCep(cleanDigits) }
                        }
                    },
                    onCepSearch = {
                        scope.launch { loadAddressByCep(cep) }
                    },
                    onStreetChange = {
                        street = it
                        stepError = null
                        updateComposedAddress()
                    },
                    onNumberChange = {
                        number = it
                        stepError = null
                        updateComposedAddress()
                    },
                    onComplementChange = {
                        complement = it
                        updateComposedAddress()
                    },
                    onNeighborhoodChange = {
                        neighborhood = it
                        updateComposedAddress()
                    },
                    onCityChange = {
                        city = it
                        stepError = null
                        updateComposedAddress()
                    },
                    onStateUfChange = {
                        stateUf = it.take(2).uppercase()
                        stepError = null
                        updateComposedAddress()
                    }
                )

                else -> SecurityRegistrationStep(
                    password = uiState.password,
                    confirmPassword = uiState.confirmPassword,
                    onPasswordChange = {
                        viewModel.onEvent(RegisterEvent.PasswordChanged(it))
                        stepError = null
                    },
                    onConfirmPasswordChange = {
                        viewModel.onEvent(RegisterEvent.ConfirmPasswordChanged(it))
                        stepError = null
                    }
                )
            }

            // A local step error takes precedence over the view model's error message, and only
            // one of them is shown.
            val message = stepError ?: uiState.errorMessage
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

            if (currentStep == 4) {
                CompraSuccessButton(
                    text = "Criar conta e acessar",
                    onClick = ::submitRegistration,
                    isLoading = uiState.isLoading,
                    leadingIcon = Icons.Filled.CheckCircle
                )
            } else {
                CompraPrimaryButton(
                    text = "Continuar",
                    onClick = ::continueRegistration,
                    trailingIcon = Icons.AutoMirrored.Filled.ArrowForward
                )
            }

            // Mirrors the top bar's back arrow, but never leaves the screen because it is hidden
            // on step 1.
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
