/*
 * Starts the full app against the test backend under Robolectric, waits for the first real screen
 * after the splash, and writes out what that screen shows.
 */
package com.dalnovo.android

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import com.dalnovo.testing.StandInRule
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The app's start command (README, "Start"), not a test: the backend stand-in, then the real
 * Application and MainActivity under Robolectric from the manifest. What the screen shows once
 * the splash is gone goes to target/app-start/: the Compose tree as text, and a screenshot where
 * Robolectric's native graphics run (-Drobolectric.graphicsMode=NATIVE; x86 only).
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    /**
     * Order 0 makes the backend rule the outer one, so the backend is up before the Compose rule
     * launches MainActivity and stays up until that rule ends.
     */
    @get:Rule(order = 0) val backend = StandInRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Koin is global, so stopping it lets the next Robolectric Application start it again.
     */
    @After fun tearDown() = stopKoin()

    @Test
    fun start() {
        println("Backend stand-in: ${backend.standIn.apiUrl}")
        // Waits up to 20 seconds for either a text-entry node or the text Negociações, whichever
        // screen appears first.
        compose.waitUntil(20_000) {
            compose.onAllNodes(hasSetTextAction() or hasText("Negociações")).fetchSemanticsNodes().isNotEmpty()
        }
        val out = File("target/app-start").apply { mkdirs() }
        // Passing Int.MAX_VALUE as the depth prints the whole tree, not just the top levels.
        File(out, "screen.txt").writeText(compose.onRoot().printToString(Int.MAX_VALUE))
        println("Compose tree: ${File(out, "screen.txt").absolutePath}")
        if (System.getProperty("robolectric.graphicsMode") == "NATIVE") {
            val view = compose.activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            // Drawing the decor view into the bitmap runs on the UI thread, which view drawing
            // requires.
            compose.runOnUiThread { view.draw(Canvas(bitmap)) }
            File(out, "screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: ${File(out, "screen.png").absolutePath}")
        }
    }
}
