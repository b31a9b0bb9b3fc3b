/*
 * Lets a user find a public sale offer by typing a code or name, pasting a share link or
 * photographing a QR code, then view it and ask to negotiate. FindOfferScreen keeps all screen
 * state in remembered variables. Its local search() picks OffersRepository.byCode or searchPublic
 * and writes the outcome into offers, selectedOffer and errorMessage. The Scaffold body shows
 * PublicOfferDetail whenever selectedOffer is set, and the search list otherwise. The QR path asks
 * for camera permission if needed, takes a preview photo, decodes it with OfferQrCodeScanner and
 * feeds the decoded text back into search().
 */
package com.dalnovo.android.screens

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Savings
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.dalnovo.android.components.AppButton
import com.dalnovo.android.components.CompraCard
import com.dalnovo.android.components.RemoteImage
import com.dalnovo.android.theme.AppColors
import com.dalnovo.android.utils.OfferQrCodeScanner
import com.dalnovo.auth.domain.repository.AuthRepository
import com.dalnovo.core.utils.Formatters
import com.dalnovo.core.utils.NetworkResult
import com.dalnovo.offers.domain.model.SaleOffer
import com.dalnovo.offers.domain.repository.OffersRepository
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/**
 * initialCode seeds the query field, and a non-blank value is searched once on entry. asSheet
 * limits the height to 94%, drops the top bar insets, shows a close icon and makes that icon step
 * back from the detail to the list before it closes. Both repositories default to Koin injection,
 * so callers can pass their own.
 */
