/*
 * Covers the sign-in screen from a signed-out start. In the first case a successful sign-in stores
 * the server's user id and opens the WebSocket. In the second a wrong password shows the
 * credentials error while initial setup stays undone. Both tests drive the screen through the
 * AppTest helpers and poll with waitUntil for results that arrive asynchronously.
 */
package com.jalretia.team

import android.widget.TextView
import com.jalretia.team.Activities.Main.MainActivity
import com.jalretia.team.Managers.Network.WSManager
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.zextrasauth.screens.ZxAuthActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SignInTest : AppTest() {
    @Test
    fun startsSignedOutThenSignsInAndConnects() {
        startSignedIn("alice@team.test")
        assertEquals(server.userId("alice@team.test"), PreferencesManager.userUUID)
        // The client side is checked at once, while the server's client count is polled, because
        // the server may register the connection later.
        assertTrue(WSManager.isConnected())
        waitUntil("the socket on the server") { server.connectedClients("alice@team.test") == 1 }
    }

    @Test
    fun wrongPasswordIsShownOnTheSignInScreen() {
        launch(MainActivity::class.java)
        val screen = launchStarted(ZxAuthActivity::class.java)
        signInOnScreen(screen, "alice@team.test", "wrong")
        val error = screen.findViewById<TextView>(com.jalretia.zextrasauth.R.id.error_textView)
        // The error text is filled asynchronously, so it is polled before its content is compared.
        waitUntil("the error") { error.text.isNotEmpty() }
        assertEquals(screen.getString(com.jalretia.zextrasauth.R.string.zxauth_error_credentials), error.text.toString())
        // A failed sign-in must leave initial setup undone.
        assertFalse(PreferencesManager.initialSetupDone)
    }
}
