package com.obmera.medachat.ui.webviewer

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.obmera.medabase.base.view.activity.BaseActivity
import com.obmera.medabase.base.viewmodel.BaseViewModel
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.R
import com.obmera.medachat.persistence.UserInfo
import com.obmera.medachat.ui.auth.AuthDataSourceRepository
import com.obmera.medachat.utils.MiniApp
import com.calravan.core.MegaPlayerActivity
import android.widget.Toast

class WebViewerViewModel(
    private val repo: WebViewerDataSourceRepository,
    private val authRepo: AuthDataSourceRepository
) : BaseViewModel() {

    companion object {
        /**
         * Scoped to the fragment, so the same instance survives configuration changes.
         */
        fun instance(
            fragment: Fragment,
            repo: WebViewerDataSourceRepository,
            authRepo: AuthDataSourceRepository
        ) = ViewModelProviders
            .of(fragment, WebViewerViewModelFactory(repo, authRepo))
            .get(WebViewerViewModel::class.java)
    }

    /**
     * Fetched from authRepo on every read, not cached.
     */
    val userInfo : UserInfo get() = authRepo.getUserInfo()

    fun getUrlHandlers(
        activity: BaseActivity
    ): Map<String, WebViewerFragment.UrlHandlerCallback> = hashMapOf(
        "miniapp://" to object : WebViewerFragment.UrlHandlerCallback{
            override fun onUrlPicked(url: String) {
                MiniApp.open(
                    activity = activity,
                    packageId = url.substringAfter("miniapp://"),
                    userInfo = this@WebViewerViewModel.userInfo,
                    result = object : MegaPlayerActivity.IPlayerResult {
                        override fun onSuccess() {
                        }

                        override fun onError(exception: Throwable?) {
                            // Shown through the application context; only the message text comes
                            // from the activity.
                            Toast.makeText(
                                MedaApplication.INSTANCE,
                                activity.getString(R.string.webViewerMiniAppPrompt),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                )
            }

        }
    )
}