@Composable
fun FindOfferScreen(
    initialCode: String? = null,
    onNavigateBack: () -> Unit,
    onNegotiationRequested: () -> Unit,
    asSheet: Boolean = false,
    offersRepository: OffersRepository = koinInject(),
    authRepository: AuthRepository = koinInject()
) {
    // A null initialCode becomes an empty query, so the field starts blank and the first-run
    // search at 189 is skipped.
    var query by remember { mutableStateOf(initialCode.orEmpty()) }
    // Offers currently listed. Emptied by the clear button and by any failed search.
    var offers by remember { mutableStateOf<List<SaleOffer>>(emptyList()) }
    // When this is non-null the whole body switches to the detail view. Setting it back to null
    // returns to the list.
    var selectedOffer by remember { mutableStateOf<SaleOffer?>(null) }
    var isSearching by remember { mutableStateOf(false) }
    // isRequesting and requestSent together keep the negotiation button disabled while a request
    // is in flight and after one succeeds.
    var isRequesting by remember { mutableStateOf(false) }
    var requestSent by remember { mutableStateOf(false) }
    // Starts false, so the negotiation button stays disabled until the effect at 187 has read the
    // current user.
    var emailVerified by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Shared across all offers. It is reset when a row is opened and when the sheet steps back
    // from the detail, so a tick given on one vehicle does not carry over to another.
    var vehicleStepsAcknowledged by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val keyboard = LocalSoftwareKeyboardController.current
    val context = LocalContext.current

    // Offer codes and share links open the offer directly; any other text runs a public search.
    fun search(rawQuery: String = query) {
        val cleanQuery = rawQuery.trim()
        // Silently ignores queries under two characters after trimming, the same rule that enables
        // the button at 301. For example " a " trims to "a" (length 1) and returns without
        // searching.
        if (cleanQuery.length < 2) return
        keyboard?.hide()

        // Runs on the composition's coroutine scope, so a search still in progress is cancelled if
        // the screen leaves composition.
        scope.launch {
            isSearching = true
            // Clearing the selection drops back to the list, so the spinner branch at 313 is
            // visible while the request runs.
            selectedOffer = null
            errorMessage = null
            // The prefix test upper-cases first, so "of-12" counts as a code. Any text containing
            // the link scheme counts too, in any letter case. Both kinds are reduced to a bare
            // code by normalizedOfferCode.
            val result = if (
                cleanQuery.uppercase().startsWith("OF-") ||
                cleanQuery.contains("comprasegura://", ignoreCase = true)
            ) {
                offersRepository.byCode(normalizedOfferCode(cleanQuery))
            } else {
                offersRepository.searchPublic(cleanQuery)
            }
            when (result) {
                is NetworkResult.Success -> {
                    // The same test is repeated to tell which result shape arrived: byCode yields
                    // a single SaleOffer, and searchPublic yields a list. A single offer is listed
                    // and opened at once.
                    if (cleanQuery.uppercase().startsWith("OF-") || cleanQuery.contains("comprasegura://", ignoreCase = true)) {
                        val found = result.data as SaleOffer
                        offers = listOf(found)
                        selectedOffer = found
                    } else {
                        // An empty list sets a message. With offers empty and errorMessage set,
                        // the list at 317 shows that text instead of the prompt.
                        offers = result.data as List<SaleOffer>
                        if (offers.isEmpty()) errorMessage = "Nenhuma oferta pública corresponde à busca."
                    }
                }
                is NetworkResult.Error -> {
                    offers = emptyList()
                    // Failures clear earlier results, so the list falls through to the error text.
                    errorMessage = result.error.toUserMessage()
                }
            }
            // Reached after both the success and the error branch, which re-enables the search
            // button.
            isSearching = false
        }
    }

    // The launchers are passed in because they are declared below this local function. The
    // permission is checked at call time. If it is granted, the camera opens directly. Otherwise
    // the permission request runs first, and its callback at 177 opens the camera.
    fun openQrCamera(
        qrCameraLauncher: ManagedActivityResultLauncher<Void?, Bitmap?>,
        qrCameraPermission: ManagedActivityResultLauncher<String, Boolean>
    ) {
        val granted = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
        if (granted) {
            // TakePicturePreview takes a Void? input, so null is the only argument.
            qrCameraLauncher.launch(null)
        } else {
            qrCameraPermission.launch(Manifest.permission.CAMERA)
        }
    }

    // The contract returns a small preview bitmap, or null when the user cancels. A null result is
    // ignored without any message.
    val qrCameraLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.TakePicturePreview()
    ) { bitmap ->
        if (bitmap != null) {
            scope.launch {
                // The scan runs inside a coroutine. Decoded text is written into query so the
                // field shows what was read. It is then searched, and a decoded link or code goes
                // down the direct-open branch of search().
                OfferQrCodeScanner.scan(bitmap)?.let { decoded ->
                    query = decoded
                    search(decoded)
                } ?: run {
                    // Shown only while no offers are listed, because the list's when at 313 checks
                    // offers before errorMessage.
                    errorMessage = "Não encontramos um QR Code nessa imagem. Aproxime e tente novamente."
                }
            }
        }
    }

    // The result is the user's grant decision. A grant continues straight into the camera, so one
    // tap covers both steps.
    val qrCameraPermission = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            qrCameraLauncher.launch(null)
        } else {
            errorMessage = "Autorize o acesso à câmera para ler o QR Code da oferta."
        }
    }

    // Keyed on Unit, so it runs once each time the screen enters composition. A missing user
    // counts as unverified. The initial query is then searched, and search() still applies its
    // two-character minimum.
    LaunchedEffect(Unit) {
        emailVerified = authRepository.getCurrentUser()?.emailVerified == true
        if (query.isNotBlank()) search(query)
    }

    Scaffold(
        modifier = if (asSheet) Modifier.fillMaxHeight(0.94f) else Modifier.fillMaxSize(),
        topBar = {
            CenterAlignedTopAppBar(
                title = {
                    Text(if (selectedOffer == null) "" else "", fontWeight = FontWeight.SemiBold)
                },
                navigationIcon = {
                    IconButton(
                        onClick = {
                            if (asSheet) {
                                // In sheet mode the first press leaves the detail and resets the
                                // request flag and the vehicle checkbox, and a second press closes
                                // the sheet. Outside sheet mode the callback always navigates
                                // back, even from the detail.
                                if (selectedOffer == null) onNavigateBack() else {
                                    selectedOffer = null
                                    requestSent = false
                                    vehicleStepsAcknowledged = false
                                }
                            } else {
                                onNavigateBack()
                            }
                        },
                        modifier = Modifier.padding(8.dp)
                    ) {
                        Icon(if (asSheet) Icons.Default.Close else Icons.AutoMirrored.Default.ArrowBack, "Voltar")
                    }
                },
                windowInsets = if (asSheet) WindowInsets(0) else TopAppBarDefaults.windowInsets,
                colors = TopAppBarDefaults.topAppBarColors(containerColor = AppColors.background)
            )
        },
        containerColor = AppColors.background
    ) { padding ->
        if (selectedOffer != null) {
            // The non-null assertion relies on the check just above. The closure re-reads
            // selectedOffer, so the request targets whatever offer is open when the button is
            // pressed.
            PublicOfferDetail(
                offer = selectedOffer!!,
                emailVerified = emailVerified,
                vehicleStepsAcknowledged = vehicleStepsAcknowledged,
                onVehicleAcknowledgementChanged = { vehicleStepsAcknowledged = it },
                isRequesting = isRequesting,
                requestSent = requestSent,
                errorMessage = errorMessage,
                onRequestNegotiation = {
                    selectedOffer?.let { offer ->
                        scope.launch {
                            isRequesting = true
                            errorMessage = null
                            // The offer id is sent to accept. On success the button locks through
                            // requestSent before the caller is told. On failure the message is
                            // shown inside the detail at 453.
                            when (val result = offersRepository.accept(offer.id)) {
                                is NetworkResult.Success -> {
                                    requestSent = true
                                    onNegotiationRequested()
                                }
                                is NetworkResult.Error -> errorMessage = result.error.toUserMessage()
                            }
                            isRequesting = false
                        }
                    }
                },
                modifier = Modifier.padding(padding)
            )
        } else {
            // List mode: a header, the search card, then one state-dependent block chosen below.
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(20.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                item {
                    Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
                        Text("Buscar oferta", color = AppColors.textSecondary, fontSize = 13.sp)
                        Text("Encontre uma compra segura", fontWeight = FontWeight.Bold, fontSize = 27.sp)
                        Text("Digite o código OF-01825499 ou o nome do bem à venda.", color = AppColors.textSecondary, fontSize = 13.sp)
                    }
                }
                item {
                    CompraCard {
                        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                OutlinedTextField(
                                    value = query,
                                    onValueChange = { query = it },
                                    modifier = Modifier.weight(1f),
                                    singleLine = true,
                                    placeholder = { Text("Código OF-01825499 ou nome da oferta") },
                                    leadingIcon = { Icon(Icons.Default.Search, null, tint = AppColors.textTertiary) },
                                    trailingIcon = if (query.isNotEmpty()) {
                                        {
                                            // Clearing resets the query, results and message
                                            // together, so the list returns to its initial prompt.
                                            IconButton(onClick = { query = ""; offers = emptyList(); errorMessage = null }) {
                                                Icon(Icons.Default.Clear, "Limpar busca")
                                            }
                                        }
                                    } else null,
                                    keyboardOptions = KeyboardOptions(
                                        keyboardType = KeyboardType.Text,
                                        imeAction = ImeAction.Search
                                    ),
                                    keyboardActions = KeyboardActions(onSearch = { search() }),
                                    shape = RoundedCornerShape(12.dp)
                                )
                                Spacer(Modifier.width(8.dp))
                                // Hands both launchers to openQrCamera, which decides whether to
                                // ask for the camera permission first.
                                IconButton(
                                    onClick = {
                                        openQrCamera(qrCameraLauncher, qrCameraPermission)
                                    },
                                    modifier = Modifier.background(AppColors.primaryBlue.copy(alpha = 0.08f), RoundedCornerShape(10.dp))
                                ) {
                                    Icon(Icons.Default.CameraAlt, "Tirar foto do QR", tint = AppColors.primaryBlue)
                                }
                            }
                            // The enable rule mirrors search()'s length guard and also blocks a
                            // second search while one is running.
                            AppButton(
                                title = "Buscar oferta",
                                onClick = { search() },
                                enabled = query.trim().length >= 2 && !isSearching,
                                rounded = true
                            )
                            Text(
                                "Use o OF-01825499 exibido no anúncio ou a busca por nome para encontrar outras ofertas públicas.",
                                color = AppColors.textSecondary,
                                fontSize = 12.sp
                            )
                        }
                    }
                }
                when {
                    // The order sets priority: spinner first, then results, then the error text,
                    // else the prompt. So an error raised while offers are listed is not shown in
                    // this list.
                    isSearching -> item { CircularProgressIndicator(modifier = Modifier.fillMaxWidth().padding(22.dp)) }
                    // Rows are keyed by offer id, so ids must be unique within a result, because
                    // LazyColumn rejects duplicate keys. A tap opens the offer and resets the
                    // error, the sent flag and the vehicle checkbox.
                    offers.isNotEmpty() -> items(offers, key = { it.id }) { offer ->
                        PublicOfferRow(offer = offer) { selectedOffer = offer; errorMessage = null; requestSent = false; vehicleStepsAcknowledged = false }
                    }
                    errorMessage != null -> item {
                        Text(errorMessage ?: "", color = AppColors.error, fontSize = 13.sp)
                    }
                    else -> item { EmptySearch("Informe pelo menos 2 caracteres para localizar uma oferta.", false) }
                }
            }
        }
    }
}

