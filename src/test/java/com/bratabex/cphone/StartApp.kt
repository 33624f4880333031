package com.bratabex.cphone

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (see README): the stand-in server and the app under Robolectric, its host here.
 * With -Dstart.account=new an account is first made through the stand-in. Prints what the screen
 * shows and saves it as app/target/start/screen.png. Not one of the tests: surefire runs it only
 * when asked for by name.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    companion object {
        @JvmStatic @BeforeClass fun host() = AppHost.host()
    }

    @Test
    fun start() {
        AppHost.standIn()
        if (System.getProperty("start.account") == "new") {
            val user = AppHost.register()
            AppHost.signIn(user)
            println("Account ${user.login} made through the stand-in")
        }
        val activity = AppHost.launch().get()
        // The condition is always false, so only the limit of 5 ends this wait, giving the
        // launched app that long to settle before its screen is read.
        AppHost.idleUntil(5) { false }
        val decor = activity.window.decorView
        println("Screen: ${activity.supportFragmentManager.fragments.joinToString { it.javaClass.simpleName }}")
        println(AppHost.texts(decor).joinToString("\n"))
        // coerceAtLeast(1) keeps createBitmap from getting a zero width or height, which it
        // rejects, if the decor view was never laid out.
        val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        // The path is relative to the working directory, and mkdirs creates target/start on the
        // first run.
        val png = File("target/start/screen.png").apply { parentFile.mkdirs() }
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${png.absolutePath}")
    }
}
