// Stand-in for the zextrasauth sign-in library: a screen that the stand-in never opens (sign-in happens on ZxAuthActivity); shown plainly.
package com.jalretia.zextrasauth.screens.startup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import com.jalretia.zextrasauth.R
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@AndroidEntryPoint
class StartupFragment : Fragment(R.layout.fragment_startup)

@HiltViewModel
class StartupViewModel @Inject constructor() : ViewModel()
