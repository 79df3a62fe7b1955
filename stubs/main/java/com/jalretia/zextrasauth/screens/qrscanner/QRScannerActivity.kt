// Stand-in for the zextrasauth sign-in library: a screen that the stand-in never opens (sign-in happens on ZxAuthActivity); shown plainly.
package com.jalretia.zextrasauth.screens.qrscanner

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import com.jalretia.zextrasauth.R
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@AndroidEntryPoint
class QRScannerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_q_r_scanner)
    }
}

@HiltViewModel
class QRScannerViewModel @Inject constructor() : ViewModel()
