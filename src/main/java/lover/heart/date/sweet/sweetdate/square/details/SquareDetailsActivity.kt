/*
 * Opens the detail page of one square post. It reads the post id, the author identifiers, an
 * optional serialized comment model and the source channel from the launching intent. It then
 * hosts a SquareDetailsFragment built from them in square_fl. Window focus changes are passed on
 * to that fragment.
 */
package lover.heart.date.sweet.sweetdate.square.details

import android.os.Bundle
import com.example.config.base.BaseActivity
import com.example.config.model.CommentModelData
import constants.ChannelSource
import lover.heart.date.sweet.sweetdate.R
import lover.heart.date.sweet.sweetdate.databinding.ActivitySquareDetailsBinding

class SquareDetailsActivity : BaseActivity() {
    private var binding: ActivitySquareDetailsBinding? = null
    var squareDetailsFragment: SquareDetailsFragment? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySquareDetailsBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        // Missing string extras become empty strings instead of null.
        val momentId = intent.getStringExtra("SQUARE_ID") ?: ""
        val authorUdid = intent.getStringExtra("AUTHOR_UDID") ?: ""
        val authorCountry = intent.getStringExtra("AUTHOR_COUNTRY") ?: ""
        val commentModel= if (intent != null) intent.getSerializableExtra("COMMENT_MODEL_DATA") else null
        // The extra key comes from the fragment, and the moment tab source is the default when the
        // extra is absent.
        val momentSource=intent?.getStringExtra(SquareDetailsFragment.getSourceChannel())?:ChannelSource.getMomentTab()
        if(commentModel!=null){
            // The comment model is cast to CommentModelData, so a serializable extra of another
            // type fails here.
            squareDetailsFragment=SquareDetailsFragment.newInstance(momentId, authorUdid,authorCountry,commentModel as CommentModelData,momentSource )
            squareDetailsFragment?.run {
                // commitNow attaches the fragment synchronously, so squareDetailsFragment is
                // already added before onCreate returns.
                supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.square_fl, this)
                    .commitNow()
            }
        }else{
            squareDetailsFragment=SquareDetailsFragment.newInstance(momentId, authorUdid,authorCountry,null,momentSource )
            squareDetailsFragment?.run {
                supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.square_fl, this)
                    .commitNow()
            }
        }

    }

    /**
     * Forwards the activity's window focus to the fragment, which has no callback of its own for
     * this event.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        squareDetailsFragment?.onWindowFocusChanged(hasFocus)
    }

}
