package com.dalnovo.android.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalnovo.android.components.CompraCard
import com.dalnovo.android.components.CompraPrimaryButton
import com.dalnovo.android.components.RemoteImage
import com.dalnovo.android.theme.AppColors
import com.dalnovo.core.utils.Formatters
import com.dalnovo.core.utils.NetworkResult
import com.dalnovo.offers.domain.model.SaleOffer
import com.dalnovo.offers.domain.model.SaleOfferStatus
import com.dalnovo.offers.domain.repository.OffersRepository
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

@Composable
fun OfferNotificationScreen(
    offerId: String,
    onBack: () -> Unit,
    onNavigateToContractDetail: (String) -> Unit,
    repository: OffersRepository = koinInject()
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var offer by remember { mutableStateOf<SaleOffer?>(null) }
    var isLoading by remember { mutableStateOf(true) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    var deciding by remember { mutableStateOf(false) }

    // There is no call for one offer by id: a request is always on one of the seller's own offers.
    suspend fun load() {
        when (val result = repository.mine()) {
            is NetworkResult.Success -> {
                offer = result.data.find { it.id == offerId }
                errorMessage = if (offer == null) "Esta oferta não está entre as suas." else null
            }
            is NetworkResult.Error -> errorMessage = result.error.toUserMessage()
        }
        isLoading = false
    }

    LaunchedEffect(offerId) { load() }

    Column(modifier = Modifier.fillMaxSize().background(AppColors.background).systemBarsPadding()) {
        Row(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar") }
            Text("Solicitação de negociação", color = AppColors.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
        val current = offer
        when {
            isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = AppColors.primaryBlue)
            }
            current == null -> Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
                Text(errorMessage.orEmpty(), color = AppColors.textSecondary)
            }
            else -> Column(
                modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                CompraCard {
                    RemoteImage(
                        path = current.imageUrl,
                        fallbackIcon = Icons.Default.ShoppingBag,
                        modifier = Modifier.fillMaxWidth().height(160.dp).clip(RoundedCornerShape(12.dp))
                    )
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(current.title, fontWeight = FontWeight.Bold, fontSize = 17.sp, color = AppColors.textPrimary)
                            Text("Oferta #${current.code}", fontSize = 11.sp, color = AppColors.textSecondary)
                        }
                        OfferStatusPill(current.status)
                    }
                    Text(Formatters.formatCurrency(current.totalAmount), fontWeight = FontWeight.Bold, color = AppColors.primaryBlue)
                    Text(
                        "Entrada de ${Formatters.formatCurrency(current.downPayment)} e ${current.totalInstallments} parcela(s) a partir de ${current.firstDueDate}",
                        fontSize = 13.sp,
                        color = AppColors.textSecondary
                    )
                }
                val contractId = current.contractId
                when {
                    current.status == SaleOfferStatus.NEGOTIATION_PENDING -> CompraCard {
                        NegotiationRequestPanel(current, deciding) { accepted ->
                            deciding = true
                            scope.launch {
                                when (val result = repository.decideNegotiation(current.id, accepted)) {
                                    is NetworkResult.Success -> result.data.contractId?.takeIf { result.data.accepted }
                                        ?.let(onNavigateToContractDetail) ?: run {
                                            Toast.makeText(context, "Solicitação recusada.", Toast.LENGTH_SHORT).show()
                                            load()
                                        }
                                    is NetworkResult.Error -> Toast.makeText(context, result.error.toUserMessage(), Toast.LENGTH_SHORT).show()
                                }
                                deciding = false
                            }
                        }
                    }
                    contractId != null -> CompraPrimaryButton("Ver contrato", onClick = { onNavigateToContractDetail(contractId) })
                    else -> Text("Não há solicitação pendente para esta oferta.", color = AppColors.textSecondary)
                }
            }
        }
    }
}
