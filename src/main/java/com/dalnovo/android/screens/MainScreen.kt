/*
 * Builds the main shell: a scaffold whose floating bottom bar switches among four tab screens by
 * index, plus three modal bottom sheets for notifications, creating a sale offer and finding an
 * offer. All state lives in MainScreen. The tab screens, the sheets and the bar never change it
 * directly; they only call callbacks that set the tab index or flip a sheet flag. The bar reads
 * the index and a pending-profile flag to draw highlights and a badge. The order of
 * mainNavigationItems, the branches of the when, and the bar's checks for index 3 must stay in
 * step.
 */
package com.dalnovo.android.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.MoreHoriz
import androidx.compose.material.icons.outlined.ShoppingBag
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalnovo.android.components.overflowMarquee
import com.dalnovo.android.theme.AppColors
import com.dalnovo.auth.domain.usecase.GetCurrentUserUseCase
import com.dalnovo.notifications.domain.model.AppNotification
import org.koin.compose.koinInject

/**
 * The list position of each entry is its tab index, 0 to 3, which MainScreen's when and the bar's
 * index == 3 checks rely on. Reordering these entries changes which screen a tab opens and which
 * tab gets the circled icon and badge.
 */
private val mainNavigationItems = listOf(
    MainNavigationItem("Início", Icons.Filled.Home, Icons.Outlined.Home),
    MainNavigationItem("Negociações", Icons.Filled.Description, Icons.Outlined.Description),
    MainNavigationItem("Ofertas", Icons.Filled.ShoppingBag, Icons.Outlined.ShoppingBag),
    MainNavigationItem("Mais", Icons.Filled.MoreHoriz, Icons.Outlined.MoreHoriz)
)

/**
 * The callbacks leave the shell for screens outside it. getCurrentUser is resolved through Koin
 * unless a caller passes one, which lets a test supply its own.
 */
@Composable
fun MainScreen(
    onNotificationAction: (AppNotification) -> Unit,
    onNavigateToContractDetail: (String) -> Unit,
    onNavigateToLogin: () -> Unit,
    onNavigateToCreateWizard: () -> Unit,
    getCurrentUser: GetCurrentUserUseCase = koinInject()
) {
    // rememberSaveable keeps the selected tab and each sheet's open flag across configuration
    // changes. The sheet states below use plain remember, so they are rebuilt.
    var selectedTab by rememberSaveable { mutableIntStateOf(0) }
    var hasPendingProfile by rememberSaveable { mutableStateOf(false) }
    var showNotifications by rememberSaveable { mutableStateOf(false) }
    var showCreateSale by rememberSaveable { mutableStateOf(false) }
    var showFindOffer by rememberSaveable { mutableStateOf(false) }
    // skipPartiallyExpanded = true makes each sheet open straight to full height, with no
    // half-open stop.
    val notificationsSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val createSaleSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val findOfferSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Keyed on selectedTab, so the user is fetched on first composition and again on every tab
    // change, and a fetch still running is cancelled when the tab changes. When the user is null,
    // hasPendingProfile keeps its last value. Example: emailVerified = true and isKycVerified =
    // false gives !(true && false) = true, so the badge shows.
    LaunchedEffect(selectedTab) {
        getCurrentUser()?.let { user ->
            hasPendingProfile = !(user.emailVerified && user.isKycVerified)
        }
    }

    // Zero contentWindowInsets stops the scaffold from adding system-bar insets to the content;
    // the content padding then comes from the bottom bar, and the bar handles the navigation-bar
    // inset itself.
    Scaffold(
        bottomBar = {
            FloatingMainNavigationBar(
                selectedTab = selectedTab,
                hasPendingProfile = hasPendingProfile,
                onTabSelected = { selectedTab = it }
            )
        },
        containerColor = AppColors.background,
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Only 0 to 3 map to a screen; any other index leaves the content area empty.
            when (selectedTab) {
                // Create and find-offer open sheets over the current tab rather than navigating
                // away. "View all" jumps to tab 1 or tab 2, which also triggers the profile
                // refresh above.
                0 -> DashboardScreen(
                    onNavigateToCreateBusiness = { showCreateSale = true },
                    onNavigateToFindOffer = { showFindOffer = true },
                    onNavigateToNotifications = { showNotifications = true },
                    onViewAllDeals = { selectedTab = 1 },
                    onViewAllProducts = { selectedTab = 2 },
                    onNavigateToDealDetail = onNavigateToContractDetail,
                    onNavigateToLogin = onNavigateToLogin
                )

                // Both callbacks are forwarded unchanged, so this tab never touches shell state.
                1 -> ContractsListScreen(
                    onNavigateToContractDetail = onNavigateToContractDetail,
                    onNavigateToCreateWizard = onNavigateToCreateWizard
                )

                // Creating an offer from this tab reuses the same sheet flag as the dashboard, so
                // both open one shared sheet.
                2 -> ProductsScreen(
                    onNavigateToCreateSaleOffer = { showCreateSale = true },
                    onNavigateToContractDetail = onNavigateToContractDetail
                )

                // Logging out from this tab goes straight to the caller's login navigation.
                3 -> MoreMenuScreen(onNavigateToLogin = onNavigateToLogin)
            }
        }
    }

    // The sheets are declared after the Scaffold so they draw above it. Each is composed only
    // while its flag is true, and both a swipe or outside tap and the screen's own back action
    // clear that flag.
    if (showNotifications) {
        ModalBottomSheet(
            onDismissRequest = { showNotifications = false },
            sheetState = notificationsSheetState,
            containerColor = AppColors.background,
            tonalElevation = 0.dp
        ) {
            // The sheet is closed before the notification is forwarded, so the caller's navigation
            // does not happen while the sheet is still showing.
            NotificationsScreen(
                onBack = { showNotifications = false },
                onAction = { notification ->
                    showNotifications = false
                    onNotificationAction(notification)
                },
                asSheet = true
            )
        }
    }

    if (showCreateSale) {
        ModalBottomSheet(
            onDismissRequest = { showCreateSale = false },
            sheetState = createSaleSheetState,
            containerColor = AppColors.background,
            tonalElevation = 0.dp
        ) {
            CreateSaleOfferScreen(
                onNavigateBack = { showCreateSale = false },
                onOfferCreated = {},
                presentedAsSheet = true
            )
        }
    }

    if (showFindOffer) {
        ModalBottomSheet(
            onDismissRequest = { showFindOffer = false },
            sheetState = findOfferSheetState,
            containerColor = AppColors.background,
            tonalElevation = 0.dp
        ) {
            // A negotiation request closes the sheet and switches to tab 1, where the contracts
            // list is shown.
            FindOfferScreen(
                onNavigateBack = { showFindOffer = false },
                onNegotiationRequested = {
                    showFindOffer = false
                    selectedTab = 1
                },
                asSheet = true
            )
        }
    }
}

