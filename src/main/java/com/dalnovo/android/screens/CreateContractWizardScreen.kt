package com.dalnovo.android.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dalnovo.android.components.CompraCard
import com.dalnovo.android.components.CompraPrimaryButton
import com.dalnovo.android.components.CompraSectionHeader
import com.dalnovo.android.components.CompraSuccessButton
import com.dalnovo.android.components.CompraTextField
import com.dalnovo.android.theme.AppColors
import com.dalnovo.contracts.presentation.wizard.CreateContractWizardEffect
import com.dalnovo.contracts.presentation.wizard.CreateContractWizardEvent
import com.dalnovo.contracts.presentation.wizard.CreateContractWizardUiState
import com.dalnovo.contracts.presentation.wizard.CreateContractWizardViewModel
import com.dalnovo.core.utils.Formatters
import org.koin.compose.viewmodel.koinViewModel

private val wizardSteps = listOf("BEM", "PARTES", "PAGAMENTO", "REVISÃO")
private val assetTypes = listOf("VEHICLE" to "Veículo", "ELECTRONICS" to "Eletrônico", "REAL_ESTATE" to "Imóvel", "MONEY_LOAN" to "Mútuo")
private val paymentFrequencies = listOf("SEMANAL" to "Semanal", "MENSAL" to "Mensal", "ANUAL" to "Anual", "PERSONALIZADO" to "Datas livres")

/**
 * Four steps over CreateContractWizardViewModel: the asset, the parties, the payment plan and a
 * review. "Continuar" sends NextStep, which checks the step and, on the last one, submits; the
 * created contract then replaces the wizard with its detail.
 */