/**
 * One clickable card per search result: a 68 dp thumbnail, the title, the seller and the formatted
 * total.
 */
@Composable
private fun PublicOfferRow(offer: SaleOffer, onClick: () -> Unit) {
    CompraCard(modifier = Modifier.clickable(onClick = onClick)) {
        Row(modifier = Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            SearchOfferImage(offer = offer, modifier = Modifier.size(68.dp))
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                Text(offer.title, fontWeight = FontWeight.Bold)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(offer.sellerName, color = AppColors.textSecondary, fontSize = 12.sp)
                    // The shield appears when either the contact or the identity flag is set. It
                    // does not require both.
                    if (offer.sellerContactVerified || offer.sellerIdentityVerified) {
                        Spacer(Modifier.width(4.dp))
                        Icon(Icons.Default.Shield, "Vendedor verificado", Modifier.size(14.dp), AppColors.accentEmerald)
                    }
                }
                Text(Formatters.formatCurrency(offer.totalAmount), color = AppColors.primaryBlue, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/**
 * Holds no state of its own. Everything comes from FindOfferScreen, and the checkbox and button
 * report back through callbacks, so the parent decides what changes.
 */
@Composable
private fun PublicOfferDetail(
    offer: SaleOffer,
    emailVerified: Boolean,
    vehicleStepsAcknowledged: Boolean,
    onVehicleAcknowledgementChanged: (Boolean) -> Unit,
    isRequesting: Boolean,
    requestSent: Boolean,
    errorMessage: String?,
    onRequestNegotiation: () -> Unit,
    modifier: Modifier = Modifier
) {
    val needsVehicleSteps = offer.assetType == "VEHICLE"
    // canRequest means the email is verified and, for vehicles only, the steps are acknowledged. A
    // verified user viewing an unticked VEHICLE offer gets false; the same user on a REAL_ESTATE
    // offer gets true.
    val canRequest = emailVerified && (!needsVehicleSteps || vehicleStepsAcknowledged)
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // Prefers imageUrl, then the first of imageUrls. The whole image item is left out when
        // both are missing or blank, whereas the list row still draws its fallback.
        val primaryImage = offer.imageUrl ?: offer.imageUrls.firstOrNull()
        if (!primaryImage.isNullOrBlank()) {
            item {
                RemoteImage(
                    path = primaryImage,
                    fallbackIcon = when (offer.assetType) {
                        "VEHICLE" -> Icons.Default.DirectionsCar
                        "REAL_ESTATE" -> Icons.Default.Home
                        "MONEY_LOAN", "LOAN" -> Icons.Default.Savings
                        "ELECTRONICS", "ELECTRONIC" -> Icons.Default.PhoneAndroid
                        else -> Icons.Default.Description
                    },
                    modifier = Modifier.fillMaxWidth().height(230.dp).clip(RoundedCornerShape(18.dp)),
                    backgroundColor = AppColors.primaryBlue.copy(alpha = 0.10f),
                    fallbackTint = AppColors.primaryBlue
                )
            }
        }
        item {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(offer.title, fontWeight = FontWeight.Bold, fontSize = 22.sp)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(offer.sellerName, color = AppColors.textSecondary, fontSize = 13.sp)
                    if (offer.sellerContactVerified || offer.sellerIdentityVerified) {
                        Spacer(Modifier.width(6.dp))
                        Icon(Icons.Default.Shield, "Vendedor verificado", Modifier.size(16.dp), AppColors.accentEmerald)
                    }
                }
            }
        }
        item {
            CompraCard {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        SearchAssetIcon(offer.assetType)
                        Spacer(Modifier.width(10.dp))
                        Column(modifier = Modifier.weight(1f)) {
                            Text("Código: ${offer.code}", fontWeight = FontWeight.SemiBold)
                            // The raw type is shown with underscores turned into spaces, for
                            // example "REAL_ESTATE" becomes "REAL ESTATE".
                            Text(offer.assetType.replace('_', ' '), color = AppColors.textSecondary, fontSize = 12.sp)
                        }
                    }
                    Divider()
                    Row {
                        Text("Valor total", color = AppColors.textSecondary)
                        Spacer(Modifier.weight(1f))
                        Text(Formatters.formatCurrency(offer.totalAmount), color = AppColors.primaryBlue, fontWeight = FontWeight.Bold)
                    }
                    Row {
                        Text("Modalidade", color = AppColors.textSecondary)
                        Spacer(Modifier.weight(1f))
                        // Any installment count above one reads as accepting abatement. A count of
                        // 1 or 0 reads as cash only.
                        Text(if (offer.totalInstallments > 1) "Aceita abatimento" else "Somente à vista", fontWeight = FontWeight.Medium)
                    }
                }
            }
        }
        // Each optional text section appears only when non-null and non-blank, always in the order
        // description, specifications, then conditions.
        offer.description?.takeIf { it.isNotBlank() }?.let {
            item { OfferTextSection("Descrição do bem", it) }
        }
        offer.specifications?.takeIf { it.isNotBlank() }?.let {
            item { OfferTextSection("Dados técnicos", it) }
        }
        offer.additionalConditions?.takeIf { it.isNotBlank() }?.let {
            item { OfferTextSection("Condições adicionais", it) }
        }
        // Only vehicle offers get this card. Its checkbox is the one extra gate in canRequest.
        if (needsVehicleSteps) {
            item {
                CompraCard(
                    backgroundColor = AppColors.warningBackground
                ) {
                    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text("Fluxo obrigatório para veículos", fontWeight = FontWeight.Bold)
                        Text(
                            "1. Solicitação; 2. conflito aberto pelo vendedor; 3. resolução; 4. pré-pagamento obrigatório; 5. liberação em parcelas.",
                            fontSize = 13.sp
                        )
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The checked state comes from the parent, so ticking has no visible
                            // effect until FindOfferScreen updates vehicleStepsAcknowledged.
                            Checkbox(checked = vehicleStepsAcknowledged, onCheckedChange = onVehicleAcknowledgementChanged)
                            Text("Li e aceito estas etapas obrigatórias.", fontSize = 13.sp)
                        }
                    }
                }
            }
        }
        // Explains why the button stays disabled when the account's email is unconfirmed.
        if (!emailVerified) {
            item { Text("E-mail ainda não confirmado. Aguardando confirmação no provider.") }
        }
        // Shows accept failures, and also any message still pending when the offer was opened
        // directly by code.
        if (errorMessage != null) {
            item { Text(errorMessage, color = AppColors.error) }
        }
        item {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                AppButton(
                    title = "Solicitar negociação",
                    onClick = onRequestNegotiation,
                    enabled = canRequest && !isRequesting && !requestSent,
                    loading = isRequesting,
                    rounded = true
                )
                Text(
                    "O anúncio público não libera telefone, e-mail ou conversa privada até o vendedor avaliar a solicitação.",
                    color = AppColors.textSecondary,
                    fontSize = 12.sp
                )
            }
        }
    }
}

