package com.jalretia.team

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import androidx.core.content.FileProvider
import com.jalretia.team.Activities.Main.MainActivity
import com.jalretia.team.Managers.Network.WSManager
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.zextrasauth.screens.ZxAuthActivity
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import teamserver.TeamServer
import java.time.Duration

/** The app as it starts, against a fresh server replacement, with the helpers every test needs. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        /** Before the app starts: its HTTP clients read the trusted certificates when they are built. */
        @BeforeClass @JvmStatic
        fun trustServer() = TeamServer.trustCertificate()
    }

    lateinit var server: TeamServer
    val app get() = RuntimeEnvironment.getApplication()
    val controllers = mutableListOf<ActivityController<*>>()

    @Before
    fun startServer() {
        server = TeamServer().start()
    }

    @After
    fun stopAll() {
        controllers.asReversed().forEach { runCatching { it.pause().stop().destroy() } }
        // ProcessLifecycleOwner, a process-wide singleton, sends its stop 700 ms after the last activity's
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        } finally {
            WSManager.disconnectSocket()
            RealmManager.dropAll()
            server.close()
            // The socket manager, a process-wide singleton, outlives this test's application: what the closed server's
            // sockets still report lands now, and the next test starts with no attempt or retry loop of this one.
            Thread.sleep(200)
            for (field in listOf("connectionInProgress" to false, "retryConnectionHandler" to null))
                WSManager::class.java.getDeclaredField(field.first).apply { isAccessible = true }.set(null, field.second)
            // FileProvider keeps each authority's paths, this test's directories, in a process-wide cache
            FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.set(null, HashMap<String, Any>())
        }
    }

    /** Runs the main looper (and its clock) until [condition] holds. */
    fun waitUntil(what: String = "condition", timeoutMs: Long = 15_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T {
        val controller = Robolectric.buildActivity(type, intent).setup()
        controllers += controller
        return controller.get()
    }

    /** [screen] built again from its saved state, as after a rotation. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> recreate(screen: T): T = (controllers.single { it.get() === screen } as ActivityController<T>).recreate().get()

    /** The next activity the app started, launched as Android would. */
    fun <T : Activity> launchStarted(type: Class<T>): T {
        var intent: Intent? = null
        waitUntil("${type.simpleName} to start") {
            intent = shadowOf(app).nextStartedActivity
            intent != null && intent!!.component?.className == type.name
        }
        return launch(type, intent)
    }

    /** Fills in the sign-in screen and presses its button. */
    fun signInOnScreen(screen: ZxAuthActivity, email: String, password: String = "secret") {
        screen.findViewById<EditText>(com.jalretia.zextrasauth.R.id.server_editText).setText(server.url())
        screen.findViewById<EditText>(com.jalretia.zextrasauth.R.id.email_editText).setText(email)
        screen.findViewById<EditText>(com.jalretia.zextrasauth.R.id.password_editText).setText(password)
        screen.findViewById<Button>(com.jalretia.zextrasauth.R.id.login_button).performClick()
    }

    /** From the launcher to the main screen, signed in as [email], with the first sync done. */
    fun startSignedIn(email: String = "alice@team.test"): MainActivity {
        launch(MainActivity::class.java)
        signInOnScreen(launchStarted(ZxAuthActivity::class.java), email)
        val main = launchStarted(MainActivity::class.java)
        waitUntil("the first sync") { PreferencesManager.initialSetupDone && WSManager.syncDone }
        return main
    }
}