@Composable
fun CreateContractWizardScreen(
    onNavigateBack: () -> Unit,
    onNavigateToContractDetail: (String) -> Unit,
    viewModel: CreateContractWizardViewModel = koinViewModel()
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val context = LocalContext.current

    LaunchedEffect(viewModel.effect) {
        viewModel.effect.collect { effect ->
            when (effect) {
                is CreateContractWizardEffect.ContractCreated -> onNavigateToContractDetail(effect.contract.id)
                is CreateContractWizardEffect.ShowToast -> Toast.makeText(context, effect.message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    Column(modifier = Modifier.fillMaxSize().background(AppColors.background).systemBarsPadding().imePadding()) {
        Row(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Back steps through the wizard and leaves it only from the first step.
            IconButton(onClick = { if (state.currentStep > 0) viewModel.onEvent(CreateContractWizardEvent.PreviousStep) else onNavigateBack() }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar")
            }
            Text("Novo Contrato", color = AppColors.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(wizardSteps[state.currentStep], color = AppColors.primaryBlue, fontSize = 11.sp, fontWeight = FontWeight.ExtraBold)
                Text("Etapa ${state.currentStep + 1} de ${wizardSteps.size}", color = AppColors.textSecondary, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            }
            LinearProgressIndicator(
                progress = { (state.currentStep + 1) / wizardSteps.size.toFloat() },
                modifier = Modifier.fillMaxWidth().height(5.dp).clip(CircleShape),
                color = AppColors.primaryBlue,
                trackColor = AppColors.borderLight
            )
            when (state.currentStep) {
                0 -> AssetStep(state, viewModel::onEvent)
                1 -> PartiesStep(state, viewModel)
                2 -> PaymentStep(state, viewModel)
                else -> ReviewStep(state)
            }
            if (state.currentStep == wizardSteps.lastIndex) {
                CompraSuccessButton("Criar Contrato", onClick = { viewModel.onEvent(CreateContractWizardEvent.SubmitContract) }, isLoading = state.isLoading)
            } else {
                CompraPrimaryButton("Continuar", onClick = { viewModel.onEvent(CreateContractWizardEvent.NextStep) })
            }
        }
    }
}

/** A row of equal options; the selected one is filled in primary blue. */
@Composable
private fun OptionRow(options: List<Pair<String, String>>, selected: String, onSelect: (String) -> Unit) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        options.forEach { (value, label) ->
            val isSelected = value == selected
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(10.dp))
                    .background(if (isSelected) AppColors.primaryBlue else AppColors.background)
                    .border(1.dp, if (isSelected) AppColors.primaryBlue else AppColors.borderMedium, RoundedCornerShape(10.dp))
                    .clickable { onSelect(value) },
                contentAlignment = Alignment.Center
            ) {
                Step3InstallmentLabel(isSelected, label)
            }
        }
    }
}

@Composable
private fun AssetStep(state: CreateContractWizardUiState, onEvent: (CreateContractWizardEvent) -> Unit) {
    val decimal = KeyboardOptions(keyboardType = KeyboardType.Decimal)
    CompraCard {
        CompraSectionHeader("Bem negociado", Icons.Default.Inventory2)
        OptionRow(assetTypes, state.assetType) { onEvent(CreateContractWizardEvent.AssetTypeChanged(it)) }
        CompraTextField(state.totalAmountInput, { onEvent(CreateContractWizardEvent.TotalAmountChanged(it)) }, "Valor total (R$)", keyboardOptions = decimal)
        CompraTextField(state.assetTitle, { onEvent(CreateContractWizardEvent.AssetTitleChanged(it)) }, "Título", placeholder = state.productName)
        CompraTextField(state.assetDescription, { onEvent(CreateContractWizardEvent.AssetDescChanged(it)) }, "Descrição", singleLine = false)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Reserva de domínio até a quitação", modifier = Modifier.weight(1f), color = AppColors.textPrimary, fontSize = 14.sp)
            Switch(checked = state.hasDomainReservation, onCheckedChange = { onEvent(CreateContractWizardEvent.HasDomainReservationChanged(it)) })
        }
    }
    CompraCard {
        if (state.assetType == "VEHICLE") {
            CompraTextField(
                state.vehiclePlate, { onEvent(CreateContractWizardEvent.VehiclePlateChanged(it)) }, "Placa",
                trailingIcon = {
                    if (state.isLookingUpPlate) CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                    else IconButton(onClick = { onEvent(CreateContractWizardEvent.LookupPlate) }) {
                        Icon(Icons.Default.Search, contentDescription = "Buscar placa", tint = AppColors.primaryBlue)
                    }
                }
            )
        }
        val fields: List<Triple<String, String, (String) -> CreateContractWizardEvent>> = when (state.assetType) {
            "VEHICLE" -> listOf(
                Triple("Marca", state.vehicleBrand, CreateContractWizardEvent::VehicleBrandChanged),
                Triple("Modelo", state.vehicleModel, CreateContractWizardEvent::VehicleModelChanged),
                Triple("Ano", state.vehicleYear, CreateContractWizardEvent::VehicleYearChanged),
                Triple("Cor", state.vehicleColor, CreateContractWizardEvent::VehicleColorChanged),
                Triple("Chassi", state.vehicleChassi, CreateContractWizardEvent::VehicleChassiChanged),
                Triple("RENAVAM", state.vehicleRenavam, CreateContractWizardEvent::VehicleRenavamChanged)
            )
            "ELECTRONICS" -> listOf(
                Triple("Marca e modelo", state.electronicsBrandModel, CreateContractWizardEvent::ElectronicsBrandModelChanged),
                Triple("IMEI", state.electronicsImei, CreateContractWizardEvent::ElectronicsImeiChanged),
                Triple("IMEI 2", state.electronicsImei2, CreateContractWizardEvent::ElectronicsImei2Changed),
                Triple("Número de série", state.electronicsSerial, CreateContractWizardEvent::ElectronicsSerialChanged),
                Triple("Cor", state.electronicsColor, CreateContractWizardEvent::ElectronicsColorChanged),
                Triple("Armazenamento", state.electronicsStorage, CreateContractWizardEvent::ElectronicsStorageChanged)
            )
            "REAL_ESTATE" -> listOf(
                Triple("Matrícula", state.propertyMatricula, CreateContractWizardEvent::PropertyMatriculaChanged),
                Triple("Cartório (CRI)", state.propertyRegistryCri, CreateContractWizardEvent::PropertyRegistryCriChanged),
                Triple("Inscrição IPTU", state.propertyIptu, CreateContractWizardEvent::PropertyIptuChanged),
                Triple("Endereço", state.propertyAddress, CreateContractWizardEvent::PropertyAddressChanged),
                Triple("Área (m²)", state.propertyArea, CreateContractWizardEvent::PropertyAreaChanged)
            )
            else -> listOf(
                Triple("Finalidade", state.loanPurpose, CreateContractWizardEvent::LoanPurposeChanged),
                Triple("Forma de repasse", state.loanTransferMethod, CreateContractWizardEvent::LoanTransferMethodChanged)
            )
        }
        fields.forEach { (label, value, event) -> CompraTextField(value, { onEvent(event(it)) }, label) }
    }
}

