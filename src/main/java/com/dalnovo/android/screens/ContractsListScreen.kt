/*
 * Shows the user's negotiations as one filterable list: pending purchase requests come first, then
 * contracts. Contracts arrive through the view model's state flow. Pending requests are fetched
 * from the offers repository into a local state holder on first composition. One selected filter
 * index drives the dropdown text, both list filters and the menu highlight, so it must stay
 * aligned with the order of negotiationFilters. One-off effects from the view model become Toasts,
 * and each row is drawn by one of two card composables below.
 */
package com.dalnovo.android.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.AllInbox
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.Savings
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material.icons.outlined.FindInPage
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dalnovo.android.components.CompraCard
import com.dalnovo.android.components.ContractStatusPill
import com.dalnovo.android.components.overflowMarquee
import com.dalnovo.android.theme.AppColors
import com.dalnovo.auth.domain.model.User
import com.dalnovo.contracts.domain.model.Contract
import com.dalnovo.contracts.domain.model.ContractStatus
import com.dalnovo.contracts.presentation.list.ContractsListEffect
import com.dalnovo.contracts.presentation.list.ContractsListEvent
import com.dalnovo.contracts.presentation.list.ContractsListUiState
import com.dalnovo.contracts.presentation.list.ContractsListViewModel
import com.dalnovo.core.utils.Formatters
import com.dalnovo.core.utils.NetworkResult
import com.dalnovo.offers.domain.model.SaleOffer
import com.dalnovo.offers.domain.repository.OffersRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * The position of each entry is its filter index. The screen's when-branches test the indices 1 to
 * 5, and index 0 falls through to "keep everything", so reordering or inserting entries changes
 * which predicate each title selects.
 */
val negotiationFilters: List<NegotiationFilter> = listOf(
    NegotiationFilter("Todas as Negociações", Icons.Default.AllInbox),
    NegotiationFilter("Veículos", Icons.Default.DirectionsCar),
    NegotiationFilter("Eletrônicos & Celulares", Icons.Default.PhoneAndroid),
    NegotiationFilter("Imóveis", Icons.Default.Home),
    NegotiationFilter("Empréstimos P2P", Icons.Default.Savings),
    NegotiationFilter("Aguardando Assinatura", Icons.Default.Business),
)

