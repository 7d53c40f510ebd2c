/*
 * Binds each entry to a grid cell: an icon chosen by appName, a label, origin styling and a chosen
 * frame. The icon mapping repeats CamouflageActivity.setIcon, so the two must name the same
 * drawables. A tap on the whole cell is forwarded as an item-child click, which is what the
 * activity's setOnItemChildClickListener receives.
 */
package lover.heart.date.sweet.sweetdate.profile.ui.camouflage

import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.AppContextHolder
import com.example.config.ViewUtils
import com.example.config.model.CamouflageModel
import com.example.config.singleClick
import app.constants.AuthorView
import lover.heart.date.sweet.sweetdate.R

class CamouflageAppAdapter(layoutResId: Int, data: MutableList<CamouflageModel>?) : BaseQuickAdapter<CamouflageModel, BaseViewHolder>(layoutResId, data) {

    /**
     * Runs on every bind of a recycled cell. The mask, text colour, typeface and frame are
     * therefore set in both branches so that no state from a previous entry remains.
     */
    override fun convert(holder: BaseViewHolder, model: CamouflageModel) {

        if(model.appName == AuthorView.landingApp || model.appName == AuthorView.defaultApp){
            holder.setImageResource(R.id.icon_iv, ViewUtils.getAppIconRes())
        }
        else if(model.appName == AuthorView.gameApp){
            holder.setImageResource(R.id.icon_iv, com.example.config.R.drawable.fake_icon_game)
        }
        else if(model.appName == AuthorView.weatherApp){
            holder.setImageResource(R.id.icon_iv, com.example.config.R.drawable.fake_icon_weather)
        }
        else if(model.appName == AuthorView.mapApp){
            holder.setImageResource(R.id.icon_iv, com.example.config.R.drawable.fake_icon_map)
        }
        else if(model.appName == AuthorView.walletApp){
            holder.setImageResource(R.id.icon_iv, com.example.config.R.drawable.fake_icon_wallet)
        }
        else if(model.appName == AuthorView.messageApp){
            holder.setImageResource(R.id.icon_iv, com.example.config.R.drawable.fake_icon_message)
        }
        else if(model.appName == AuthorView.readApp){
            holder.setImageResource(R.id.icon_iv, com.example.config.R.drawable.fake_icon_read)
        }
        else if(model.appName == AuthorView.rocketApp){
            holder.setImageResource(R.id.icon_iv, com.example.config.R.drawable.fake_icon_rocket)
        }
        else if(model.appName == AuthorView.shieldApp){
            holder.setImageResource(R.id.icon_iv, com.example.config.R.drawable.fake_icon_shield)
        }

        // Nullable; if the layout has no app_name view, every label and style step below is
        // skipped.
        var nameView: TextView? = holder.getView<TextView>(R.id.app_name)

        // landingApp and defaultApp both show the app_name label instead of their raw name. Every
        // other entry shows the word its appName starts with ("game_app" reads "Game"), or "".
        if(model.appName != AuthorView.landingApp && model.appName != AuthorView.defaultApp){
            nameView?.let {
                it.text = model.appName?.substringBefore('_')?.replaceFirstChar { c -> c.uppercase() } ?: ""
            }
        }else{
            nameView?.let {
                it.text = AppContextHolder.appContext.getString(R.string.app_name)
            }
        }

        // The origin cell shows the mask with dark bold text, while every other cell removes the
        // mask and uses grey medium text. Resources.getFont needs API 26, so older devices fall
        // back to system sans-serif in bold or normal.
        if(model.isOrigin){
            holder.setVisible(R.id.mask, true)
            nameView?.let {
                it.setTextColor(Color.parseColor("#222222"))
            }
            nameView?.let {
                if(Build.VERSION.SDK_INT >= 26){
                    it.typeface = AppContextHolder.appContext.resources.getFont(com.example.config.R.font.metropolis_bold)
                }else{
                    it.typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
                }
            }
        }else{
            holder.setGone(R.id.mask, true)
            nameView?.let {
                it.setTextColor(Color.parseColor("#666666"))
            }
            nameView?.let {
                if(Build.VERSION.SDK_INT >= 26){
                    it.typeface = AppContextHolder.appContext.resources.getFont(com.example.config.R.font.metropolis_medium)
                }else{
                    it.typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL)
                }
            }
        }

        // The frame and the check mark appear only on the entry whose isChoose is set, and both
        // are hidden again for every other entry.
        if(model.isChoose){
            holder.setVisible(R.id.icon_choose_frame, true)
            holder.setVisible(R.id.icon_choose, true)
        }else{
            holder.setVisible(R.id.icon_choose_frame, false)
            holder.setVisible(R.id.icon_choose, false)
        }

        // The listener is replaced on each bind, and bindingAdapterPosition is read at click time,
        // so the activity receives the current position or -1.
        holder.itemView?.singleClick {
            setOnItemChildClick(it, holder.bindingAdapterPosition)
        }
    }

}