@Composable
private fun PartiesStep(state: CreateContractWizardUiState, viewModel: CreateContractWizardViewModel) {
    val other = if (state.creatorIsCreditor) "comprador" else "vendedor"
    CompraCard {
        CompraSectionHeader("Partes", Icons.Default.People)
        OptionRow(listOf("true" to "Sou o vendedor", "false" to "Sou o comprador"), state.creatorIsCreditor.toString()) {
            viewModel.onEvent(CreateContractWizardEvent.RoleSelected(it.toBoolean()))
        }
        val counterParty = state.selectedCounterParty
        if (counterParty != null) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(other.replaceFirstChar { it.uppercase() }, color = AppColors.textSecondary, fontSize = 11.sp)
                    Text(counterParty.fullName, color = AppColors.textPrimary, fontWeight = FontWeight.SemiBold)
                }
                TextButton(onClick = { viewModel.onEvent(CreateContractWizardEvent.ClearCounterParty) }) { Text("Trocar") }
            }
        } else {
            CompraTextField(
                state.userSearchQuery, { viewModel.onEvent(CreateContractWizardEvent.UserSearchChanged(it)) }, "Buscar $other",
                placeholder = "Nome, e-mail, CPF ou telefone", leadingIcon = Icons.Default.Search
            )
            if (state.isSearchingUsers) CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
            Step2PartiesUserRow(state, viewModel)
        }
    }
}

@Composable
private fun PaymentStep(state: CreateContractWizardUiState, viewModel: CreateContractWizardViewModel) {
    val decimal = KeyboardOptions(keyboardType = KeyboardType.Decimal)
    CompraCard {
        CompraSectionHeader("Pagamento", Icons.Default.Payments)
        OptionRow(paymentFrequencies, state.paymentFrequency) { viewModel.onEvent(CreateContractWizardEvent.PaymentFrequencyChanged(it)) }
        CompraTextField(
            state.downPaymentInput, { viewModel.onEvent(CreateContractWizardEvent.DownPaymentChanged(it)) }, "Entrada (R$)",
            keyboardOptions = decimal, isError = !state.isDownPaymentValid, errorMessage = state.downPaymentError
        )
        CompraTextField(
            state.installmentsInput, { viewModel.onEvent(CreateContractWizardEvent.InstallmentsChanged(it)) }, "Parcelas (1 a 72)",
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
        )
        CompraTextField(state.lateFineInput, { viewModel.onEvent(CreateContractWizardEvent.LateFineChanged(it)) }, "Multa por atraso (%)", keyboardOptions = decimal)
        DueDateField("Primeiro vencimento", state.firstDueDate) { viewModel.onEvent(CreateContractWizardEvent.FirstDueDateChanged(it)) }
        Text(
            "${state.totalInstallments}x de ${Formatters.formatCurrency(state.installmentValue)}${state.paymentFrequencySuffix}",
            color = AppColors.primaryBlue,
            fontWeight = FontWeight.Bold
        )
    }
    if (state.paymentFrequency == "PERSONALIZADO") {
        CompraCard { Step3InstallmentsCustomDates(state, viewModel) }
    }
}

@Composable
private fun ReviewStep(state: CreateContractWizardUiState) {
    val rows = listOf(
        "Bem" to state.productName,
        "Tipo" to assetTypes.first { it.first == state.assetType }.second,
        (if (state.creatorIsCreditor) "Comprador" else "Vendedor") to state.selectedCounterParty?.fullName.orEmpty(),
        "Valor total" to Formatters.formatCurrency(state.totalAmount),
        "Entrada" to Formatters.formatCurrency(state.downPayment),
        "Parcelas" to "${state.totalInstallments}x de ${Formatters.formatCurrency(state.installmentValue)}${state.paymentFrequencySuffix}",
        "Primeiro vencimento" to (if (state.paymentFrequency == "PERSONALIZADO") state.customDueDates.firstOrNull() ?: state.firstDueDate else state.firstDueDate),
        "Multa por atraso" to "${state.lateFineInput}%",
        "Reserva de domínio" to if (state.hasDomainReservation) "Sim" else "Não"
    )
    CompraCard {
        rows.forEach { (label, value) ->
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(label, color = AppColors.textSecondary, fontSize = 13.sp)
                Text(value, color = AppColors.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

/** A due date typed as the view model reads it (AAAA-MM-DD). */
@Composable
internal fun DueDateField(label: String, value: String, onValueChange: (String) -> Unit) {
    CompraTextField(value, onValueChange, label, placeholder = "AAAA-MM-DD", leadingIcon = Icons.Default.CalendarMonth)
}