/**
 * The opt-in is needed for ExposedDropdownMenuBox and its menu, which Material 3 marks as
 * experimental.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ContractsListScreen(
    onNavigateBack: (() -> Unit)? = null,
    onNavigateToContractDetail: (String) -> Unit,
    onNavigateToCreateWizard: (() -> Unit)? = null,
    viewModel: ContractsListViewModel = koinViewModel(),
    offersRepository: OffersRepository = koinInject()
) {
    // Collection pauses while the lifecycle is below STARTED, and the last value is kept, so the
    // list does not blank out when the app goes to the background.
    val uiState by viewModel.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // This is the index into negotiationFilters. It starts at 0, "Todas as Negociações", which
    // shows every item. It is remembered, so it survives recomposition but not leaving the
    // composition.
    var selectedFilter by remember { mutableIntStateOf(0) }
    var filterExpanded by remember { mutableStateOf(false) }
    // The MutableState object itself is kept, not only its value, so loadPendingRequests can write
    // into it from a coroutine. The next line only reads it through delegation.
    val pendingRequestsState = remember { mutableStateOf<List<SaleOffer>>(emptyList()) }
    val pendingRequests by pendingRequestsState
    // The scope is tied to this composition, so the pending-request fetch is cancelled when the
    // screen leaves composition.
    val scope = androidx.compose.runtime.rememberCoroutineScope()

    // The Unit key runs this once each time the screen enters composition. The contracts load goes
    // through the view model. The pending-request load is launched in the remembered scope, so
    // this effect does not wait for it to finish.
    LaunchedEffect(Unit) {
        viewModel.onEvent(ContractsListEvent.LoadContracts)
        loadPendingRequests(scope, offersRepository, pendingRequestsState)
    }

    // The filter is recomputed only when the contract list or the selected index changes. For
    // example, with index 4, contracts with assetType "LOAN" or "MONEY_LOAN" remain. Index 5 keeps
    // any contract still pending signatures, or one where either the creditor or the debtor has
    // not signed.
    val filteredContracts = remember(uiState.contracts, selectedFilter) {
        uiState.contracts.filter { contract ->
            when (selectedFilter) {
                1 -> contract.assetType == "VEHICLE"
                2 -> contract.assetType == "ELECTRONICS" || contract.assetType == "ELECTRONIC"
                3 -> contract.assetType == "REAL_ESTATE"
                4 -> contract.assetType == "MONEY_LOAN" || contract.assetType == "LOAN"
                // The three checks are joined by OR, so a contract whose status is not
                // PENDING_SIGNATURES is still kept if one signature flag is false.
                5 -> contract.status == ContractStatus.PENDING_SIGNATURES || !contract.isCreditorSigned || !contract.isDebtorSigned
                else -> true
            }
        }
    }

    // The asset-type branches match the contract filter. There is no branch for index 5, so
    // "Aguardando Assinatura" falls to else and keeps every pending request.
    val filteredPendingRequests = remember(pendingRequests, selectedFilter) {
        pendingRequests.filter { offer ->
            when (selectedFilter) {
                1 -> offer.assetType == "VEHICLE"
                2 -> offer.assetType == "ELECTRONICS" || offer.assetType == "ELECTRONIC"
                3 -> offer.assetType == "REAL_ESTATE"
                4 -> offer.assetType == "MONEY_LOAN" || offer.assetType == "LOAN"
                else -> true
            }
        }
    }

    // The collector restarts only if viewModel.effect returns a different flow instance. Each
    // ShowToast effect produces one short Toast.
    LaunchedEffect(viewModel.effect) {
        // Each effect type gets its own branch. ShowToast is the only type handled here.
        viewModel.effect.collect { effect ->
            when (effect) {
                is ContractsListEffect.ShowToast -> {
                    // The Toast uses the composition's context captured above, which is why
                    // context is read outside the effect.
                    Toast.makeText(context, effect.message, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    // The Scaffold supplies the floating button slot and the insets that are applied as padding to
    // the column below.
    Scaffold(
        floatingActionButton = {
            if (onNavigateToCreateWizard != null) {
                // The button is present only when a create-wizard callback is given. A null callback
                // removes it entirely instead of showing a disabled button.
                FloatingActionButton(
                    onClick = onNavigateToCreateWizard,
                    modifier = Modifier.size(58.dp),
                    shape = CircleShape,
                    containerColor = AppColors.primaryBlue,
                    contentColor = Color.White
                ) {
                    Icon(
                        imageVector = Icons.Filled.Add,
                        contentDescription = "Novo Contrato",
                        modifier = Modifier.size(28.dp)
                    )
                }
            }
        },
        containerColor = AppColors.background
    ) { scaffoldPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(scaffoldPadding)
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // This is a static title and subtitle. It is not affected by the filter or by the
            // loading state.
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    "Negociações",
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                    color = AppColors.textPrimary
                )
                Text(
                    "Contratos, pagamentos e transferências",
                    fontSize = 14.sp,
                    color = AppColors.textSecondary
                )
            }

            // onExpandedChange receives the toggled value when the anchor field is tapped. Passing
            // it straight through lets a second tap close the menu.
            ExposedDropdownMenuBox(
                expanded = filterExpanded,
                onExpandedChange = { filterExpanded = it }
            ) {
                // The field is read-only and its onValueChange ignores input, so it only displays
                // the current filter's title and icon. menuAnchor marks it as the element the menu
                // is positioned against.
                OutlinedTextField(
                    value = negotiationFilters[selectedFilter].title,
                    onValueChange = {},
                    readOnly = true,
                    leadingIcon = {
                        Icon(
                            imageVector = negotiationFilters[selectedFilter].icon,
                            contentDescription = null,
                            tint = Color(0xFF16A34A),
                            modifier = Modifier.size(18.dp)
                        )
                    },
                    trailingIcon = {
                        Icon(
                            Icons.Default.KeyboardArrowDown,
                            contentDescription = null,
                            tint = AppColors.textSecondary
                        )
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .menuAnchor(),
                    shape = RoundedCornerShape(16.dp),
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedBorderColor = Color(0xFF9FD8B9),
                        unfocusedBorderColor = Color(0xFFBFE0CB),
                        focusedContainerColor = Color(0xFFE0F0E6),
                        unfocusedContainerColor = Color(0xFFE0F0E6),
                        focusedTextColor = AppColors.textPrimary,
                        unfocusedTextColor = AppColors.textPrimary,
                        cursorColor = Color(0xFF16A34A)
                    ),
                    textStyle = LocalTextStyle.current.copy(
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium
                    )
                )
                // The menu's expanded flag is the same state as the box's, so picking an item or
                // dismissing the menu both close it by setting that flag to false.
                ExposedDropdownMenu(
                    expanded = filterExpanded,
                    onDismissRequest = { filterExpanded = false }
                ) {
                    // forEachIndexed supplies the index that becomes selectedFilter. The entry
                    // equal to the current index gets the green icon tint.
                    negotiationFilters.forEachIndexed { index, filter ->
                        DropdownMenuItem(
                            text = { Text(filter.title, fontSize = 14.sp) },
                            leadingIcon = {
                                Icon(
                                    imageVector = filter.icon,
                                    contentDescription = null,
                                    tint = if (index == selectedFilter) Color(0xFF16A34A) else AppColors.textSecondary,
                                    modifier = Modifier.size(18.dp)
                                )
                            },
                            onClick = {
                                selectedFilter = index
                                filterExpanded = false
                            }
                        )
                    }
                }
            }

            // The spinner shows only while loading with no contracts yet. A reload that already
            // has contracts keeps the list on screen. Pending requests play no part in this check.
            if (uiState.isLoading && uiState.contracts.isEmpty()) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = AppColors.primaryBlue)
                }
            } else if (filteredContracts.isEmpty() && filteredPendingRequests.isEmpty()) {
                // The empty state appears only when both filtered lists are empty. A filter that
                // matches one pending request and no contracts still shows the list.
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Top
                    ) {
                        Icon(
                            Icons.Outlined.FindInPage,
                            contentDescription = null,
                            modifier = Modifier.size(62.dp),
                            tint = AppColors.textTertiary
                        )
                        Spacer(Modifier.height(18.dp))
                        Text(
                            "Nenhuma Negociação Encontrada",
                            fontSize = 21.sp,
                            fontWeight = FontWeight.Bold,
                            color = AppColors.textPrimary,
                            textAlign = TextAlign.Center,
                            lineHeight = 26.sp,
                            modifier = Modifier.width(280.dp)
                        )
                        Spacer(Modifier.height(6.dp))
                        Text(
                            "Nenhum contrato encontrado para o filtro selecionado.",
                            fontSize = 15.sp,
                            color = AppColors.textSecondary,
                            textAlign = TextAlign.Center,
                            lineHeight = 20.sp,
                            modifier = Modifier.width(300.dp)
                        )
                    }
                }
            } else {
                // Pending requests are emitted before contracts, so they always sit at the top.
                // The filters above decide which items appear in each group.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Keys must be unique across the whole LazyColumn. The "offer-" prefix keeps
                    // an offer id from colliding with a contract id that has the same text.
                    items(filteredPendingRequests, key = { "offer-${it.id}" }) { offer ->
                        val isFirstRequest = offer.id == filteredPendingRequests.firstOrNull()?.id
                        PendingNegotiationRequestItem(
                            offer = offer,
                            highlight = isFirstRequest
                        )
                    }

                    items(filteredContracts, key = { it.id }) { contract ->
                        val highlight = contract.id == uiState.contracts.firstOrNull()?.id
                        // currentUser comes from the UI state and is used only for the card's
                        // creditor/debtor role decision.
                        ContractListItem(
                            contract = contract,
                            currentUser = uiState.currentUser,
                            highlight = highlight,
                            onClick = { onNavigateToContractDetail(contract.id) }
                        )
                    }

                    // The blank space at the end lets the last card scroll above the floating
                    // button area. The button is 58dp in size.
                    item {
                        Spacer(Modifier.height(84.dp))
                    }
                }
            }
        }
    }
}

// State accessors used by the screen and the helper that loads pending negotiation
// requests in a coroutine and stores the result.

private fun readUiState(state: State<ContractsListUiState>): ContractsListUiState = state.value

private var MutableIntState.selectedFilterValue: Int
    get() = intValue
    set(value) { intValue = value }

private var MutableState<Boolean>.filterExpandedValue: Boolean
    get() = value
    set(value) { this.value = value }

/**
 * Writing through this property sets the state's value, which recomposes every reader of
 * pendingRequests.
 */
