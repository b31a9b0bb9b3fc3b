/*
 * Shows the user's notifications in Compose, either full screen or as a sheet 40% of the height
 * tall. On first composition it calls markAllRead on the repository and shows the list that call
 * returns. Local state picks one of four bodies: a spinner, an error, an empty message or a lazy
 * list. Each row gets its icon and colour by matching substrings of its type, and its action label
 * by matching the exact type. A tap is passed to onAction only for rows that carry an action.
 */
package com.dalnovo.android.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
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
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.AttachMoney
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.HowToReg
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalnovo.android.theme.AppColors
import com.dalnovo.core.utils.NetworkResult
import com.dalnovo.notifications.domain.model.AppNotification
import com.dalnovo.notifications.domain.repository.NotificationsRepository
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/**
 * Screen entry point; onBack closes either layout, and the repository is injected through Koin
 * unless a caller passes one in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotificationsScreen(
    onBack: () -> Unit,
    onAction: (AppNotification) -> Unit,
    asSheet: Boolean = false,
    repository: NotificationsRepository = koinInject(),
) {
    val scope = rememberCoroutineScope()
    // Holds whatever markAllRead last returned successfully; it starts empty, so a failed first
    // load leaves nothing to show behind the error.
    var notifications by remember { mutableStateOf<List<AppNotification>>(emptyList()) }
    // Starts true so the first frame shows the spinner, not the empty message, before the request
    // has finished.
    var isLoading by remember { mutableStateOf(true) }
    var errorMessage by remember { mutableStateOf<String?>(null) }

    // The Unit key runs this once when the screen enters composition; a recomposition does not
    // repeat the request.
    LaunchedEffect(Unit) {
        scope.launch {
            isLoading = true
            // One call both marks every notification as read and returns the list to display, so
            // opening the screen clears the unread state even if the user never scrolls.
            when (val result = repository.markAllRead()) {
                is NetworkResult.Success -> {
                    notifications = result.data
                    errorMessage = null
                }
                is NetworkResult.Error -> {
                    // On error the list is left as it was and only the message is set; the branch
                    // order below then shows the error in place of any rows.
                    errorMessage = result.error.toUserMessage()
                }
            }
            // Runs after either branch, so the spinner always ends once the call returns.
            isLoading = false
        }
    }

    Scaffold(
        modifier = if (asSheet) Modifier.fillMaxHeight(0.40f) else Modifier.fillMaxSize(),
        topBar = {
            if (asSheet) {
                // Sheet header: the Box centres the title, and the close button is aligned to the
                // end edge on top of the same Box.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(72.dp)
                        .background(AppColors.background),
                    contentAlignment = Alignment.Center
                ) {
                    Text("Notificações", fontWeight = FontWeight.Bold, fontSize = 18.sp)
                    TextButton(
                        onClick = onBack,
                        modifier = Modifier
                            .align(Alignment.CenterEnd)
                            .padding(end = 12.dp)
                            .background(Color.White, RoundedCornerShape(18.dp)),
                        content = {
                            Icon(Icons.Filled.Close, contentDescription = null, modifier = Modifier.size(14.dp), tint = AppColors.textSecondary)
                        }
                    )
                }
            } else {
                // Full-screen header: the back arrow and the "Fechar" text both call onBack, so
                // they behave the same.
                TopAppBar(
                    title = {
                        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                            Text("Notificações", fontWeight = FontWeight.Medium)
                            Text(
                                "Central de status",
                                color = AppColors.textTertiary,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Normal
                            )
                        }
                    },
                    navigationIcon = {
                        IconButton(onClick = onBack) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar")
                        }
                    },
                    actions = {
                        Text(
                            "Fechar",
                            color = AppColors.primaryBlue,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier
                                .padding(horizontal = 12.dp)
                                .clickable(onClick = onBack)
                        )
                    },
                    windowInsets = TopAppBarDefaults.windowInsets,
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = Color.White
                    )
                )
            }
        },
        containerColor = AppColors.background
    ) { padding ->
        when {
            // The branches are checked in order, loading before error before empty, so an error
            // message hides any rows loaded earlier.
            isLoading -> {
                Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = AppColors.primaryBlue)
                }
            }

            errorMessage != null -> {
                // Delegated state cannot be smart-cast, so the non-null check in this branch's
                // condition is restated with !! when the message is read.
                EmptyNotifications(
                    title = "Não foi possível carregar as notificações",
                    message = errorMessage!!,
                    modifier = Modifier.padding(padding)
                )
            }

            notifications.isEmpty() -> {
                EmptyNotifications(
                    title = "Nenhuma notificação por enquanto",
                    message = "Atualizações sobre ofertas, negociações e pagamentos aparecerão aqui.",
                    modifier = Modifier.padding(padding)
                )
            }

            else -> {
                LazyColumn(
                    modifier = Modifier.fillMaxSize().padding(padding),
                    contentPadding = PaddingValues(horizontal = 18.dp, vertical = 10.dp),
                    verticalArrangement = Arrangement.spacedBy(0.dp)
                ) {
                    // Keying by id keeps rows stable across updates; in a LazyColumn two
                    // notifications with the same id make Compose throw.
                    items(notifications, key = { it.id }) { notification ->
                        NotificationRow(
                            notification = notification,
                            onClick = { onAction(notification) }
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws one notification as an icon circle, a text column and, for actionable rows, an action
 * label and a trailing chevron.
 */
