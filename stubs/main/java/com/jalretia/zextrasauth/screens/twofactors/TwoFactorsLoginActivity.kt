// Stand-in for the zextrasauth sign-in library: a screen that the stand-in never opens (sign-in happens on ZxAuthActivity); shown plainly.
package com.jalretia.zextrasauth.screens.twofactors

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import com.jalretia.zextrasauth.R
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@AndroidEntryPoint
class TwoFactorsLoginActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_two_factors_login)
    }
}

@HiltViewModel
class TwoFactorsViewModel @Inject constructor() : ViewModel()
