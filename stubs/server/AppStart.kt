// The README's start command, not a test: launches the manifest's launcher activity under
// Robolectric against the stand-in server, lets it hand over to the next screen, then saves a
// screenshot to target/<name>.png and prints the visible texts. Run: mvn -q test -Dtest=AppStart
package stubs.server

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.AsyncTask
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.squareup.picasso.PicassoProvider
import java.io.File
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    @Test
    fun start() {
        boot()
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val launcher = launch(launch)
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        val next = shadowOf(launcher).nextStartedActivity ?: launch
        val screen = if (next === launch) launcher else launch(next)
        settle()
        println(visibleTexts(screen).joinToString("\n"))
        println("screenshot: " + screenshot(screen, "start").absolutePath)
    }

    companion object {
        /** What the device gives the app before its first screen: the server, and the content
         * provider that the merged manifest of Picasso's AAR registers (Robolectric creates none). */
        @JvmStatic
        fun boot() {
            ApiServer.start()
            Robolectric.setupContentProvider(PicassoProvider::class.java, "com.velbelia.livon.missnepal.com.squareup.picasso")
        }

        /** Creates, starts and resumes the activity that the intent names. */
        @JvmStatic
        fun launch(intent: Intent): Activity {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<Activity>
            return Robolectric.buildActivity(cls, intent).setup().get()
        }

        /** Runs the main looper until the app's background requests are done and nothing is left. */
        @JvmStatic
        fun settle(maxMillis: Long = 10000) {
            val pool = AsyncTask.THREAD_POOL_EXECUTOR as ThreadPoolExecutor
            val looper = shadowOf(Looper.getMainLooper())
            val end = System.currentTimeMillis() + maxMillis
            var quiet = 0
            while (quiet < 4 && System.currentTimeMillis() < end) {
                looper.idle()
                Thread.sleep(40)
                quiet = if (pool.activeCount == 0 && pool.queue.isEmpty() && looper.isIdle) quiet + 1 else 0
            }
            looper.idle()
        }

        /** The texts of every shown TextView, top to bottom in tree order. */
        @JvmStatic
        fun visibleTexts(activity: Activity): List<String> {
            val texts = ArrayList<String>()
            fun walk(view: View) {
                if (!view.isShown) return
                if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
                if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
            }
            walk(activity.window.decorView)
            return texts
        }

        /** Draws the activity's window into target/<name>.png. */
        @JvmStatic
        fun screenshot(activity: Activity, name: String): File {
            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/$name.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            return file
        }
    }
}
