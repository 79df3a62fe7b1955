// Stand-in for the zextrasauth sign-in library: a screen that the stand-in never opens (sign-in happens on ZxAuthActivity); shown plainly.
package com.jalretia.zextrasauth.screens.signingin

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import com.jalretia.zextrasauth.R
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@AndroidEntryPoint
class SigningInFragment : Fragment(R.layout.fragment_signing_in)

@HiltViewModel
class SigningInViewModel @Inject constructor() : ViewModel()