/**
 * Card with an upper-cased label above free text, used for the three optional offer sections.
 */
@Composable
private fun OfferTextSection(title: String, value: String) {
    CompraCard {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(5.dp)) {
            Text(title.uppercase(), color = AppColors.textSecondary, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            Text(value, fontSize = 14.sp)
        }
    }
}

/**
 * Centered placeholder. isError picks the heading text, and this screen only calls it with false.
 */
@Composable
private fun EmptySearch(message: String, isError: Boolean) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 48.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(9.dp)
    ) {
        Icon(Icons.Default.QrCodeScanner, null, modifier = Modifier.size(48.dp), tint = AppColors.textTertiary)
        Text(if (isError) "Oferta não encontrada" else "Busque uma oferta", fontWeight = FontWeight.Bold)
        Text(message, color = AppColors.textSecondary, fontSize = 13.sp)
    }
}

/**
 * A 54 dp tile whose background is the type color at 12% opacity behind a full-color icon.
 */
@Composable
private fun SearchAssetIcon(type: String) {
    val style = searchAssetStyle(type)
    Box(
        modifier = Modifier.size(54.dp).background(style.second.copy(alpha = 0.12f), RoundedCornerShape(14.dp)),
        contentAlignment = Alignment.Center
    ) {
        Icon(style.first, null, Modifier.size(28.dp), style.second)
    }
}

