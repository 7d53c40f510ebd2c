/*
 * Forwards launches to HomePageActivity by copying this intent's extras and data URI onto a new
 * intent, starting it and finishing itself. Before super.onCreate, it stops AutoSize when the
 * device model is in the config's disabled list or AutoSize is disabled in config. The check is
 * skipped if AutoSize is already stopped.
 */
package lover.heart.date.sweet.sweetdate

import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.example.config.CommonConfig
import com.example.config.base.BaseActivity
import lover.heart.date.sweet.sweetdate.databinding.ActivityHome1Binding
import lover.heart.date.sweet.sweetdate.home.HomePageActivity
import me.jessyan.autosize.AutoSizeConfig

class HomeActivity : BaseActivity() {
    private var binding: ActivityHome1Binding? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        if (!AutoSizeConfig.getInstance()
                .isStop
        ) {
            val config = CommonConfig.getInstance()
            if (config.getAutoSizeDisabledModels().contains(Build.MODEL) || config.isAutoSizeDisabled) {
                AutoSizeConfig.getInstance().stop(this)
            }
        }
        super.onCreate(savedInstanceState)
        binding = ActivityHome1Binding.inflate(layoutInflater)
        setContentView(binding!!.root)
        val intent = Intent(this, HomePageActivity::class.java)
        val bundle2 = getIntent().extras
        if (bundle2 != null) {
            intent.putExtras(bundle2)
        }
        val data = getIntent().data
        if (data != null) {
            intent.data = data
        }
        startActivity(intent)
        // Finishing right after startActivity keeps this activity off the back stack.
        finish()
    }
}
