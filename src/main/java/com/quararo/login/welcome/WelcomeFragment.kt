/*
 * Signs the driver in from the welcome layout. On success it starts MainActivity, passing on the
 * login activity's own intent, and finishes the login activity. The sign-in request runs on the IO
 * dispatcher within the view's lifecycle scope, so it is cancelled together with the view. API
 * errors show the server's message and network errors a common text. The button is re-enabled in
 * both cases. The sessionExpired argument controls whether the expiry notice is shown.
 */
package com.quararo.login.welcome

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import api.ApiException
import base.BaseFragment
import com.priravik.driver.ui.activities.MainActivity
import com.priravik.screen.login_impl.R
import core.R as CoreR
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import login.loginComponent
import java.io.IOException

/**
 * The welcome step: the driver signs in with login and password, then goes on to the main screen.
 * Sign-in itself belongs to a service that can't be had here; the stub server answers it.
 */
class WelcomeFragment : BaseFragment(R.layout.layout_welcome_fragment) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val loginRepository = loginComponent(requireContext()).loginRepository
        val login = view.findViewById<EditText>(R.id.etLogin)
        val password = view.findViewById<EditText>(R.id.etPassword)
        val error = view.findViewById<TextView>(R.id.tvError)
        view.findViewById<View>(R.id.tvSessionExpired).isVisible = arguments?.getBoolean("sessionExpired") == true
        // The last login is filled in only on first creation, so text typed before a configuration
        // change survives it.
        if (savedInstanceState == null) login.setText(loginComponent(requireContext()).loginSettings.lastLogin)
        view.findViewById<Button>(R.id.btnSignIn).setOnClickListener { button ->
            button.isEnabled = false
            // The previous attempt's error is cleared before the new one starts.
            error.text = null
            // The view's lifecycle scope is used so that results are never written into views that
            // no longer exist.
            viewLifecycleOwner.lifecycleScope.launch {
                try {
                    withContext(Dispatchers.IO) { loginRepository.signIn(login.text.toString(), password.text.toString()) }
                    startActivity(MainActivity.newIntent(requireContext(), requireActivity().intent))
                    requireActivity().finish()
                } catch (e: ApiException) {
                    error.text = e.message
                } catch (e: IOException) {
                    error.setText(CoreR.string.network_error_message)
                } finally {
                    // Runs after success too, though the activity is already finishing by then.
                    button.isEnabled = true
                }
            }
        }
    }
}
