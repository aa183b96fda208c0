package jp.co.lorsanor.ekinet

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * The start, with Robolectric as the app's host: the booking-server stand-in and the device's key
 * store as a phone would have them, the app launched at its launcher screen and its version check
 * left to finish; then the texts on the screen are printed and a picture of it is saved as
 * target/start.png. Run it with the README's start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartExample : AppTest() {

    @Test
    fun start() {
        val screen = launch().window.decorView
        println("== " + jp.co.lorsanor.ekinet.activity.BaseActivity.frontActivity.javaClass.simpleName)
        texts(screen).forEach { println(it) }
        val picture = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(picture))
        File("target").mkdirs()
        File("target/start.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== target/start.png")
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