private var MutableState<List<SaleOffer>>.pendingRequestsValue: List<SaleOffer>
    get() = value
    set(value) { this.value = value }

/**
 * The fetch runs in the given scope, so callers get control back immediately. The state holds an
 * empty list until a success arrives.
 */
private fun loadPendingRequests(
    scope: kotlinx.coroutines.CoroutineScope,
    offersRepository: OffersRepository,
    pendingRequests: MutableState<List<SaleOffer>>
) {
    scope.launch {
        // On success, the list is replaced wholesale with result.data. On error, the previous list
        // stays as it is and no message is shown.
        when (val result = offersRepository.myPendingNegotiationRequests()) {
            is NetworkResult.Success -> pendingRequests.pendingRequestsValue = result.data
            is NetworkResult.Error -> Unit
        }
    }
}

// Draws one contract as a card with its icon, title, counterparty and amounts.
@Composable
fun ContractListItem(
    contract: Contract, 
    currentUser: User?,
    highlight: Boolean,
    onClick: () -> Unit
) {
    // The asset type picks both the icon and the tile colour. Unknown or unlisted types get the
    // generic document icon in primary blue. The spellings accepted here match the ones the
    // screen's filters test.
    val (assetIcon, assetColor) = when (contract.assetType) {
        "VEHICLE" -> Icons.Default.DirectionsCar to AppColors.primaryBlue
        "ELECTRONIC", "ELECTRONICS" -> Icons.Default.PhoneAndroid to Color(0xFF8B5CF6)
        "LOAN", "MONEY_LOAN" -> Icons.Default.Savings to AppColors.accentAmber
        "REAL_ESTATE" -> Icons.Default.Home to AppColors.accentEmerald
        else -> Icons.Default.Description to AppColors.primaryBlue
    }

    // The viewer is the creditor by the contract's own flag (list summaries carry only the role) or
    // by a match on the user id or the document number, so the card then names the debtor as
    // counterparty, and otherwise the creditor.
    val isCreditor = contract.currentUserIsCreditor || contract.creditorId == currentUser?.id || contract.creditorDocument == currentUser?.documentNumber
    // As an example, if the viewer's id equals creditorId, the label reads "Comprador (Devedor):"
    // and the name shown is the debtor's.
    val counterpartLabel = if (isCreditor) "Comprador (Devedor):" else "Vendedor (Credor):"
    val counterpartValue = if (isCreditor) contract.debtorName else contract.creditorName

    // The click modifier is passed into CompraCard, so the whole card is tappable and reports the
    // contract id through the callback. Highlighted cards get a primary-blue border instead of the
    // light one.
    CompraCard(Modifier.clickable(onClick = onClick), borderColor = if (highlight) AppColors.primaryBlue else AppColors.borderLight) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(verticalAlignment = Alignment.Top) {
                Box(
                    modifier = Modifier
                        .size(28.dp)
                        .background(assetColor, RoundedCornerShape(7.dp)),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(assetIcon, contentDescription = null, tint = Color.White, modifier = Modifier.size(17.dp))
                }
                Spacer(Modifier.width(12.dp))
                Column(modifier = Modifier.weight(1f)) {
                    // The title falls back to "Produto" when assetDetails is null, when the title
                    // is null, or when the title is blank, so the line is never empty.
                    Text(
                        contract.assetDetails?.assetTitle?.takeIf { it.isNotBlank() } ?: "Produto",
                        color = AppColors.textPrimary,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        modifier = Modifier.fillMaxWidth().overflowMarquee()
                    )
                    // The contract number is shown under the title with a leading "#".
                    Text("#${contract.contractNumber}", color = AppColors.textSecondary, fontSize = 11.sp)
                }
                // The status pill sits at the right end of the header row. The weighted column to
                // its left absorbs the remaining width.
                ContractStatusPill(status = contract.status)
            }

            HorizontalDivider(color = AppColors.borderLight)

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // The weight lets the counterparty name use the width the amount column leaves
                // free, so a long name cannot push the amount off the card.
                Column(modifier = Modifier.weight(1f)) {
                    Text(counterpartLabel, color = AppColors.textSecondary, fontSize = 11.sp)
                    Text(counterpartValue, color = AppColors.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                }

                Column(horizontalAlignment = Alignment.End) {
                    // The installment count is printed as-is, for example 12 gives "12x parcelas".
                    Text("${contract.totalInstallments}x parcelas", color = AppColors.textSecondary, fontSize = 11.sp)
                    // Formatters.formatCurrency renders totalAmount. Currency symbol and
                    // separators come from that helper, not from this card.
                    Text(Formatters.formatCurrency(contract.totalAmount), color = AppColors.primaryBlue, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

/**
 * Renders a pending purchase request as a card. It has no click handler, so these rows cannot be
 * opened. The icon and the "sent" and "awaiting reply" texts are fixed and do not depend on the
 * offer's state.
 */
@Composable
private fun PendingNegotiationRequestItem(offer: SaleOffer, highlight: Boolean) {
    // The highlight only swaps the border colour, the same way as in ContractListItem.
    CompraCard(borderColor = if (highlight) AppColors.primaryBlue else AppColors.borderLight) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(
                verticalAlignment = Alignment.Top
            ) {
                Box(
                    modifier = Modifier
                        .size(28.dp)
                        .background(AppColors.primaryBlue, RoundedCornerShape(7.dp)),
                    contentAlignment = Alignment.Center
                ) {
                    // Every pending request uses the shopping-bag icon, whatever its asset type.
                    Icon(
                        Icons.Default.ShoppingBag,
                        contentDescription = null,
                        modifier = Modifier.size(17.dp),
                        tint = Color.White
                    )
                }
                Spacer(modifier = Modifier.width(12.dp))
                Column(modifier = Modifier.weight(1f)) {
                    // The offer title has no maxLines limit and no fallback, unlike the contract
                    // title, so a long title wraps onto more lines.
                    Text(text = offer.title, fontWeight = FontWeight.Bold, color = AppColors.textPrimary)
                    Text(
                        text = "Oferta #${offer.code}",
                        fontSize = 11.sp,
                        color = AppColors.textSecondary
                    )
                }
                // The background is applied before the padding, so the tinted rounded shape also
                // covers the 8dp and 5dp padding around the text. Reversing the order would shrink
                // the tint to the text bounds.
                Text(
                    text = "Solicitação enviada",
                    color = AppColors.primaryBlue,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .background(AppColors.primaryBlue.copy(alpha = 0.12f), RoundedCornerShape(20.dp))
                        .padding(horizontal = 8.dp, vertical = 5.dp)
                )
            }
            HorizontalDivider(color = AppColors.borderLight)
            // This row mirrors the contract card's lower row. Because the requester is the buyer,
            // the seller is always the party shown.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Column {
                    Text(text = "Vendedor:", fontSize = 11.sp, color = AppColors.textSecondary)
                    Text(text = offer.sellerName, fontWeight = FontWeight.SemiBold, color = AppColors.textPrimary)
                }
                Column(horizontalAlignment = Alignment.End) {
                    Text(text = "Aguardando resposta", fontSize = 11.sp, color = AppColors.textSecondary)
                    // The amount uses the same currency formatter as contract cards, so both kinds
                    // of row show totals the same way.
                    Text(
                        text = Formatters.formatCurrency(offer.totalAmount),
                        fontWeight = FontWeight.Bold,
                        color = AppColors.primaryBlue
                    )
                }
            }
        }
    }
}
