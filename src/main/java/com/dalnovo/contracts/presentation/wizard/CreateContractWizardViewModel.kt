/*
 * ViewModel behind a four-step contract creation wizard. UI events arrive through onEvent, which
 * mostly copies field values into one immutable state in a StateFlow and hands navigation, plate
 * lookup, user search and submission to private helpers. One-shot messages such as toasts and the
 * created contract go through a buffered Channel exposed as a Flow. Whenever the payment
 * frequency, installment count or first due date changes, syncDueDates rebuilds the due-date list.
 * Submission rechecks the down payment and counterparty, builds AssetDetails with blank fields as
 * null, maps the state's labels to API codes and calls the create use case.
 */
package com.dalnovo.contracts.presentation.wizard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dalnovo.contracts.domain.model.AssetDetails
import com.dalnovo.contracts.domain.usecase.CreateContractUseCase
import com.dalnovo.contracts.domain.usecase.LookupVehicleUseCase
import com.dalnovo.contracts.domain.usecase.SearchUsersUseCase
import com.dalnovo.core.utils.NetworkResult

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update

import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.plus
import kotlinx.datetime.todayIn

/**
 * Each helper below reads or writes state only through _state, and all asynchronous work runs in
 * viewModelScope, so it is cancelled when the ViewModel is cleared.
 */
