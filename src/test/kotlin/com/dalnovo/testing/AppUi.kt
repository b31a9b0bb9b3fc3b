package com.dalnovo.testing

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.key
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.dalnovo.android.MainActivity
import com.dalnovo.android.navigation.AppNavGraph
import com.dalnovo.android.navigation.Screen
import com.dalnovo.core.network.TokenStorage
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import java.io.File

typealias AppRule = AndroidComposeTestRule<*, MainActivity>

/** Waits until [text] is on screen (substring match), then returns its node. */
fun AppRule.awaitText(text: String, timeoutMs: Long = 30_000): SemanticsNodeInteraction {
    waitUntil(timeoutMs) { onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }
    return onAllNodes(hasText(text, substring = true))[0]
}

/** A session stored the way login leaves it; the splash, still waiting, will find it. */
fun storeSession(token: String) = runBlocking { GlobalContext.get().get<TokenStorage>().saveToken(token) }

/** Signs in through the Login screen, as a user would. */
fun AppRule.signIn(email: String, password: String = "Senha@123") {
    awaitText("Criar conta")
    onNodeWithText("E-mail").performTextInput(email)
    onNodeWithText("Senha").performTextInput(password)
    onAllNodes(hasText("Entrar"))[1].performClick()
}

/**
 * Opens a contract's detail as the app's screens do (navigate(Screen.ContractDetail(id)) on the
 * app's graph), from the dashboard the stored session leads to. The graph is hosted anew so the
 * test holds its NavController; no screen of the app opens a contract yet.
 */
fun AppRule.openContract(id: String) = openRoute(Screen.ContractDetail(id))

/** Navigates the app's graph, hosted anew as above, to [screen] from the dashboard. */
fun AppRule.openRoute(screen: Screen) {
    lateinit var navController: NavHostController
    // A fresh key, so a second call starts a new graph (and splash) instead of keeping the last one.
    val host = Any()
    runOnUiThread { activity.setContent { key(host) { MaterialTheme { AppNavGraph(rememberNavController().also { navController = it }) } } } }
    awaitText("Negociações")
    runOnUiThread { navController.navigate(screen) }
}

/** A plain image of [width]×[height] in one colour, as a camera or gallery would hand over. */
fun solidBitmap(width: Int = 64, height: Int = 48, color: Int = 0xFF336699.toInt()): Bitmap =
    Bitmap.createBitmap(IntArray(width * height) { color }, width, height, Bitmap.Config.ARGB_8888)

/** Answers the activity the app just started for a result (camera, picker) as the system would. */
fun AppRule.answerNextActivity(data: Intent?) {
    val shadow = shadowOf(activity)
    val started = checkNotNull(shadow.nextStartedActivityForResult) { "Nenhuma activity foi aberta." }
    shadow.receiveResult(started.intent, Activity.RESULT_OK, data)
    waitForIdle()
}

/** The camera's preview picture (TakePicturePreview). */
fun AppRule.answerCamera(bitmap: Bitmap = solidBitmap()) = answerNextActivity(Intent().putExtra("data", bitmap))

/** One picture picked in the gallery (GetContent), as a file the app can open. */
fun AppRule.answerGallery(bitmap: Bitmap = solidBitmap()) = answerNextActivity(Intent().setData(imageFile(bitmap)))

fun AppRule.imageFile(bitmap: Bitmap, name: String = "picked-${System.nanoTime()}.png"): Uri {
    val file = File(activity.cacheDir, name)
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return Uri.fromFile(file)
}
