/*
 * The start test launches the app through launch and lays the decor view out at display size when
 * no layout pass has run. It then prints the view's visible texts and draws it into a PNG. launch
 * follows the launcher's hand-off: Robolectric records the second start rather than performing it,
 * so that start is read back and built by hand. visibleTexts walks the view tree to produce the
 * printed list.
 */
package ru.ixrobex.alexangan.zvonilka

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as Android would: the Application of the manifest, then the activity that answers
 * MAIN/LAUNCHER, then the screen that one opens. Prints that screen's visible texts and saves a
 * screenshot (target/start-screen.png, or -Dscreenshot=FILE). Run: mvn -B -ntp test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        val screen = launch()
        val root = screen.window.decorView
        // A width of zero means no layout pass ran. The view is then measured and laid out at the
        // display size, 720 by 1280 pixels for 360x640 dp at xhdpi, since createBitmap rejects a
        // zero size.
        if (root.width == 0) {
            val metrics = screen.resources.displayMetrics
            root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, root.measuredWidth, root.measuredHeight)
        }
        println("Screen: ${screen.javaClass.name}")
        visibleTexts(root).forEach { println("  $it") }
        val png = File(System.getProperty("screenshot", "target/start-screen.png"))
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // absoluteFile gives a bare file name a parent directory; that directory, such as target,
        // may still need creating.
        png.absoluteFile.parentFile.mkdirs()
        // PNG is lossless, so the quality value of 100 is ignored.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${png.absolutePath}")
    }

    companion object {
        /** The screen the launcher hands over to, created and resumed. */
        fun launch(): Activity {
            val app = RuntimeEnvironment.getApplication()
            val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
            // single() fails the run unless the manifest has exactly one launcher activity.
            val launcher = app.packageManager.queryIntentActivities(intent, 0).single().activityInfo
            intent.setClassName(launcher.packageName, launcher.name)
            // setup takes the launcher through create, start and resume. The activity it starts is
            // only recorded, and is read back below.
            Robolectric.buildActivity(Class.forName(launcher.name).asSubclass(Activity::class.java), intent).setup()
            val next = shadowOf(app).nextStartedActivity ?: error("the launcher opened no screen")
            // Built with the recorded intent, so its extras reach the screen.
            val screen = Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next)
                .setup().get()
            // Runs the tasks posted to the main looper during setup before the screen is returned.
            shadowOf(Looper.getMainLooper()).idle()
            return screen
        }

        /**
         * Walks depth first in child order. isShown is false when the view or any ancestor is not
         * visible, which prunes hidden subtrees. TextView subclasses such as buttons count, and
         * blank texts are skipped.
         */
        fun visibleTexts(view: View): List<String> = when {
            !view.isShown -> emptyList()
            view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
            view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
            else -> emptyList()
        }
    }
}