/**
 * Draws the rounded, shadowed bar. It is stateless: the selection and badge come in as parameters,
 * and taps go out only through onTabSelected with the tapped index.
 */
@Composable
private fun FloatingMainNavigationBar(
    selectedTab: Int,
    hasPendingProfile: Boolean,
    onTabSelected: (Int) -> Unit
) {
    // navigationBarsPadding lifts the bar above the system navigation bar. The outer padding
    // leaves a gap around the surface so it appears to float.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(horizontal = 18.dp, vertical = 8.dp)
    ) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(34.dp),
            color = Color.White.copy(alpha = 0.97f),
            tonalElevation = 0.dp,
            shadowElevation = 14.dp
        ) {
            // The row is 68dp tall with 4dp inner padding. Items are top-aligned, but each column
            // fills the height and centres its content.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(68.dp)
                    .padding(4.dp),
                horizontalArrangement = Arrangement.spacedBy(2.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Every item gets weight 1f, so the four share the width equally. The selected one
                // gets a light grey pill, clipped to the same 30dp corners that bound the click
                // ripple.
                mainNavigationItems.forEachIndexed { index, item ->
                    val selected = selectedTab == index
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .clip(RoundedCornerShape(30.dp))
                            .background(
                                if (selected) Color(0xFFEAEAEE) else Color.Transparent
                            )
                            .clickable { onTabSelected(index) },
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center
                    ) {
                        Box {
                            // The "more" tab does not swap between filled and outlined icons. It
                            // always draws a white filled icon inside a 28dp circle, and the
                            // circle turns primary blue when selected and near-black otherwise.
                            if (index == 3) {
                                Box(
                                    modifier = Modifier
                                        .size(28.dp)
                                        .background(
                                            color = if (selected) AppColors.primaryBlue else Color(0xFF1C1C1E),
                                            shape = CircleShape
                                        ),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Icon(
                                        imageVector = Icons.Filled.MoreHoriz,
                                        contentDescription = item.label,
                                        modifier = Modifier.size(20.dp),
                                        tint = Color.White
                                    )
                                }
                            } else {
                                // The other tabs show the selected or unselected variant of their
                                // icon and tint it to match the label.
                                Icon(
                                    imageVector = if (selected) item.selectedIcon else item.unselectedIcon,
                                    contentDescription = item.label,
                                    modifier = Modifier.size(27.dp),
                                    tint = if (selected) AppColors.primaryBlue else Color(0xFF1C1C1E)
                                )
                            }

                            // Badge on the "more" tab while the profile still needs verification
                            if (index == 3 && hasPendingProfile) {
                                // The 8dp amber dot is aligned to the top-end corner of the Box
                                // that wraps the icon, so it sits on the circle's corner.
                                Box(
                                    modifier = Modifier
                                        .size(8.dp)
                                        .background(AppColors.accentAmber, CircleShape)
                                        .align(Alignment.TopEnd)
                                )
                            }
                        }
                        // The label is limited to one line and fills the column width, so the
                        // centred text centres across the whole item before overflowMarquee is
                        // applied.
                        Text(
                            text = item.label,
                            modifier = Modifier.fillMaxWidth().overflowMarquee(),
                            color = if (selected) AppColors.primaryBlue else Color(0xFF1C1C1E),
                            fontSize = 10.sp,
                            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                            textAlign = TextAlign.Center,
                            lineHeight = 12.sp,
                            maxLines = 1
                        )
                    }
                }
            }
        }
    }
}
