/*
 * Shows a three-column grid of alternative launcher identities, marks the one currently in use and
 * lets the user pick another to switch to. initData fills appList and marks the current entry as
 * origin by matching the running launcher class name. initView then hands that list to the adapter
 * and wires the taps. A tap on a non-origin entry stores it in chooseModel and previews it in
 * afterIcon. The change button confirms through a popup, and then changeAppIcon asks
 * SystemUtil.switchAppIcon to enable the chosen name and disable the rest, finishing on success.
 */
package lover.heart.date.sweet.sweetdate.profile.ui.camouflage

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.MmkvPreferences
import com.example.config.R
import com.example.config.StatusBarHelper
import com.example.config.SystemUtil
import com.example.config.ViewUtils
import com.example.config.base.BaseActivity
import com.example.config.dp2px
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.CamouflageModel
import com.example.config.singleClick
import com.hwangjr.rxbus.RxBus
import lover.heart.date.sweet.sweetdate.databinding.ActivityCamouflageBinding
import org.json.JSONObject
import app.analytics.ResultKeys
import app.constants.AuthorView
import app.constants.PrefKeys

class CamouflageActivity: BaseActivity() {

    /**
     * Null until onCreate inflates it; every access uses ?. so calls made before that do nothing.
     */
    private var binding: ActivityCamouflageBinding? = null

    private var adapter: CamouflageAppAdapter? = null
    /**
     * Handed to the adapter in initView, so initData must run first for the grid to show the
     * entries.
     */
    private var appList: MutableList<CamouflageModel> = mutableListOf()
    /**
     * Stays null until a non-origin entry is tapped; while it is null the change button does
     * nothing.
     */
    private var chooseModel: CamouflageModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCamouflageBinding.inflate(layoutInflater)
        setContentView(binding?.root)

        initData()
        initView()

        // The event is sent with an empty JSON object, and any exception is caught so that a
        // failing report cannot abort onCreate.
        var obj = JSONObject()
        try {
            UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.camouflage_pageshow, obj)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun initData() {
        // May be null. Every test below uses ?.contains(...) == true, so a null name picks
        // defaultApp for the first slot and marks no entry as origin.
        var className = SystemUtil.getCurrentLauncherName()

        appList.clear()

        // The first of the nine entries depends on which launcher class is running; the other
        // eight are always added in this order.
        if(className?.contains(".landing.LandingActivity") == true){
            appList.add(CamouflageModel(AuthorView.landingApp, false, false))
        }else{
            appList.add(CamouflageModel(AuthorView.defaultApp, false, false))
        }

        appList.add(CamouflageModel(AuthorView.gameApp, false, false))
        appList.add(CamouflageModel(AuthorView.weatherApp, false, false))
        appList.add(CamouflageModel(AuthorView.mapApp, false, false))
        appList.add(CamouflageModel(AuthorView.walletApp, false, false))
        appList.add(CamouflageModel(AuthorView.messageApp, false, false))
        appList.add(CamouflageModel(AuthorView.readApp, false, false))
        appList.add(CamouflageModel(AuthorView.rocketApp, false, false))
        appList.add(CamouflageModel(AuthorView.shieldApp, false, false))

        // Without the landing class, origin is found by removing "-" from each appName and
        // checking whether the launcher class name contains the result (an appName "a-b" matches a
        // class name containing "ab"). If several entries match, each is marked and beforeIcon
        // shows the last one.
        if(className?.contains(".landing.LandingActivity") == true){
            appList[0].isOrigin = true
            setIcon(appList[0].appName ?: "", binding?.beforeIcon)
        }else{
            for(model in appList){
                if(model.appName.isNullOrEmpty()){
                    continue
                }
                if(className?.contains(model.appName?.replace("-", "").toString()) == true){
                    model.isOrigin = true
                    setIcon(model.appName ?: "", binding?.beforeIcon)
                }
            }
        }
    }

    /**
     * Uses the same name-to-drawable mapping as the adapter's convert, so a new entry needs a
     * branch in both. An unmatched name leaves the view unchanged, and a null view makes this a
     * no-op.
     */
    private fun setIcon(type: String, showView: ImageView?) {

        if(type == AuthorView.landingApp || type == AuthorView.defaultApp){
            showView?.let {
                it.setImageResource(ViewUtils.getAppIconRes())
            }
        }
        else if(type == AuthorView.gameApp){
            showView?.let {
                it.setImageResource(R.drawable.fake_icon_game)
            }
        }
        else if(type == AuthorView.weatherApp){
            showView?.let {
                it.setImageResource(R.drawable.fake_icon_weather)
            }
        }
        else if(type == AuthorView.mapApp){
            showView?.let {
                it.setImageResource(R.drawable.fake_icon_map)
            }
        }
        else if(type == AuthorView.walletApp){
            showView?.let {
                it.setImageResource(R.drawable.fake_icon_wallet)
            }
        }
        else if(type == AuthorView.messageApp){
            showView?.let {
                it.setImageResource(R.drawable.fake_icon_message)
            }
        }
        else if(type == AuthorView.readApp){
            showView?.let {
                it.setImageResource(R.drawable.fake_icon_read)
            }
        }
        else if(type == AuthorView.rocketApp){
            showView?.let {
                it.setImageResource(R.drawable.fake_icon_rocket)
            }
        }
        else if(type == AuthorView.shieldApp){
            showView?.let {
                it.setImageResource(R.drawable.fake_icon_shield)
            }
        }

    }

