/*
 * Final guide step for the user's profile: it shows a circular avatar, a prefilled nickname field
 * and a male/female toggle, then saves them and opens HomeActivity. Picking an avatar goes through
 * lancher, whose callback writes the picked image's path and Uri to MmkvPreferences, pushes the
 * Uri string to CommonConfig, redraws userIcon and logs a choose_pic_success click. saveInfo is
 * shared by the Skip and Continue buttons, so both store the nickname and gender before leaving.
 * The handlers all read binding, which getContentView has to set before onCreate wires the views.
 */
package lover.heart.date.sweet.sweetdate.guide

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.example.config.AppContextHolder
import com.example.config.CommonConfig
import com.example.config.ImageLoader2
import com.example.config.MediaPathUtils
import com.example.config.MmkvPreferences
import com.example.config.R
import com.example.config.SystemUtil
import com.example.config.singleClick
import com.example.config.view.CircleCropTransform
import com.example.config.log.umeng.log.UiLogHandler
import app.analytics.LogKeys
import app.constants.PrefKeys
import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.HomeActivity
import lover.heart.date.sweet.sweetdate.databinding.ActivityGuideFiveBinding
import org.json.JSONObject

class GuideFiveActivity : GuideAbstractActivity() {

    private var binding: ActivityGuideFiveBinding? = null
    /**
     * The callback uses only list[0] and keeps it only when the resolver's MIME type starts with
     * image/ or images/. For example, image/png passes, while video/mp4 or a null type leaves the
     * avatar, the prefs and the log untouched.
     */
    var lancher = SystemUtil.registerPicker(this, 1) { list ->
        var uri = list[0] as Uri
        if (contentResolver.getType(uri)?.startsWith("image/") == true || contentResolver.getType(
                uri
            )?.startsWith("images/") == true
        ) {
            val uriStr = uri.toString()
            // The avatar is stored in two forms: localPath is used for display, and the Uri string
            // goes to avatarUriKey and CommonConfig.
            val localPath = MediaPathUtils.getPath(this, uri)

            // 1. 更新 SP
            MmkvPreferences.getDefault()
                .putString(PrefKeys.avatarPathKey, localPath!!)
            MmkvPreferences.getDefault()
                .putString(PrefKeys.avatarUriKey, uriStr)

            // 2. 通知 CommonConfig 更新头像
            CommonConfig.getInstance().setUserAvatar(uriStr.toString())

            ImageLoader2.with(App.getInstance())
                .load("file://" + localPath)
                .transform(CircleCropTransform(AppContextHolder.appContext))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(binding?.userIcon!!)

            // Sent only after a valid image was applied. A failure while building or sending the
            // event is only printed and does not undo the saved avatar.
            val obj = JSONObject()
            try {
                obj.put(LogKeys.elementTypeKey(), "BUTTON")
                obj.put(LogKeys.elementIdKey, "lets_start")
                obj.put(LogKeys.actionKey(), "choose_pic_success")
                obj.put("page_url", getPageName())
                UiLogHandler.getInstance().reportClick(obj)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Writes the nickname to both CommonConfig and MMKV, turning missing text into an empty
     * string. It maps the toggle to a gender string: a checked btnMale gives Male, and anything
     * else gives Female.
     */
    private fun saveInfo() {
        val nickName = binding?.userName?.text?.toString()
        CommonConfig.getInstance().setUserNickname(nickName ?: "")
        MmkvPreferences.getDefault().putString(PrefKeys.nicknameKey, nickName ?: "")
        val isMale = binding?.btnMale?.isChecked!!
        if (isMale) {
            MmkvPreferences.getDefault().putString(PrefKeys.genderKey, "Male")
        } else {
            MmkvPreferences.getDefault().putString(PrefKeys.genderKey, "Female")
        }
    }

    override fun getContentView(): View? {
        binding = ActivityGuideFiveBinding.inflate(layoutInflater)
        return binding?.root
    }

    override fun addView() {
    }

    override fun hasChecked() {
    }

    override fun getPageName(): String {
        return "Boot_page_6"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts with the default icon, which the picker callback later replaces. binding must
        // already be set here, or the !! throws.
        ImageLoader2.with(App.getInstance())
            .load(R.drawable.default_icon)
            .transform(CircleCropTransform(AppContextHolder.appContext))
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(binding?.userIcon!!)

        // Logs choose_pic before opening the picker, so this event is recorded even when no image
        // ends up applied.
        binding?.userIconLayout?.singleClick {
            val obj = JSONObject()
            try {
                obj.put(LogKeys.elementTypeKey(), "BUTTON")
                obj.put(LogKeys.elementIdKey, "lets_start")
                obj.put(LogKeys.actionKey(), "choose_pic")
                obj.put("page_url", getPageName())
                UiLogHandler.getInstance().reportClick(obj)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            SystemUtil.launch(lancher, "PICK_IMAGE")
        }

        // Skip and Continue run the same steps: save the form, open HomeActivity with
        // NEW_TASK|CLEAR_TASK so the existing task is cleared, log REDIRECT, then call
        // GuideUtils.finishGuide. Skipping still saves whatever the fields hold.
        binding?.tvSkip?.singleClick {
            saveInfo()
            var intent = Intent(this@GuideFiveActivity, HomeActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)

            val obj = JSONObject()
            try {
                obj.put(LogKeys.elementTypeKey(), "BUTTON")
                obj.put(LogKeys.elementIdKey, "lets_start")
                obj.put(LogKeys.actionKey(), "REDIRECT")
                obj.put("page_url", getPageName())
                UiLogHandler.getInstance().reportClick(obj)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            GuideUtils.finishGuide()
        }

        binding?.tvContinue?.singleClick {
            saveInfo()
            var intent = Intent(this@GuideFiveActivity, HomeActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)

            val obj = JSONObject()
            try {
                obj.put(LogKeys.elementTypeKey(), "BUTTON")
                obj.put(LogKeys.elementIdKey, "lets_start")
                obj.put(LogKeys.actionKey(), "REDIRECT")
                obj.put("page_url", getPageName())
                UiLogHandler.getInstance().reportClick(obj)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            GuideUtils.finishGuide()
        }

        binding?.userName?.setText(SystemUtil.nickname)

        binding?.userName?.requestFocus()
        // Puts the cursor after the last character; for example, a 5-letter prefilled nickname
        // gives selection 5.
        binding?.userName?.setSelection(binding?.userName?.text?.length!!)


        // Male is the default. The two handlers set both buttons explicitly so exactly one stays
        // checked, and saveInfo reads only btnMale.
        binding?.btnMale?.isChecked = true
        binding?.btnMale?.singleClick {
            binding?.btnMale?.isChecked = true
            binding?.btnFemale?.isChecked = false
        }
        binding?.btnFemale?.singleClick {
            binding?.btnMale?.isChecked = false
            binding?.btnFemale?.isChecked = true
        }
    }
}
