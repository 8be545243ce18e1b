/*
 * Not a test: build/start.sh runs this to start the app as a user would, with the content API
 * stand-in running, then prints the texts on screen and saves target/screenshot.png.
 */
package fr.norlera.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Native graphics mode makes view.draw below render real pixels; the qualifiers fix screen size
 * and density so screenshots match.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppLauncher {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        // use closes StubApi at the end, stopping its server even when a step throws.
        StubApi().use {
            val scenario = launchApp()
            // The first load has ended once the progress bar is gone.
            val loading = SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)
            // Loops while any node has ProgressBarRangeInfo; waitForIdle lets the main looper
            // deliver the load's results. There is no deadline, so a load that never ends keeps it
            // looping.
            while (compose.onAllNodes(loading).fetchSemanticsNodes().isNotEmpty()) {
                compose.waitForIdle()
                Thread.sleep(50)
            }
            // System properties choose what to show: tab clicks the first node with that text,
            // open scrolls to it and clicks it, and settings=true clicks the second top-bar
            // button. The tab is chosen before open, so an item of that tab can be opened.
            System.getProperty("tab")?.let { compose.onAllNodesWithText(it)[0].performClick() }
            System.getProperty("open")?.let { compose.onAllNodesWithText(it)[0].performScrollTo().performClick() }
            if (System.getProperty("settings") == "true") compose.topBarButton(1).performClick()
            compose.waitForIdle()
            println("--- on screen ---")
            // The unmerged tree prints each text on its own instead of merged into its clickable
            // parent.
            printTexts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                // The decor view is drawn into a bitmap of its size, on the main thread through
                // onActivity, then saved as PNG.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            println("--- saved target/screenshot.png ---")
        }
    }

    private fun printTexts(node: SemanticsNode) {
        // Texts print as they are, content descriptions in brackets, depth first.
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println(it.text) }
        node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { println("[$it]") }
        node.children.forEach(::printTexts)
    }
}
