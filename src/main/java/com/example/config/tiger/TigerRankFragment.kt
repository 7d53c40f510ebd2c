/*
 * Shows a ranking screen whose styling, data source and tap targets depend on a type string passed
 * in through the fragment arguments. Creating the view runs initView, which colours the three
 * podium slots and then calls getData. getData fetches on the io scheduler and delivers the result
 * on the main thread to handleData. handleData switches between the ranking layout and the empty
 * layout, and setView fills the podium and puts later entries into a RecyclerView. The nullable
 * binding and the CompositeDisposable are shared by these steps, and both are released in
 * onDestroyView.
 */
package com.example.config.tiger

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.constants.GenderTypes
import app.constants.GenderValues
import app.network.ApiProvider
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.config.AppManager
import com.example.config.LevelDrawables
import com.example.config.R
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.databinding.FragmentTigerRankBinding
import com.example.config.model.CommonItemList
import com.example.config.model.Girl
import com.example.config.model.TigerRankUserItem
import com.example.config.singleClick
import com.example.config.view.CircleCropTransform
import com.example.config.CacheKeyGlideUrl
import com.hwangjr.rxbus.RxBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import com.chad.library.adapter.base.listener.OnItemChildClickListener

class TigerRankFragment: BaseJavisFragment() {

    companion object {

        /**
         * Puts the type into the arguments Bundle rather than a field, because Android restores
         * fragment arguments when it recreates the fragment, while plain fields are lost.
         */
        @JvmStatic
        fun newInstance(
            type: String
        ): TigerRankFragment {
            val fragment = TigerRankFragment()
            val args = Bundle()
            args.putString(FRAGMENT_TYPE, type)
            fragment.arguments = args
            return fragment
        }

        /**
         * The same key is used for writing in newInstance and for reading in onCreate, so the two
         * must stay in step.
         */
        val FRAGMENT_TYPE = "FRAGMENT_TYPE"
    }