    @SuppressLint("NotifyDataSetChanged")
    private fun initView() {

        // The status bar is made translucent on the next line, so the bar is padded by the status
        // bar height to keep its content below it.
        binding?.barLayout?.setPadding(0, StatusBarHelper.getStatusBarHeight(this), 0, dp2px(10f))

        StatusBarHelper.setTranslucentStatusBar(this)

        binding?.backBtn?.singleClick {
            finish()
        }

        adapter = CamouflageAppAdapter(lover.heart.date.sweet.sweetdate.R.layout.item_camouflage, appList)

        val layoutManager = GridLayoutManager(this@CamouflageActivity, 3)
        binding?.iconRv?.layoutManager = layoutManager
        binding?.iconRv?.adapter = adapter

        adapter?.setOnItemChildClickListener { _, _, position ->
            adapter?.let {

                // Rejects positions outside the list, including the -1 the adapter forwards when a
                // cell is no longer bound.
                if(position < 0 || position >= it.data.size){
                    return@setOnItemChildClickListener
                }
                var data = it.data[position] as CamouflageModel

                // The origin entry cannot be chosen; tapping it keeps any previous choice and
                // preview.
                if(!data.isOrigin){

                    var appList = it.data

                    // Clearing every flag before setting one keeps at most one entry chosen. The
                    // full notify then redraws both the old and the new frame.
                    for(model in appList){
                        var appInfo = model as CamouflageModel
                        appInfo.isChoose = false
                    }

                    data.isChoose = true
                    this.adapter?.notifyDataSetChanged()

                    chooseModel = data

                    setIcon(data.appName ?: "", binding?.afterIcon)
                }

            }
        }

        binding?.changeBtn?.singleClick {
            if(chooseModel != null){

                // Captured now so the popup's callback switches to the entry chosen when the popup
                // was shown, even if chooseModel changes later.
                var model = chooseModel
                var title = getString(R.string.tips_str)
                // The second tip string is wrapped in a white font tag and passed as the format
                // argument of the main tip.
                var content = getString(R.string.change_app_icon_tip_content, "<font color='#FFFFFF'>" + getString(R.string.change_app_icon_tip2) + "</font>")
                var okText = getString(R.string.ok)
                var noText = getString(R.string.cancel)

                var popupWindow = PopuWindowsHint.createHintPopup(this@CamouflageActivity, title, content, okText, noText, {
                    changeAppIcon(model)
                }, isSingleChoise = true)
                // The popup is created first, but it is only shown while the activity is neither
                // finishing nor destroyed.
                if (isFinishing || isDestroyed) return@singleClick
                popupWindow.show(it, this@CamouflageActivity, "change_app_icon_btn")
            }
        }

    }

    /**
     * Returns without effect for a null model or a missing adapter. Otherwise it collects every
     * entry whose appName differs from the chosen one and passes the chosen name plus those names
     * to switchAppIcon. Picking one of the nine entries sends its name and the other eight, the
     * origin included; a null name is sent as "".
     */
    private fun changeAppIcon(model: CamouflageModel?) {

        if(model != null){

            if(adapter == null){
                return
            }
            var list: MutableList<CamouflageModel> = mutableListOf()

            var allList = adapter!!.data
            for(item in allList){
                if(item.appName != model.appName){
                    list.add(item)
                }
            }

            var nameArray: MutableList<String> = mutableListOf()
            for(item in list){
                nameArray.add(item.appName ?: "")
            }

            var changeModel = SystemUtil.switchAppIcon(model.appName ?: "", nameArray)
            // On success the result is logged, the changed flag is persisted, "CHANGE_APP_ICON" is
            // posted on RxBus and the screen closes. On failure only the result is logged, so the
            // user can try again.
            if(changeModel){
                SensorLogReporter.logCamouflageTrigger(ResultKeys.getSuccess())
                MmkvPreferences.getDefault().putBoolean(PrefKeys.appIconChanged, true)
                RxBus.get().post("CHANGE_APP_ICON", "")
                finish()
            }else{
                SensorLogReporter.logCamouflageTrigger(ResultKeys.getFailed())
            }

        }

    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
