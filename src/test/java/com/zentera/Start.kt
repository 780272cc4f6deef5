/*
 * Holds the shared test helpers and a test that renders the first screen. launch starts the
 * activity that the launcher intent names, idle drains the main looper, and prefs opens the
 * "habit_prefs" file that the tests seed and read.
 */
package com.zentera

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command (`mvn -B test -Dtest=Start`): Robolectric is this app's host here. It
 * starts MainActivity as a phone's launcher would and saves the first screen as target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        val view = launch().window.decorView
        // NATIVE graphics mode makes draw() paint real pixels into the bitmap; the view has a size
        // because setup() made it visible.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/start.png")
    }
}

/** Starts the activity that the manifest's launcher intent names, as a phone's launcher does. */
@Suppress("UNCHECKED_CAST")
fun launch(): MainActivity {
    val app = RuntimeEnvironment.getApplication()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    val activityClass = Class.forName(intent.component!!.className) as Class<MainActivity>
    // setup() runs create, start and resume and makes the window visible; idle() then runs work
    // queued during start-up.
    val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
    idle()
    return activity
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("habit_prefs", Context.MODE_PRIVATE)
