/*
 * What the tests share: the app started as Android starts it, the content API stand-in from
 * stubs/, and the top bar's buttons, which carry no text.
 */
package fr.norlera.app

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.ViewModelProvider
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import com.google.firebase.provider.FirebaseInitProvider
import org.robolectric.Robolectric
import java.io.File
import java.net.Socket

/**
 * Does Android's part of the start: the manifest's providers (WorkManager's unless the test set up
 * its own), then MainActivity. LaLondeApplication has already run, as Robolectric made it.
 */
fun launchApp(realWorkManager: Boolean = true): ActivityScenario<MainActivity> {
    // A process has one Application, so lifecycle keeps its view model factory in a static; each
    // Robolectric test has a new Application, which the factory must hand to MainViewModel.
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    if (realWorkManager) Robolectric.setupContentProvider(InitializationProvider::class.java, "fr.norlera.app.androidx-startup")
    Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "fr.norlera.app.firebaseinitprovider")
    return ActivityScenario.launch(MainActivity::class.java)
}

/** Waits until a text shows, letting the main looper run the load's results. */
fun ComposeTestRule.awaitContent(text: String) {
    val deadline = System.currentTimeMillis() + 20_000
    while (onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()) {
        check(System.currentTimeMillis() < deadline) { "\"$text\" did not show" }
        waitForIdle()
        Thread.sleep(50)
    }
}

/** The top bar's buttons from left to right: back, or refresh and settings. */
fun ComposeTestRule.topBarButton(index: Int): SemanticsNodeInteraction {
    val title = onAllNodesWithText("Centre-ville").fetchSemanticsNodes().first().boundsInRoot
    val inBar = SemanticsMatcher("in the top bar") {
        SemanticsActions.OnClick in it.config && it.boundsInRoot.center.y in title.top..title.bottom
    }
    val id = onAllNodes(inBar).fetchSemanticsNodes().sortedBy { it.boundsInRoot.left }[index].id
    return onNode(SemanticsMatcher("top bar button $index") { it.id == id })
}

/** The content API stand-in (stubs/content_api.py) on the port of the app's api_base_url. */
class StubApi : AutoCloseable {
    private val process = ProcessBuilder("python3", "stubs/content_api.py", PORT.toString())
        .directory(File(System.getProperty("user.dir"))).redirectErrorStream(true)
        .redirectOutput(ProcessBuilder.Redirect.DISCARD).start()

    init {
        val deadline = System.currentTimeMillis() + 10_000
        while (runCatching { Socket("127.0.0.1", PORT).close() }.isFailure) {
            check(System.currentTimeMillis() < deadline && process.isAlive) { "content API stand-in did not start" }
            Thread.sleep(50)
        }
    }

    override fun close() {
        process.destroy()
        process.waitFor()
    }

    companion object { const val PORT = 8787 }
}