@Composable
private fun NotificationRow(
    notification: AppNotification,
    onClick: () -> Unit
) {
    val (icon, color) = notificationStyle(notification)
    // A row counts as actionable when it has an actionType and, except for identity verification,
    // which opens without one, a non-blank actionId. Otherwise it is not clickable and shows
    // neither the action label nor the chevron.
    val hasAction = !notification.actionType.isNullOrBlank() &&
        (!notification.actionId.isNullOrBlank() || notification.actionType == "IDENTITY_VERIFICATION")
    // With hasAction false the row stays visible but ignores taps, so onAction is never called for
    // it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = hasAction, onClick = onClick)
            .padding(vertical = 13.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The circle uses the style colour at 12% alpha, and the icon uses the same colour at full
        // strength.
        Box(
            modifier = Modifier
                .size(38.dp)
                .background(color.copy(alpha = 0.12f), CircleShape),
            contentAlignment = Alignment.Center
        ) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(21.dp), tint = color)
        }
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            // The date line is left out when createdAt is null, so the title moves up to the top
            // of the column.
            notification.createdAt?.let {
                Text(
                    formatNotificationDate(it),
                    color = AppColors.textTertiary,
                    fontSize = 10.sp
                )
            }
            Text(notification.title, color = AppColors.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Text(notification.message, color = AppColors.textSecondary, fontSize = 12.sp)
            if (hasAction) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The label comes from an exact match on the type, while the icon comes from
                    // substring matching. A type like "PAYMENT_DUE" therefore gets the money icon
                    // but the generic "Abrir detalhes" label.
                    Text(
                        notificationActionLabel(notification.type),
                        color = AppColors.primaryBlue,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(Modifier.width(3.dp))
                    Icon(
                        Icons.AutoMirrored.Filled.ArrowForward,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = AppColors.primaryBlue
                    )
                }
            }
        }
        // The chevron repeats the action cue at the trailing edge and is vertically centred,
        // unlike the rest of the row, which is aligned to the top.
        if (hasAction) {
            Spacer(Modifier.width(6.dp))
            Icon(
                Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null,
                modifier = Modifier.align(Alignment.CenterVertically),
                tint = AppColors.textTertiary
            )
        }
    }
}

/**
 * Centred placeholder used for both the error state and the empty state; only the title and
 * message differ.
 */
@Composable
private fun EmptyNotifications(
    title: String,
    message: String,
    modifier: Modifier = Modifier
) {
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(9.dp)) {
            Icon(
                Icons.Filled.Notifications,
                contentDescription = null,
                modifier = Modifier.size(52.dp),
                tint = AppColors.textTertiary
            )
            Text(title, fontWeight = FontWeight.Bold)
            Text(
                message,
                color = AppColors.textSecondary,
                fontSize = 13.sp
            )
        }
    }
}

/**
 * The first matching branch wins, and the substring checks are case-sensitive.
 * "NEGOTIATION_ACCEPTED" gets the shopping bag, and "SIGNING_INVITE" gets the pen through "SIGN".
 * A type containing both "PAYMENT" and "CONTRACT" gets the money icon because that branch is
 * checked first.
 */
private fun notificationStyle(notification: AppNotification): Pair<ImageVector, Color> =
    when {
        notification.type.contains("PAYMENT") || notification.type.contains("REMINDER") ->
            Icons.Filled.AttachMoney to AppColors.accentEmerald

        notification.type.contains("SIGN") || notification.type.contains("CONTRACT") ->
            Icons.Filled.Edit to AppColors.primaryBlue

        notification.type.contains("OFFER") || notification.type.contains("NEGOTIATION") ->
            Icons.Filled.ShoppingBag to Color(0xFF8B5CF6)

        // Identity types are split by title: a title containing "verificada" in any case gets the
        // verified badge, and any other identity type falls through to the next branch.
        notification.type.contains("IDENTITY") && notification.title.contains("verificada", ignoreCase = true) ->
            Icons.Filled.Verified to AppColors.accentEmerald

        notification.type.contains("IDENTITY") ->
            Icons.Filled.HowToReg to AppColors.primaryBlue

        else -> Icons.Filled.Description to AppColors.primaryBlue
    }

/**
 * Unlisted types, including any with different letter case, get "Abrir detalhes". Two types share
 * the signing label.
 */
private fun notificationActionLabel(type: String): String =
    when (type) {
        "SIGNING_INVITE",
        "NEGOTIATION_ACCEPTED" -> "Revisar e assinar"

        "PAYMENT_PROOF_SUBMITTED" -> "Conferir comprovante"
        "NEGOTIATION_REQUESTED" -> "Revisar solicitação"
        "IDENTITY_VERIFIED" -> "Ver verificação"
        "IDENTITY_ACTION_REQUIRED" -> "Corrigir documentos"
        else -> "Abrir detalhes"
    }

/**
 * Tries three parses in turn: a timestamp with an offset, then one without, then a raw fallback.
 * Only the last of these cannot throw, so the function always returns a string.
 */
private fun formatNotificationDate(value: String): String {
    // The pattern is built on each call; the pt-BR locale gives Portuguese month abbreviations,
    // and the quoted words appear literally in the output.
    val outputFormatter = DateTimeFormatter.ofPattern("d 'de' MMM 'de' yyyy 'às' HH:mm", Locale("pt", "BR"))
    return runCatching {
        OffsetDateTime.parse(value).format(outputFormatter)
    }.recoverCatching {
        // recoverCatching runs only if the offset parse failed. A time with no offset, such as
        // "…T14:30:00", is formatted here with no zone conversion.
        LocalDateTime.parse(value).format(outputFormatter)
    }.getOrElse {
        // Keeps the first 16 characters, which for an ISO-like string is the date and the hours
        // and minutes, and turns the T into a space. A shorter input is returned whole with the
        // same replacement.
        value.take(16).replace('T', ' ')
    }
}