    /**
     * Non-null only between onCreateView and onDestroyView. The getter stays nullable, so every
     * view access after destruction becomes a no-op instead of a crash.
     */
    private var _binding: FragmentTigerRankBinding? = null
    private val binding get() = _binding
    /**
     * Holds every network subscription. clear() disposes them but keeps the container usable, so a
     * recreated view can add new ones.
     */
    private val disposables = CompositeDisposable()
    /**
     * Any value other than GenderTypes.girl selects the male ranking and the coin styling.
     * toAuthor tests GenderTypes.boy instead, so a value that is neither, such as the empty
     * default, takes the Girl profile path there.
     */
    var type = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        type = arguments?.getString(FRAGMENT_TYPE) ?: ""
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentTigerRankBinding.inflate(inflater, container, false)

        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Called only here because initView writes to binding views, and they exist only after
        // onCreateView has returned.
        initView()
    }

    override fun onDestroyView() {
        // Disposing first stops pending responses from reaching handleData once the binding is
        // gone.
        disposables.clear()
        _binding = null
        super.onDestroyView()
    }


    /**
     * The Disposable from each subscribe call is kept and cleared when the view is destroyed.
     */
    @SuppressLint("CheckResult")
    private fun getData() {
        // Maps the type onto the gender query value: girl gives female, and anything else gives
        // male.
        val gender = if (type == GenderTypes.girl) {
            GenderValues.female
        } else {
            GenderValues.male
        }
        // The girl ranking uses getGameRankData and all other types use getTigerRankData. Both
        // responses go through the same handleData and the same error handling.
        if (type == GenderTypes.girl) {
            disposables.add(ApiProvider.getApi()
                .getGameRankData(gender)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        handleData(it)
                    },
                    {
                        // A failed request is shown the same way as an empty result, with the
                        // ranking hidden and the no-data layout visible.
                        binding?.mainLayout?.visibility = View.GONE
                        binding?.noDataLayout?.clRoot?.visibility = View.VISIBLE
                    }
                ))
        } else {
            disposables.add(ApiProvider.getApi()
                .getTigerRankData(gender)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        handleData(it)
                    },
                    {
                        binding?.mainLayout?.visibility = View.GONE
                        binding?.noDataLayout?.clRoot?.visibility = View.VISIBLE
                    }
                ))
        }

    }

    private fun handleData(data: CommonItemList<TigerRankUserItem>?) {
        // A null response changes nothing, so both layouts keep whatever visibility they already
        // had.
        data?.let {
            // Treats both a null list and an empty list as no data.
            if (it.itemList.isNullOrEmpty()) {
                binding?.mainLayout?.visibility = View.GONE
                binding?.noDataLayout?.clRoot?.visibility = View.VISIBLE
            } else {
                binding?.mainLayout?.visibility = View.VISIBLE
                binding?.noDataLayout?.clRoot?.visibility = View.GONE
                setView(it.itemList)
            }
        }
    }

    private fun initView() {
        // Styling is applied before any data arrives, so the podium icons and text colours already
        // match the type while the request is pending.
        if (type == GenderTypes.girl) {
            binding?.coinsIv1?.setImageResource(R.drawable.icon_tiger_rank_heart)
            binding?.coinsTv1?.setTextColor(Color.parseColor("#FF5EDC"))
            binding?.coinsIv2?.setImageResource(R.drawable.icon_tiger_rank_heart)
            binding?.coinsTv2?.setTextColor(Color.parseColor("#FF5EDC"))
            binding?.coinsIv3?.setImageResource(R.drawable.icon_tiger_rank_heart)
            binding?.coinsTv3?.setTextColor(Color.parseColor("#FF5EDC"))
        } else {
            binding?.coinsIv1?.setImageResource(R.drawable.lucky_rank_coins)
            binding?.coinsTv1?.setTextColor(Color.parseColor("#FFB234"))
            binding?.coinsIv2?.setImageResource(R.drawable.lucky_rank_coins)
            binding?.coinsTv2?.setTextColor(Color.parseColor("#FFB234"))
            binding?.coinsIv3?.setImageResource(R.drawable.lucky_rank_coins)
            binding?.coinsTv3?.setTextColor(Color.parseColor("#FFB234"))
        }
        // Every view creation, including after returning from the back stack, starts a fresh
        // request.
        getData()
    }

    /**
     * Fills only list positions 0 to 2; the when has no branch for later indexes. With a two-item
     * list, slots one and two are filled and slot three keeps its layout defaults.
     */
    private fun setTopThree(dataList: List<TigerRankUserItem>?) {
        if (dataList != null) {
            dataList.forEachIndexed { index, item ->
                when (index) {
                    0 -> {
                        // The !! on the header view throws if the binding is null. This path runs
                        // only from handleData, whose subscriptions are disposed in onDestroyView.
                        Glide.with(this)
                            .load(CacheKeyGlideUrl(item.avatar))
                            .placeholder(R.drawable.default_icon_round)
                            .error(R.drawable.default_icon_round)
                            .transform(CircleCropTransform(AppManager.appContext))
                            .into(binding?.oneHeader!!)
                        binding?.oneName?.text = item.nickname
                        binding?.coinsTv1?.text = "${item.charmValue}"

                        // Tapping the avatar opens the profile of this ranked user through
                        // toAuthor.
                        binding?.oneHeader?.singleClick {
                            toAuthor(item)
                        }
                        // A null or non-positive level hides the badge. For a level of 5 the badge
                        // shows "Lv5", and the level also chooses its background and icon
                        // drawables.
                        if ((item.userLevel ?: 0) <= 0) {
                            binding?.charmLlOne?.visibility = View.GONE
                        } else {
                            binding?.charmLlOne?.visibility = View.VISIBLE
                            binding?.charmNumOne?.text = "Lv" + (item.userLevel ?: 0)
                            binding?.charmNumOne?.setBackgroundResource(
                                LevelDrawables.getCharmCornerDrawable(
                                    (item.userLevel ?: 0)
                                )
                            )
                            binding?.charmImgOne?.setImageResource(
                                LevelDrawables.getIconLevelDrawable(
                                    (item.userLevel ?: 0)
                                )
                            )
                        }
                    }

                    1 -> {
                        Glide.with(this)
                            .load(CacheKeyGlideUrl(item.avatar))
                            .placeholder(R.drawable.default_icon_round)
                            .error(R.drawable.default_icon_round)
                            .transform(CircleCropTransform(AppManager.appContext))
                            .into(binding?.twoHeader!!)
                        binding?.twoName?.text = item.nickname
                        binding?.coinsTv2?.text = "${item.charmValue}"

                        binding?.twoHeader?.singleClick {
                            toAuthor(item)
                        }
                        if ((item.userLevel ?: 0) <= 0) {
                            binding?.charmLlTwo?.visibility = View.GONE
                        } else {
                            binding?.charmLlTwo?.visibility = View.VISIBLE
                            binding?.charmNumTwo?.text = "Lv" + (item.userLevel ?: 0)
                            binding?.charmNumTwo?.setBackgroundResource(
                                LevelDrawables.getCharmCornerDrawable(
                                    (item.userLevel ?: 0)
                                )
                            )
                            binding?.charmImgTwo?.setImageResource(
                                LevelDrawables.getIconLevelDrawable(
                                    (item.userLevel ?: 0)
                                )
                            )
                        }
                    }

                    2 -> {
                        Glide.with(this)
                            .load(CacheKeyGlideUrl(item.avatar))
                            .placeholder(R.drawable.default_icon_round)
                            .error(R.drawable.default_icon_round)
                            .transform(CircleCropTransform(AppManager.appContext))
                            .into(binding?.threeHeader!!)
                        binding?.threeName?.text = item.nickname
                        binding?.coinsTv3?.text = "${item.charmValue}"

                        binding?.threeHeader?.singleClick {
                            toAuthor(item)
                        }
                        if ((item.userLevel ?: 0) <= 0) {
                            binding?.charmLlThree?.visibility = View.GONE
                        } else {
                            binding?.charmLlThree?.visibility = View.VISIBLE
                            binding?.charmNumThree?.text = "Lv" + (item.userLevel ?: 0)
                            binding?.charmNumThree?.setBackgroundResource(
                                LevelDrawables.getCharmCornerDrawable(
                                    (item.userLevel ?: 0)
                                )
                            )
                            binding?.charmImgThree?.setImageResource(
                                LevelDrawables.getIconLevelDrawable(
                                    (item.userLevel ?: 0)
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    private fun setView(dataList: List<TigerRankUserItem>?) {
        setTopThree(dataList)
        // The !! holds because handleData calls setView only with a non-empty list. With 10 items,
        // the first three fill the podium and the remaining 7 go to the adapter. With 3 or fewer,
        // the RecyclerView is left untouched.
        if (dataList!!.size > 3) {
            // Entries after the top three go into the list below
            val dataListTwo = dataList.drop(3) as MutableList<TigerRankUserItem>
            // The layout manager and adapter are created again on each call, replacing any earlier
            // list.
            binding?.rankRv?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            // Stops the RecyclerView from taking part in nested scrolling with its parent.
            binding?.rankRv?.isNestedScrollingEnabled = false
            binding?.rankRv?.adapter = TigerRankAdapter(
                type,
                R.layout.adapter_tiger_rank,
                dataListTwo
            )
            (binding?.rankRv?.adapter as? TigerRankAdapter)?.setOnItemChildClickListener(object : OnItemChildClickListener {
                // The position indexes the adapter's own list, which starts at the fourth-ranked
                // user. A failed cast yields null, and toAuthor then does nothing.
                override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    val item = adapter.getItem(position) as? TigerRankUserItem
                    toAuthor(item)
                }
            })
        }
    }

    private fun toAuthor(item: TigerRankUserItem?) {
        // For boys the user detail is requested with the deviceId turned into a string. A null
        // item posts nothing.
        if (type == GenderTypes.boy) {
            item?.let {
                RxBus.get().post("JUMP_TO_USER_DETAIL", "${item.deviceId}")
            }
        } else {
            // Other types need a udid. Without one, nothing is posted.
            if (item?.udid != null) {
                // A missing avatar or nickname becomes an empty string, and the udid is passed to
                // the constructor and also assigned to the property.
                val girl = Girl(item.udid!!, item.avatar ?: "", item.nickname ?: "").also {
                    it.udid = item.udid
                }
                RxBus.get().post("JS_JUMP_GIRL_PROFILE", girl)
            }
        }
    }
}
