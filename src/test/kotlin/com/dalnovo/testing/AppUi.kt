/*
 * Helpers that drive the app's Compose UI under Robolectric: waiting for text, signing in,
 * relaunching from the splash, opening screens, and answering the activities the app starts for a
 * result. Screens are found by their Portuguese visible text or content descriptions, so the
 * helpers depend on those labels. storeSession writes a token through the TokenStorage in Koin's
 * global context, which must already be started; a later relaunch builds a new App() that finds
 * it. Camera and gallery answers take the pending started-for-result intent from the shadow
 * activity and return RESULT_OK with a bitmap, a file Uri, or a JPEG written into the app's
 * EXTRA_OUTPUT Uri.
 */
package com.dalnovo.testing

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.compose.setContent
import androidx.compose.runtime.key
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.dalnovo.android.App
import com.dalnovo.android.MainActivity
import com.dalnovo.core.network.TokenStorage
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Any Compose test rule whose activity is MainActivity, whatever its inner rule type; every helper
 * here extends it.
 */
typealias AppRule = AndroidComposeTestRule<*, MainActivity>

/** Waits until [text] is on screen (substring match), then returns its node. */
fun AppRule.awaitText(text: String, timeoutMs: Long = 30_000): SemanticsNodeInteraction {
    // Polls until some node contains the text; waitUntil throws once timeoutMs passes with none,
    // so a missing label fails the test instead of hanging it.
    waitUntil(timeoutMs) { onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }
    // With several matches the first is taken, where onNodeWithText would throw on more than one.
    return onAllNodes(hasText(text, substring = true))[0]
}

/** A session stored the way login leaves it; the splash, still waiting, will find it. */
fun storeSession(token: String) = runBlocking { GlobalContext.get().get<TokenStorage>().saveToken(token) }

/** Signs in through the Login screen, as a user would. */
fun AppRule.signIn(email: String, password: String = "Senha@123") {
    // Waits for the Login screen, recognised by its "Criar conta" text, before typing.
    awaitText("Criar conta")
    onNodeWithText("E-mail").performTextInput(email)
    onNodeWithText("Senha").performTextInput(password)
    // More than one node carries "Entrar" and the second is the one tapped, so adding or
    // reordering an "Entrar" text on this screen changes what gets clicked.
    onAllNodes(hasText("Entrar"))[1].performClick()
}

/** Starts the app's UI anew from the splash (App()), as a relaunch would, so it finds the session stored since. */
fun AppRule.relaunch() {
    // A fresh key, so a second call starts a new graph (and splash) instead of keeping the last one.
    val host = Any()
    // setContent has to run on the main thread; it replaces the whole composition.
    runOnUiThread { activity.setContent { key(host) { App() } } }
}

/** Taps a deal among the dashboard's recent deals, which opens its detail. */
fun AppRule.openDeal(title: String) {
    // Waiting for the section header first makes sure the dashboard has loaded before the title is
    // looked up.
    awaitText("Negócios recentes")
    // performScrollTo brings the deal into view inside its scrollable container before the click.
    awaitText(title).performScrollTo().performClick()
}

/** Opens the notifications sheet with the dashboard's bell. */
fun AppRule.openNotifications() {
    // The summary text marks the dashboard as shown; the bell is then found by its content
    // description.
    awaitText("Seu resumo de negócios")
    onNodeWithContentDescription("Notificações").performClick()
}

/** A plain image of [width]×[height] in one colour, as a camera or gallery would hand over. */
fun solidBitmap(width: Int = 64, height: Int = 48, color: Int = 0xFF336699.toInt()): Bitmap =
    Bitmap.createBitmap(IntArray(width * height) { color }, width, height, Bitmap.Config.ARGB_8888)

/** Answers the activity the app just started for a result (camera, picker) as the system would. */
fun AppRule.answerNextActivity(data: Intent?) {
    val shadow = shadowOf(activity)
    // Takes the next started-for-result intent off the queue; null means the app started none, and
    // the test fails with this message.
    val started = checkNotNull(shadow.nextStartedActivityForResult) { "Nenhuma activity foi aberta." }
    // Delivers RESULT_OK to whatever the app registered for that intent; data may be null, as for
    // TakePicture.
    shadow.receiveResult(started.intent, Activity.RESULT_OK, data)
    // Lets the recompositions and effects the result triggers settle before the test asserts.
    waitForIdle()
}

/** The camera's preview picture (TakePicturePreview). */
fun AppRule.answerCamera(bitmap: Bitmap = solidBitmap()) = answerNextActivity(Intent().putExtra("data", bitmap))

/** One picture picked in the gallery (GetContent), as a file the app can open. */
fun AppRule.answerGallery(bitmap: Bitmap = solidBitmap()) = answerNextActivity(Intent().setData(imageFile(bitmap)))

/**
 * Writes the bitmap as a lossless PNG into the activity's cache dir and returns a file Uri;
 * nanoTime in the default name keeps successive files apart.
 */
fun AppRule.imageFile(bitmap: Bitmap, name: String = "picked-${System.nanoTime()}.png"): Uri {
    val file = File(activity.cacheDir, name)
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return Uri.fromFile(file)
}

/** The camera's full-size picture (TakePicture): written into the Uri the app handed over. */
fun AppRule.answerFullSizeCamera(bitmap: Bitmap = solidBitmap()) {
    // Peeks rather than takes, so the same intent is still queued for answerNextActivity to
    // consume at the end.
    val started = checkNotNull(shadowOf(activity).peekNextStartedActivityForResult()) { "Nenhuma activity foi aberta." }
    // The app must have put EXTRA_OUTPUT on the intent, as TakePicture does, or the test fails
    // here.
    val output = checkNotNull(started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)) { "A câmera não recebeu onde gravar." }
    // The picture is written before the result arrives, so the app finds it when it reads the Uri.
    activity.contentResolver.openOutputStream(output)!!.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    // TakePicture's result carries no data; RESULT_OK alone reports success.
    answerNextActivity(null)
}
