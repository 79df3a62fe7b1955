// Stand-in for the zextrasauth sign-in library: its sign-in screen (server address, e-mail, password), which calls ZxAuthConfig's callbacks.
package com.jalretia.zextrasauth.screens

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import com.jalretia.zextrasauth.R
import com.jalretia.zextrasauth.ZxAuth
import com.jalretia.zextrasauth.ZxAuthConfig
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@AndroidEntryPoint
class ZxAuthActivity : AppCompatActivity() {
    companion object {
        private const val EXTRA_ERROR = "EXTRA_ERROR"

        /** Opens the screen in a new task, alone; [error] is shown at once. */
        fun start(context: Context, error: String? = null) {
            val intent = Intent(context, ZxAuthActivity::class.java)
                .putExtra(EXTRA_ERROR, error)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(intent)
        }
    }

    @Inject
    lateinit var zxAuth: ZxAuth

    override fun onCreate(savedInstanceState: Bundle?) {
        (ActivityComponentManager(this).generatedComponent() as ZxAuthActivity_GeneratedInjector).injectZxAuthActivity(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zx_auth)
        val serverEditText = findViewById<EditText>(R.id.server_editText)
        val emailEditText = findViewById<EditText>(R.id.email_editText)
        val passwordEditText = findViewById<EditText>(R.id.password_editText)
        val loginButton = findViewById<Button>(R.id.login_button)
        val errorTextView = findViewById<TextView>(R.id.error_textView)

        zxAuth.currentAccount?.let {
            serverEditText.setText(it.server)
            emailEditText.setText(it.email)
        }
        errorTextView.text = intent.getStringExtra(EXTRA_ERROR)
        ZxAuthConfig.onLoginPageShowedCode()

        loginButton.setOnClickListener {
            loginButton.isEnabled = false
            errorTextView.text = null
            zxAuth.signIn(
                serverEditText.text.toString().trim(),
                emailEditText.text.toString().trim(),
                passwordEditText.text.toString()
            ) { error ->
                runOnUiThread {
                    if (error == null) {
                        ZxAuthConfig.performOnLoginSuccess()
                        finish()
                    } else {
                        errorTextView.text = error
                        loginButton.isEnabled = true
                    }
                }
            }
        }
        findViewById<Button>(R.id.join_meeting_button).setOnClickListener {
            ZxAuthConfig.showEnterMeetingPageCode()
        }
    }
}

@HiltViewModel
class ZxAuthViewModel @Inject constructor() : ViewModel()
