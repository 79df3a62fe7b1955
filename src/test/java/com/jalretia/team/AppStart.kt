package com.jalretia.team

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import org.robolectric.config.ConfigurationRegistry
import java.io.File

/**
 * The start (README): the server replacement on 127.0.0.1 with its users, then the app as Android
 * starts it (TeamApplication, the launcher activity), signed in through the sign-in screen; prints
 * what the main screen shows and, with native graphics, writes a screenshot of it under target/.
 * Not a test of its own: `build/start.sh` runs it.
 */
class AppStart : AppTest() {
    @Test
    fun start() {
        println("Team server replacement at ${server.url()}; signing in as alice@team.test")
        val main = startSignedIn("alice@team.test")
        val root = main.window.decorView
        println("Main screen shows:")
        texts(root).forEach { println("  $it") }
        if (ConfigurationRegistry.get(GraphicsMode.Mode::class.java) == GraphicsMode.Mode.NATIVE) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/screenshots/main_screen.png").apply { parentFile.mkdirs() }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: ${file.absolutePath}")
        }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
