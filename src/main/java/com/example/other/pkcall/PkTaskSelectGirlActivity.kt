/*
 * Shows a Compose list of girls held in TaskSelectGirlViewModel and turns taps into navigation.
 * The list is requested once in onCreate and again through the screen's retry callback. The other
 * two callbacks drop null girls and open either the author detail page or a video call. Both paths
 * copy the girl's fields into intent extras and set the IS_THREESOME flag. The video call reuses
 * Page_Url as its page, origin and source channel.
 */
package com.example.other.pkcall

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import app.constants.PageNames
import com.example.config.StatusBarHelper
import com.example.config.base.BaseComponentActivity
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.Girl
import com.example.other.author.AuthorDetailActivity
import com.example.other.author.AuthorFragment
import com.example.other.play.PlayVideoNewActivity

class PkTaskSelectGirlActivity : BaseComponentActivity() {

    val Page_Url = "ThreesomeTaskSelectGirl"
    private val taskSelectGirlViewModel by viewModels<TaskSelectGirlViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // The callbacks are, in order: reload, open profile, start video call.
            PkTaskSelectGirlScreen(
                taskSelectGirlViewModel,
                {
                    taskSelectGirlViewModel.initLoad()
                },
                { girl ->
                    girl?.let { toProfile(it) }
                },
                { girl ->
                    girl?.let { toVideoCall(it) }
                },
            )
        }
        // onCreate runs again after recreation while the ViewModel survives, so each recreation
        // sends another request.
        taskSelectGirlViewModel.initLoad()
        StatusBarHelper.setStatusBar(this)
    }

    private fun toProfile(girl: Girl) {
        // author detail
        SensorLogReporter.setSecondPageName(PageNames.getSecondPageName())
        SensorLogReporter.setFirstPageName(PageNames.getFirstPageName())
        SensorLogReporter.setPreviousPageAlt(PageNames.getSecondPageName())
        SensorLogReporter.setPreviousPageDefault(PageNames.getSecondPageName())
        SensorLogReporter.setTriggerPageDefault(PageNames.getFirstPageName())

        val bundle = Bundle()
        bundle.putString(AuthorFragment.Companion.getAuthorUdidKey(), girl.udid)
        bundle.putString(AuthorFragment.Companion.getAuthorAvatorKey(), girl.avatar)
        bundle.putString(AuthorFragment.Companion.getAuthorNameKey(), girl.nickname)
        bundle.putString(AuthorFragment.Companion.getAuthorTypeKey(), girl.type)
        // The profile bundle carries the same IS_THREESOME flag that the video-call path sets.
        bundle.putBoolean(PlayVideoNewActivity.Companion.IS_THREESOME, true)
        val intent = Intent(this, AuthorDetailActivity::class.java)
        intent.putExtras(bundle)
        this.startActivity(intent)
    }

    private fun toVideoCall(girl: Girl) {
        val intent = Intent(this, PlayVideoNewActivity::class.java)
        intent.putExtra(PlayVideoNewActivity.Companion.ARG_PARAM_DATA, girl)
        intent.putExtra(PlayVideoNewActivity.Companion.ARG_PARAM_VIDEO, -1)
        intent.putExtra(PlayVideoNewActivity.Companion.ARG_MUST_THIS_GIRL, true)
        intent.putExtra(PlayVideoNewActivity.Companion.ARG_PARAM_PAGE_URL, Page_Url)

        // The author type extra is added only for a non-blank type, so the receiver finds it
        // absent otherwise.
        if (!girl?.type.isNullOrBlank()) {
            intent.putExtra(PlayVideoNewActivity.Companion.ARG_PARAM_AUTHOR_TYPE, girl.type)
        }

        // Author id and udid each fall back to the other when blank. For example, authorId "" with
        // udid "u7" sends "u7" for both extras.
        if (girl?.authorId.isNullOrBlank()) {
            intent.putExtra(PlayVideoNewActivity.Companion.ARG_PARAM_AUTHOR_ID, girl.udid)
        } else {
            intent.putExtra(PlayVideoNewActivity.Companion.ARG_PARAM_AUTHOR_ID, girl?.authorId)
        }

        if (girl?.udid.isNullOrBlank()) {
            intent.putExtra(
                PlayVideoNewActivity.Companion.ARG_PARAM_AUTHOR_UDID, girl?.authorId
            )
        } else {
            intent.putExtra(PlayVideoNewActivity.Companion.ARG_PARAM_AUTHOR_UDID, girl?.udid)
        }
        intent.putExtra(PlayVideoNewActivity.Companion.ARG_PARAM_FROM, Page_Url)
        intent.putExtra(PlayVideoNewActivity.Companion.ARG_PARAM_AUTHOR_SOURCE_CHANNEL, Page_Url)
        intent.putExtra(PlayVideoNewActivity.Companion.IS_THREESOME, true)
        startActivity(intent)
    }
}
