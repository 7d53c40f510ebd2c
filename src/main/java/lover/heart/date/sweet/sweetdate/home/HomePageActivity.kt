package lover.heart.date.sweet.sweetdate.home

import android.content.Intent
import android.os.Bundle
import app.constants.CallPathConfig
import app.constants.CommandTypes
import com.example.config.ImageLoader2
import com.example.config.RoyalPassBitmapTarget
import com.example.config.base.BaseActivity
import com.example.config.model.CommandModel
import com.example.other.chat.detail.ChatDetailActivity
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import lover.heart.date.sweet.sweetdate.R

/**
 * The main screen. HomeActivity (and a push opened while the app runs) starts it with the launch
 * extras and data; it hosts HomeFragment, which holds the tab bar and its pages, and hands those
 * extras to it as its arguments (authorId, terminatePath, backStart, notification …); a chat push's
 * extras open that chat over it.
 */
class HomePageActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_page)
        // After a recreation the fragment manager restores the fragment it already holds.
        if (savedInstanceState == null) {
            val fragment = HomeFragment.newInstance(TAG)
            intent.extras?.let { fragment.arguments?.putAll(it) }
            supportFragmentManager.beginTransaction()
                .replace(R.id.home_page_container, fragment, TAG)
                .commitNow()
            // A tapped chat push (terminatePath, the uri's path, and the host's authorId) opens her chat over home.
            val authorId = intent.getStringExtra(HomeFragment.authorId) ?: "-1"
            if (intent.getStringExtra(HomeFragment.terminate)?.trimStart('/') == CallPathConfig.chatPath().trimStart('/') && authorId != "-1") {
                startActivity(Intent(this, ChatDetailActivity::class.java).putExtra(ChatDetailActivity.getAuthorIdKey(), authorId))
            }
        }
    }

    /**
     * A popup the server asks for in a call, handed on by CommonConfig as COMMAND_MODEL: one with a picture is the
     * royal pass prompt, shown over the screen in front once the picture has loaded; its button opens the command's link.
     */
    @Subscribe(tags = [Tag("COMMAND_MODEL")], thread = EventThread.MAIN_THREAD)
    fun showCommandPopup(model: CommandModel) {
        if (model.type != CommandTypes.commandPopup() && model.type != CommandTypes.getShowPop()) return
        val picture = model.data?.imageUrl?.takeIf { it.isNotEmpty() } ?: return
        ImageLoader2.with(applicationContext).asBitmap().load(picture).into(RoyalPassBitmapTarget(model))
    }

    companion object {
        private const val TAG = "HomePageActivity"
    }
}