class CreateContractWizardViewModel(
    private val createContractUseCase: CreateContractUseCase,
    private val lookupVehicleUseCase: LookupVehicleUseCase,
    private val searchUsersUseCase: SearchUsersUseCase
) : ViewModel() {

    /**
     * The first due date defaults to one month after today in the device time zone, stored as an
     * ISO date string; kotlinx.datetime clamps to the month end, so the 31st followed by a 30-day
     * month gives the 30th. syncDueDates is not applied here, so customDueDates keeps its default
     * until frequency, installments or first due date changes.
     */
    private val _state = MutableStateFlow(
        CreateContractWizardUiState(
            firstDueDate = Clock.System.todayIn(TimeZone.currentSystemDefault())
                .plus(1, DateTimeUnit.MONTH).toString()
        )
    )
    val state: StateFlow<CreateContractWizardUiState> = _state.asStateFlow()

    /**
     * With BUFFERED capacity, send suspends only when the buffer is full, and receiveAsFlow hands
     * each effect to a single collector, so effects sent while nobody collects wait in the buffer
     * instead of being lost.
     */
    private val _effect = Channel<CreateContractWizardEffect>(Channel.BUFFERED)
    val effect: Flow<CreateContractWizardEffect> = _effect.receiveAsFlow()

    /**
     * Holds the latest debounced user search so the next keystroke can cancel it.
     */
    private var searchJob: Job? = null

    /**
     * Single entry point for the UI; every branch either updates state synchronously or delegates
     * to a helper that may launch a coroutine.
     */
    fun onEvent(event: CreateContractWizardEvent) {
        when (event) {
            is CreateContractWizardEvent.StepChanged -> {
                _state.update { it.copy(currentStep = event.step) }
            }
            is CreateContractWizardEvent.NextStep -> handleNextStep()
            is CreateContractWizardEvent.PreviousStep -> handlePreviousStep()

            is CreateContractWizardEvent.AssetTypeChanged -> {
                _state.update { it.copy(assetType = event.type) }
            }
            is CreateContractWizardEvent.HasDomainReservationChanged -> {
                _state.update { it.copy(hasDomainReservation = event.value) }
            }
            is CreateContractWizardEvent.TotalAmountChanged -> {
                // Commas become dots so "150,5" parses as 150.5; text such as "1.234,56" becomes
                // "1.234.56", fails to parse and yields 0.0, which step 0 then rejects, while
                // totalAmountInput keeps the raw text for the field.
                val parsed = event.input.replace(",", ".").toDoubleOrNull() ?: 0.0
                _state.update { it.copy(totalAmountInput = event.input, totalAmount = parsed) }
            }
            is CreateContractWizardEvent.AssetTitleChanged -> {
                _state.update { it.copy(assetTitle = event.value) }
            }
            is CreateContractWizardEvent.AssetDescChanged -> {
                _state.update { it.copy(assetDescription = event.value) }
            }

            // Vehicle fields
            is CreateContractWizardEvent.VehiclePlateChanged -> {
                // The plate is uppercased on every keystroke, so the lookup and the submitted
                // value are always uppercase.
                _state.update { it.copy(vehiclePlate = event.value.uppercase()) }
            }
            is CreateContractWizardEvent.VehicleBrandChanged -> {
                _state.update { it.copy(vehicleBrand = event.value) }
            }
            is CreateContractWizardEvent.VehicleModelChanged -> {
                _state.update { it.copy(vehicleModel = event.value) }
            }
            is CreateContractWizardEvent.VehicleYearChanged -> {
                _state.update { it.copy(vehicleYear = event.value) }
            }
            is CreateContractWizardEvent.VehicleColorChanged -> {
                _state.update { it.copy(vehicleColor = event.value) }
            }
            is CreateContractWizardEvent.VehicleChassiChanged -> {
                _state.update { it.copy(vehicleChassi = event.value) }
            }
            is CreateContractWizardEvent.VehicleRenavamChanged -> {
                _state.update { it.copy(vehicleRenavam = event.value) }
            }
            is CreateContractWizardEvent.LookupPlate -> performLookupPlate()

            // Electronics fields
            is CreateContractWizardEvent.ElectronicsBrandModelChanged -> {
                _state.update { it.copy(electronicsBrandModel = event.value) }
            }
            is CreateContractWizardEvent.ElectronicsImeiChanged -> {
                _state.update { it.copy(electronicsImei = event.value) }
            }
            is CreateContractWizardEvent.ElectronicsImei2Changed -> {
                _state.update { it.copy(electronicsImei2 = event.value) }
            }
            is CreateContractWizardEvent.ElectronicsSerialChanged -> {
                _state.update { it.copy(electronicsSerial = event.value) }
            }
            is CreateContractWizardEvent.ElectronicsColorChanged -> {
                _state.update { it.copy(electronicsColor = event.value) }
            }
            is CreateContractWizardEvent.ElectronicsStorageChanged -> {
                _state.update { it.copy(electronicsStorage = event.value) }
            }

            // Real Estate fields
            is CreateContractWizardEvent.PropertyMatriculaChanged -> {
                _state.update { it.copy(propertyMatricula = event.value) }
            }
            is CreateContractWizardEvent.PropertyRegistryCriChanged -> {
                _state.update { it.copy(propertyRegistryCri = event.value) }
            }
            is CreateContractWizardEvent.PropertyIptuChanged -> {
                _state.update { it.copy(propertyIptu = event.value) }
            }
            is CreateContractWizardEvent.PropertyAddressChanged -> {
                _state.update { it.copy(propertyAddress = event.value) }
            }
            is CreateContractWizardEvent.PropertyAreaChanged -> {
                _state.update { it.copy(propertyArea = event.value) }
            }

            // Money Loan fields
            is CreateContractWizardEvent.LoanPurposeChanged -> {
                _state.update { it.copy(loanPurpose = event.value) }
            }
            is CreateContractWizardEvent.LoanTransferMethodChanged -> {
                _state.update { it.copy(loanTransferMethod = event.value) }
            }

            is CreateContractWizardEvent.RoleSelected -> {
                // Changing the role keeps any counterparty already selected; only the flag and the
                // role-dependent step 1 message change.
                _state.update {
                    it.copy(
                        creatorIsCreditor = event.isCreditor
                    )
                }
            }
            is CreateContractWizardEvent.UserSearchChanged -> performUserSearch(event.query)
            is CreateContractWizardEvent.CounterPartySelected -> {
                // Selecting a user also clears the query and results so the search list closes.
                _state.update {
                    it.copy(
                        selectedCounterParty = event.user,
                        userSearchQuery = "",
                        userSearchResults = emptyList()
                    )
                }
            }
            is CreateContractWizardEvent.ClearCounterParty -> {
                // Clearing leaves the query and results as they are, which are already empty after
                // a selection.
                _state.update {
                    it.copy(selectedCounterParty = null)
                }
            }

            is CreateContractWizardEvent.PaymentFrequencyChanged -> {
                // Frequency is copied and due dates are rebuilt inside one update lambda, so
                // observers never see the new frequency with the old date list.
                _state.update { st ->
                    syncDueDates(st.copy(paymentFrequency = event.frequency))
                }
            }
            is CreateContractWizardEvent.DownPaymentChanged -> {
                // Same comma-to-dot parsing as the total amount; unparseable or empty input counts
                // as a down payment of 0.0.
                val parsed = event.input.replace(",", ".").toDoubleOrNull() ?: 0.0
                _state.update { it.copy(downPaymentInput = event.input, downPayment = parsed) }
            }
            is CreateContractWizardEvent.InstallmentsChanged -> {
                // Non-numeric input falls back to 1 installment, and the count is clamped to
                // 1..72, while installmentsInput keeps the raw input for the field.
                val parsed = event.input.toIntOrNull() ?: 1
                // After clamping, syncDueDates resizes the date list, so input "100" gives 72
                // installments and 72 dates.
                _state.update {
                    syncDueDates(
                        it.copy(
                            installmentsInput = event.input,
                            totalInstallments = parsed.coerceIn(1, 72)
                        )
                    )
                }
            }
            is CreateContractWizardEvent.LateFineChanged -> {
                // Unlike the amounts, unparseable or empty input falls back to 2.0 rather than
                // 0.0, so clearing the field still submits a 2.0 fine.
                val parsed = event.input.replace(",", ".").toDoubleOrNull() ?: 2.0
                _state.update { it.copy(lateFineInput = event.input, lateFinePercentage = parsed) }
            }
            is CreateContractWizardEvent.FirstDueDateChanged -> {
                // If the new text is not a valid ISO date, syncDueDates returns the state
                // unchanged apart from the copied string, so the previous date list stays.
                _state.update { syncDueDates(it.copy(firstDueDate = event.date)) }
            }
            is CreateContractWizardEvent.CustomDueDateChanged -> {
                // An out-of-range index is ignored; a valid edit survives only until the next
                // frequency, installment or first-date change, because syncDueDates replaces the
                // whole list.
                _state.update { st ->
                    if (event.index in st.customDueDates.indices) {
                        val updatedDates = st.customDueDates.toMutableList().apply { this[event.index] = event.date }
                        st.copy(customDueDates = updatedDates)
                    } else st
                }
            }

            is CreateContractWizardEvent.SubmitContract -> submitContract()
        }
    }

    // ─── NAVIGATION ─────────────────────────────────────────────────────────────

    private fun handleNextStep() {
        // Validation runs on a snapshot of the state, and toasts are sent from a launched
        // coroutine because Channel.send is suspending.
        val s = _state.value
        when (s.currentStep) {
            0 -> {
                // This also catches unparseable input, since that was stored as 0.0.
                if (s.totalAmount <= 0) {
                    viewModelScope.launch { _effect.send(CreateContractWizardEffect.ShowToast("Informe o valor total.")) }
                    return
                }
                _state.update { it.copy(currentStep = 1) }
            }
            1 -> {
                if (s.selectedCounterParty == null) {
                    // The wording depends on whether the creator is the creditor.
                    val msg = if (s.creatorIsCreditor) "Identifique e selecione o comprador." else "Identifique e selecione o vendedor."
                    viewModelScope.launch { _effect.send(CreateContractWizardEffect.ShowToast(msg)) }
                    return
                }
                _state.update { it.copy(currentStep = 2) }
            }
            2 -> {
                if (!s.isDownPaymentValid) {
                    // The !! throws if downPaymentError is null while isDownPaymentValid is false.
                    viewModelScope.launch { _effect.send(CreateContractWizardEffect.ShowToast(s.downPaymentError!!)) }
                    return
                }
                _state.update { it.copy(currentStep = 3) }
            }
            // The last step submits instead of advancing; step values other than 0 to 3 make
            // NextStep do nothing.
            3 -> submitContract()
        }
    }

    private fun handlePreviousStep() {
        // Going back stops at step 0; nothing here bounds StepChanged, which can set any step
        // directly.
        if (_state.value.currentStep > 0)
            _state.update { it.copy(currentStep = it.currentStep - 1) }
    }

    // ─── PLATE LOOKUP ───────────────────────────────────────────────────────────

    private fun performLookupPlate() {
        // Hyphens and surrounding spaces are removed before the length check, so "ABC-1234"
        // becomes the 7-character "ABC1234".
        val rawPlate = _state.value.vehiclePlate.replace("-", "").trim()
        if (rawPlate.length != 7) {
            viewModelScope.launch {
                _effect.send(CreateContractWizardEffect.ShowToast("Insira uma placa válida com 7 caracteres."))
            }
            return
        }
        viewModelScope.launch {
            // The loading flag is set inside the coroutine, and nothing prevents a second lookup
            // from running at the same time.
            _state.update { it.copy(isLookingUpPlate = true, plateLookupMessage = null) }
            val result = lookupVehicleUseCase(rawPlate)
            when (result) {
                is NetworkResult.Success -> {
                    val data = result.data
                    // found is compared with true, so a null flag is handled like not found.
                    if (data.found == true) {
                        _state.update {
                            // Each returned field overwrites the form only when non-null, keeping
                            // what the user typed otherwise; plate and renavam are never touched.
                            it.copy(
                                isLookingUpPlate = false,
                                vehicleBrand = data.brand ?: it.vehicleBrand,
                                vehicleModel = data.model ?: it.vehicleModel,
                                vehicleYear = data.modelYear ?: it.vehicleYear,
                                vehicleColor = data.color ?: it.vehicleColor,
                                vehicleChassi = data.chassi ?: it.vehicleChassi
                            )
                        }
                        _effect.send(CreateContractWizardEffect.ShowToast("Dados do veículo localizados com sucesso!"))
                    } else {
                        _state.update { it.copy(isLookingUpPlate = false) }
                        _effect.send(CreateContractWizardEffect.ShowToast("Placa não encontrada na base. Preencha manualmente."))
                    }
                }
                is NetworkResult.Error -> {
                    // Errors reset the loading flag and leave every typed field intact.
                    _state.update { it.copy(isLookingUpPlate = false) }
                    _effect.send(CreateContractWizardEffect.ShowToast("Placa não encontrada. Preencha manualmente."))
                }
            }
        }
    }

    // ─── USER SEARCH ────────────────────────────────────────────────────────────

    private fun performUserSearch(query: String) {
        // The query is stored before the length check so the text field always shows what was
        // typed.
        _state.update { it.copy(userSearchQuery = query) }
        // Cancelling the previous job means only the latest query can write userSearchResults; a
        // cancel during the delay sends no request at all.
        searchJob?.cancel()
        // Fewer than two non-blank-edge characters clears the results and sends no request.
        if (query.trim().length < 2) {
            _state.update { it.copy(userSearchResults = emptyList(), isSearchingUsers = false) }; return
        }
        searchJob = viewModelScope.launch {
            // Debounce typing before querying
            delay(300L)
            _state.update { it.copy(isSearchingUsers = true) }
            // The trimmed query is sent, and both outcomes clear isSearchingUsers; an error
            // empties the list instead of keeping stale results.
            when (val result = searchUsersUseCase(query.trim())) {
                is NetworkResult.Success -> _state.update { it.copy(isSearchingUsers = false, userSearchResults = result.data) }
                is NetworkResult.Error -> _state.update { it.copy(isSearchingUsers = false, userSearchResults = emptyList()) }
            }
        }
    }

    // ─── SUBMIT ─────────────────────────────────────────────────────────────────

    private fun submitContract() {
        // Reached both from step 3 and from the SubmitContract event, which can skip navigation,
        // so the down payment is checked again here.
        val s = _state.value
        if (!s.isDownPaymentValid) {
            viewModelScope.launch { _effect.send(CreateContractWizardEffect.ShowToast(s.downPaymentError!!)) }
            return
        }
        // Without a counterparty the method returns without any message.
        val counterParty = s.selectedCounterParty ?: return

        // For "MENSAL" this gives "Periodicidade: Mensal."; for "PERSONALIZADO" with two dates it
        // appends " Vencimentos: Parc 1: d1; Parc 2: d2.".
        val scheduleNote = buildString {
            append("Periodicidade: ")
            append(s.paymentFrequency.lowercase().replaceFirstChar { it.uppercase() })
            append(".")
            if (s.paymentFrequency == "PERSONALIZADO" && s.customDueDates.isNotEmpty()) {
                append(" Vencimentos: ")
                append(s.customDueDates.mapIndexed { idx, d -> "Parc ${idx + 1}: $d" }.joinToString("; "))
                append(".")
            }
        }
        val userInputDescription = s.assetDescription.takeIf { it.isNotBlank() }
        // scheduleNote is never null, so the description is the user's text, a newline and the
        // note, or just the note when the text is blank.
        val finalDescription = listOfNotNull(userInputDescription, scheduleNote).joinToString("\n")

        // Blank strings become null so empty fields are omitted; fields of every asset type are
        // sent whatever assetType is, so values typed under another type go along too.
        val assetDetails = AssetDetails(
            assetTitle = s.productName,
            description = finalDescription,
            vehiclePlate = s.vehiclePlate.takeIf { it.isNotBlank() },
            vehicleBrand = s.vehicleBrand.takeIf { it.isNotBlank() },
            vehicleModel = s.vehicleModel.takeIf { it.isNotBlank() },
            vehicleYear = s.vehicleYear.takeIf { it.isNotBlank() },
            vehicleColor = s.vehicleColor.takeIf { it.isNotBlank() },
            vehicleChassi = s.vehicleChassi.takeIf { it.isNotBlank() },
            vehicleRenavam = s.vehicleRenavam.takeIf { it.isNotBlank() },
            electronicsImei = s.electronicsImei.takeIf { it.isNotBlank() },
            electronicsImei2 = s.electronicsImei2.takeIf { it.isNotBlank() },
            electronicsSerial = s.electronicsSerial.takeIf { it.isNotBlank() },
            electronicsBrandModel = s.electronicsBrandModel.takeIf { it.isNotBlank() },
            electronicsColor = s.electronicsColor.takeIf { it.isNotBlank() },
            electronicsStorage = s.electronicsStorage.takeIf { it.isNotBlank() },
            loanPurpose = s.loanPurpose.takeIf { it.isNotBlank() },
            loanTransferMethod = s.loanTransferMethod.takeIf { it.isNotBlank() },
            propertyMatricula = s.propertyMatricula.takeIf { it.isNotBlank() },
            propertyRegistryCri = s.propertyRegistryCri.takeIf { it.isNotBlank() },
            propertyIptu = s.propertyIptu.takeIf { it.isNotBlank() },
            propertyAddress = s.propertyAddress.takeIf { it.isNotBlank() },
            propertyArea = s.propertyArea.takeIf { it.isNotBlank() }
        )

        // Any asset type not listed, including an empty one, is sent as GENERIC_SALE.
        val contractType = when (s.assetType) {
            "VEHICLE" -> "SALE_VEHICLE"
            "ELECTRONICS" -> "SALE_ELECTRONICS"
            "REAL_ESTATE" -> "SALE_REAL_ESTATE"
            "MONEY_LOAN" -> "LOAN_MUTUO"
            else -> "GENERIC_SALE"
        }

        // The state snapshot s was captured before launching, so edits made while the request runs
        // are not included.
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, errorMessage = null) }
            // With a custom schedule, the first custom date is sent as the first due date, falling
            // back to firstDueDate when the list is empty.
            val dueDate = if (s.paymentFrequency == "PERSONALIZADO") {
                s.customDueDates.firstOrNull() ?: s.firstDueDate
            } else {
                s.firstDueDate
            }

            // Every frequency not listed, including the monthly label, maps to MONTHLY.
            val freqEnum = when (s.paymentFrequency) {
                "SEMANAL" -> "WEEKLY"
                "PERSONALIZADO" -> "CUSTOM"
                "ANUAL" -> "YEARLY"
                else -> "MONTHLY"
            }

            // Custom dates are sent only for the custom frequency, even though syncDueDates keeps
            // the list filled for the others.
            val customDueDates = if (s.paymentFrequency == "PERSONALIZADO") s.customDueDates else emptyList()

            // dailyLateInterestPercentage is a fixed value here and does not come from the state.
            val result = createContractUseCase(
                counterPartyId = counterParty.id,
                creatorIsCreditor = s.creatorIsCreditor,
                assetType = s.assetType,
                contractType = contractType,
                hasDomainReservation = s.hasDomainReservation,
                totalAmount = s.totalAmount,
                downPayment = s.downPayment,
                totalInstallments = s.totalInstallments,
                lateFinePercentage = s.lateFinePercentage,
                dailyLateInterestPercentage = 0.0333,
                firstDueDate = dueDate,
                paymentFrequency = freqEnum,
                customDueDates = customDueDates,
                assetDetails = assetDetails
            )
            when (result) {
                is NetworkResult.Success -> {
                    _state.update { it.copy(isLoading = false) }
                    // isLoading is cleared before the effect is sent, so the form is idle when the
                    // screen reacts to the created contract.
                    _effect.send(CreateContractWizardEffect.ContractCreated(result.data))
                }
                is NetworkResult.Error -> {
                    // The error is both kept in state for display and sent as a toast.
                    val msg = result.error.toUserMessage()
                    _state.update { it.copy(isLoading = false, errorMessage = msg) }
                    _effect.send(CreateContractWizardEffect.ShowToast(msg))
                }
            }
        }
    }

    /**
     * Pure function that returns a copy of the state with customDueDates rebuilt from
     * firstDueDate, paymentFrequency and totalInstallments.
     */
    private fun syncDueDates(state: CreateContractWizardUiState): CreateContractWizardUiState {
        // Any parse failure makes the method return the state unchanged rather than clearing the
        // list.
        val first = try {
            LocalDate.parse(state.firstDueDate)
        } catch (e: Throwable) {
            null
        } ?: return state

        // The custom and monthly frequencies both step by month.
        val unit = when (state.paymentFrequency) {
            "SEMANAL" -> DateTimeUnit.WEEK
            "ANUAL" -> DateTimeUnit.YEAR
            else -> DateTimeUnit.MONTH
        }

        // Clamped again because callers other than InstallmentsChanged pass the stored count
        // unchanged.
        val safeInstallments = state.totalInstallments.coerceIn(1, 72)
        // Each date is computed from the first one, not from the previous one, so month-end
        // clamping does not build up: starting on the 31st, the third month is again the 31st when
        // it exists.
        val dates = List(safeInstallments) { offset ->
            first.plus(offset, unit).toString()
        }
        // The whole list is replaced, discarding any dates the user edited by hand.
        return state.copy(customDueDates = dates)
    }
}
