package lover.heart.date.sweet.sweetdate.login

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.analytics.LogKeys
import app.constants.PrefKeys
import app.misc.AvatarSaver
import app.misc.NotificationHelper
import app.network.ApiProvider
import com.example.config.AppContextHolder
import com.example.config.CommonConfig
import com.example.config.MmkvPreferences
import com.example.config.ViewUtils
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.singleClick
import io.reactivex.schedulers.Schedulers
import lover.heart.date.sweet.sweetdate.R
import lover.heart.date.sweet.sweetdate.databinding.FragmentLoginBinding
import com.zyyoona7.popup.EasyPopup
import me.jessyan.autosize.utils.AutoSizeUtils
import org.json.JSONObject

class LoginFragment : BaseJavisFragment() {
    private var param1: String? = null
    private var param2: String? = null
    val insLogin = 2342

    private var _binding: FragmentLoginBinding? = null

    private val binding: FragmentLoginBinding?
        get() = _binding

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == insLogin) {
            handleIcon(data)
        }
    }

    // Stores the profile returned by the web login and syncs it to the server.
    private fun handleIcon(data: Intent?) {
        if (data != null) {
            val avatar = data.getStringExtra("avatar")
            if (avatar != null) {
                CommonConfig.AccountManager.getInstance().userAvatar = avatar
            }
            val name = data.getStringExtra("name")
            NotificationHelper.showMessage("Log in success: $name")
            if (name != null) {
                CommonConfig.AccountManager.getInstance().name = name
            }
            ApiProvider.getApi()
                .uploadProfile(
                        avatar!!,
                        name!!,
                        CommonConfig.AccountManager.getInstance().userId,
                        CommonConfig.AccountManager.getInstance().token
                )
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(
                        {},
                        {}
                )
            AvatarSaver.saveAvatar(AppContextHolder.appContext, avatar, name)
            // Hands the Instagram profile on to the login page that opened this one (its request 1213).
            activity?.setResult(WebViewActivity.REQUEST_CODE, data)
            activity?.finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentLoginBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.back?.singleClick {
            activity?.finish()
        }
        binding?.fbLayout?.singleClick {
            startActivityForResult(
                Intent(context, WebViewActivity::class.java)
                    .apply {
                        putExtra("website", "ins")
                    },
                insLogin
            )
            val context = JSONObject()
            try {
                context.put(LogKeys.getPlatformKey(), "Instagram")
                context.put(LogKeys.typeKey(), "BUTTON")
                context.put(LogKeys.actionKey(), "REDIRECT")
                context.put("page_url", "Login")
                UiLogHandler.getInstance().reportClick(context)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        binding?.twitterLayout?.singleClick {
            val context = JSONObject()
            try {
                context.put(LogKeys.getPlatformKey(), "Mail")
                context.put(LogKeys.typeKey(), "BUTTON")
                context.put(LogKeys.actionKey(), "REDIRECT")
                context.put("page_url", "Login")
                UiLogHandler.getInstance().reportClick(context)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val popup = EasyPopup.create()
                .setContentView(
                    this@LoginFragment.context,
                    R.layout.popu_mail_login,
                    AutoSizeUtils.dp2px(this@LoginFragment.context, 400f),
                    AutoSizeUtils.dp2px(this@LoginFragment.context, 450f)
                )
                .setFocusAndOutsideEnable(false)
                .setOnDismissListener {}
                .apply()
            val title = popup.findViewById<TextView>(R.id.title)
            val etEmail = popup.findViewById<EditText>(R.id.et_email)
            val etPw = popup.findViewById<EditText>(R.id.et_pw)
            val btnLogin = popup.findViewById<TextView>(R.id.btn_login)
            popup.findViewById<View>(R.id.tip_layout).singleClick {
                if (title.text == "Sign in") {
                    title.text = "Sign up"
                    btnLogin.text = "Login"
                    val context = JSONObject()
                    try {
                        context.put(LogKeys.getPlatformKey(), "Sign_up")
                        context.put(LogKeys.typeKey(), "TEXT")
                        context.put(LogKeys.actionKey(), "OPEN")
                        context.put("page_url", "Login")
                        UiLogHandler.getInstance().reportClick(context)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    title.text = "Sign up"
                    btnLogin.text = "Sign up"
                }
            }
            btnLogin.singleClick {
                var email = etEmail.text?.toString()
                val password = etPw.text?.toString()
                if (email.isNullOrEmpty() || password.isNullOrEmpty()) {
                    NotificationHelper.showMessage("please input your info")
                    return@singleClick
                } else {
                    // Only the part before "@" is kept as the user name
                    if(email.contains("@")){
                        email = email.substring(0, email.indexOf("@"))
                    }
                    MmkvPreferences.getDefault().putString(PrefKeys.AdKeysHolder.emailKey(), email)
                    CommonConfig.AccountManager.getInstance().name = email
                    MmkvPreferences.getDefault().putString(PrefKeys.AdKeysHolder.passwordKey(), password)
                }

                popup?.dismiss()
                activity?.finish()

                val context = JSONObject()
                try {
                    context.put(LogKeys.getPlatformKey(), if (title.text == "Sign in") "Login" else "Sign_up")
                    context.put(LogKeys.typeKey(), "BUTTON")
                    context.put(LogKeys.actionKey(), if (title.text == "Sign in") "LOGIN" else "SIGN_UP")
                    context.put("page_url", "Login")
                    context.put("click_label", "1")
                    UiLogHandler.getInstance().reportClick(context)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }


            popup.showAtLocation(view, Gravity.CENTER, 0, 0)
        }
    }

    var loading: Dialog? = null
    fun hideLoading() {
        loading?.dismiss()
    }

    fun showloading() {
        if (loading == null) {
            loading = ViewUtils.createLoadingDialog(context!!, "", true)
        }
        loading?.show()
    }

    companion object {
        fun createInstance(param1: String, param2: String) =
            LoginFragment().apply {
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }


        @JvmStatic
        fun newInstance(param1: String, param2: String) = createInstance(param1, param2)
    }
}