/**
 * Unlike the detail view, the path is passed even when null, with the type's icon and color
 * supplied for RemoteImage to fall back on.
 */
@Composable
private fun SearchOfferImage(offer: SaleOffer, modifier: Modifier = Modifier) {
    val style = searchAssetStyle(offer.assetType)
    RemoteImage(
        path = offer.imageUrl ?: offer.imageUrls.firstOrNull(),
        fallbackIcon = style.first,
        modifier = modifier.clip(RoundedCornerShape(14.dp)),
        backgroundColor = style.second.copy(alpha = 0.12f),
        fallbackTint = style.second
    )
}

/**
 * Exact, case-sensitive matching, so "vehicle" in lower case falls to the generic document style.
 * Loan and electronics types accept two spellings each.
 */
private fun searchAssetStyle(type: String): Pair<ImageVector, Color> = when (type) {
    "VEHICLE" -> Icons.Default.DirectionsCar to AppColors.primaryBlue
    "REAL_ESTATE" -> Icons.Default.Home to AppColors.accentEmerald
    "MONEY_LOAN", "LOAN" -> Icons.Default.Savings to AppColors.accentAmber
    "ELECTRONICS", "ELECTRONIC" -> Icons.Default.PhoneAndroid to Color(0xFF8B5CF6)
    else -> Icons.Default.Description to AppColors.primaryBlue
}

private fun normalizedOfferCode(value: String): String =
    value.trim()
        .substringAfterLast('/')
        .uppercase()
