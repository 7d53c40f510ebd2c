/*
 * Shows a user's profile page and lets the owner add photos and videos to it. initData reads a
 * device id from the arguments and requests the profile. refreshShow then fills every section from
 * userDetail: header, moments, badges, rank, achievements, tags, gifts and videos. When the
 * profile's udid equals ChannelInfo.userId, "add" placeholders are appended to the video and hobby
 * tag lists, and the video placeholder opens the media picker registered in onCreate. A picked
 * image is transcoded, uploaded through UploadManager and registered with uploadResource. A picked
 * video first has a cover frame extracted on a pool thread, then the video and cover are uploaded
 * and registered. A successful registration, or an "UPDATE_EDIT_PROFILE" bus event, calls initData
 * again, so refreshShow must stay safe to run repeatedly.
 */
package com.example.other.author

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.AppContextHolder
import com.example.config.ThreadUtil
import com.example.config.AnimFileManager
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.DrawableConverter
import com.example.config.ImageLoader2
import com.example.config.CacheKeyGlideUrl
import com.example.config.LevelDrawables
import com.example.config.MediaPathUtils
import com.example.config.R
import com.example.config.StatusBarHelper
import com.example.config.SystemUtil
import com.example.config.ToastUtils
import com.example.config.ChannelInfo
import com.example.config.ViewUtils
import com.example.config.AppLogger
import com.example.config.singleClick
import com.example.config.base.fragment.BasePayFragment
import com.example.config.model.BadgeBean
import com.example.config.model.Girl
import com.example.config.model.HistoryRankItem
import com.example.config.model.MomentsModelList
import com.example.config.model.RealUser
import com.example.config.model.TagList
import com.example.config.model.Video
import com.example.config.model.gift.GiftInfo
import com.example.config.view.CircleCropTransform
import com.example.config.view.DividerItemDecoration
import com.example.config.view.SpaceItemDecoration
import com.example.other.databinding.FragmentUserBinding
import com.example.other.databinding.FragmentUserItemBinding
import com.example.other.databinding.MomentsListLayoutBinding
import com.example.other.play.PlayUserVideoActivity
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import app.network.ApiProvider
import app.capture.MediaDirs
import app.capture.UploadManager
import app.constants.DeviceParams
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.ArrayList
import transcode.TranscodeListener as TranscodeCallback
import transcode.Transcoder

class UserFragment : BasePayFragment() {

    /**
     * The getter always returns the constant "author", and the setter discards whatever is
     * assigned, so the page name cannot change.
     */
    override var PAGE: String
        get() = pageUrl
        set(value) {}

    /**
     * Set in onCreateView; views are reached through the nullable binding property, so calls made
     * before inflation do nothing.
     */
    private var _binding: FragmentUserBinding? = null

    /**
     * Bound the first time a non-empty loveGirlList is shown, by inflating the rankVs stub; while
     * it is null, hiding cpRankCl has no effect.
     */
    var rankBinding:FragmentUserItemBinding? = null

    private val binding get() = _binding

    /**
     * The latest profile from the userDetail request; refreshShow reads it and also writes
     * historyRankList back into it.
     */
    var userDetail: RealUser? = null

    /**
     * Root of the inflated momentsListVs stub; it is reset to null in onCreateView so each new
     * view inflates its own stub, and once non-null it stops a second inflation.
     */
    var momentsLayout: View? = null

    /**
     * Read from the arguments in initData; it is the key of the detail request and is passed on
     * when moments are opened.
     */
    var userDeviceId: String? = null

    /**
     * Backing list of the hobby tag adapter, rebuilt on every refreshShow; on the owner's profile
     * an "add" tag is appended last.
     */
    var hobbyTagData = ArrayList<TagList>()

    /**
     * Created on the first showLoading and reused; each upload path calls hideLoading on its
     * success and failure branches.
     */
    var loading: Dialog? = null
    /**
     * Set in onDestroyView and cleared in onCreate and onCreateView; refreshShow checks it before
     * inflating the moments stub, because a network response can arrive after the view is gone.
     */
    private var hasDestroy = false

    /**
     * Backing list of the video adapter, cleared and refilled by showVideo.
     */
    val data = arrayListOf<Video>()

    companion object {

        private const val TAG = "UserFragment"
        private const val pageUrl = "author"

        // Gives the fragment an empty Bundle, so arguments is never null and initData falls back
        // to its default device id.
        @JvmStatic
        fun newInstance(): UserFragment {
            val fragment = UserFragment()
            fragment.arguments = Bundle()
            return fragment
        }

        @JvmStatic
        fun newInstance(bundle: Bundle?): UserFragment {
            val fragment = UserFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * The dialog is built lazily from the fragment's context; context!! throws if this runs while
     * the fragment is detached.
     */
    fun showLoading() {
        if (null == loading) {
            loading = ViewUtils.createLoadingDialog(context!!, "", false)
        }
        loading?.show()
    }

    fun hideLoading() {
        loading?.dismiss()
    }

    /**
     * Rebuilds data from resourceList and sets a new adapter on each call. Example: another user
     * with a null resourceList leaves data empty, so listLayout is hidden; the owner with 2 videos
     * gets 3 items, the last being the "add" placeholder.
     */
    private fun showVideo(resourceList: List<Video>?) {
        data.clear()
        if (!resourceList.isNullOrEmpty()) {
            data.addAll(resourceList)
        }

        // On the owner's profile, listLayout visibility is left as it is, since the placeholder
        // always gives at least one item.
        if (userDetail?.udid == ChannelInfo.userId) {
            // placeholder item that opens the media picker
            val dummyVideo = Video(
                type = "add"
            )
            data.add(dummyVideo)
        }else {
            if (data.size == 0) {
                binding?.listLayout?.visibility = View.GONE
            } else {
                binding?.listLayout?.visibility = View.VISIBLE
            }
        }

        // Tapping a video opens PlayUserVideoActivity with the Video under "DATA_ARG"; the adapter
        // calls open() from the placeholder, which launches the picker; userUdid becomes "" when
        // no profile is loaded.
        binding?.privateList?.adapter =
            UserProfileVideoAdapter(data,object : UserProfileVideoAdapter.VideoActionListener {
                override fun onVideoClicked(video:Video) {
                    val intent = Intent(context, PlayUserVideoActivity::class.java)
                    intent.putExtra("DATA_ARG", video)
                    startActivity(intent)
                }

                override fun open() {
                    fetchMedia()
                }
            },userUdid = (userDetail?.udid ?: ""))
    }

    /**
     * Created in onCreate and typed loosely so fetchMedia can hand it to SystemUtil.
     */
    var launcher: ActivityResultLauncher<out Any>? = null

    /**
     * Registration happens here because the Activity Result API requires launchers to be
     * registered before the fragment is started.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only the first picked uri is used; it is routed by the MIME type from the content
        // resolver. Example: "video/mp4" takes the video branch, while a null or unmatched type
        // only hides the loading dialog.
        launcher = SystemUtil.registerMediaPicker(this,1) { uris ->
            val uri: Uri = uris[0]
            showLoading()
            var type = activity?.contentResolver?.getType(uri)
            if (type != null && type.startsWith("image/")) {

                // The path from MediaPathUtils is replaced by the absolute path that resolveFile
                // reports; the second callback given to resolveFile only hides the loading dialog.
                var path: String? = MediaPathUtils.getPath(context, uri)
                context?.let { it1 ->
                    AnimFileManager.resolveFile(it1, uri, { abs ->
                        if(abs != null && abs.isNotEmpty()) {
                            path = abs
                            decodeAndUploadImg(abs)
                        } else {
                            ToastUtils.showToast("Problem with file path")
                        }
                    }, {
                        hideLoading()
                    })
                }

            }else if (type != null && type.startsWith("images/")) {

                // Same handling as the "image/" branch, for types starting with "images/".
                var path: String? = MediaPathUtils.getPath(context, uri)
                context?.let { it1 ->
                    AnimFileManager.resolveFile(it1, uri, { abs ->
                        if(abs != null && abs.isNotEmpty()) {
                            path = abs
                            decodeAndUploadImg(abs)
                        } else {
                            ToastUtils.showToast("Problem with file path")
                        }
                    }, {
                        hideLoading()
                    })
                }

            }else if (type != null && type.startsWith("video/")) {

                var path: String? = MediaPathUtils.getPath(context, uri)
                context?.let { it1 ->
                    AnimFileManager.resolveFile(it1, uri, { abs ->
                        if(abs != null && abs.isNotEmpty()) {
                            path = abs
                            // Passes both the resolved file path and the original content uri
                            // string on to the video upload.
                            uploadVideo(path.toString(), uri.toString())
                        } else {
                            ToastUtils.showToast("Problem with file path")
                        }
                    }, {
                        hideLoading()
                    })
                }

            }else {
                hideLoading()
            }
        }
        // Clears the flag so a recreated fragment can inflate its stubs again.
        hasDestroy = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // rootView is a field of the base class. initData starts the request here, before
        // onViewCreated, but the binding already exists whenever the response arrives.
        _binding = FragmentUserBinding.inflate(inflater, container, false)
        rootView = binding?.root
        hasDestroy = false
        momentsLayout = null
        // Resetting momentsLayout first makes refreshShow inflate the new view's moments stub
        // instead of reusing one from a destroyed view.
        initData()
        return rootView
    }

    override fun onDestroyView() {
        // Set before super so any refreshShow that runs afterward skips stub inflation.
        hasDestroy = true
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let {
            // Sizes the gap view to the status bar height so the content starts below the status
            // bar.
            binding?.gapLine1?.layoutParams?.height = StatusBarHelper.getStatusBarHeight(it)
        }

        initView()
    }

    fun initView() {
        // info1 stays hidden until refreshShow runs with loaded data.
        binding?.info1?.visibility = View.GONE
        binding?.privateList?.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding?.privateList?.isNestedScrollingEnabled = false
        binding?.privateList?.isFocusable = false
    }

    fun initData() {
        // The key comes from AuthorFragment.getDeviceId(); the request runs on the io scheduler
        // and delivers on the main thread. Errors are ignored, the subscription is added to the
        // base class's compositeDisposable, and a success stores the profile and redraws the page.
        userDeviceId = arguments?.getString(AuthorFragment.getDeviceId(), "")
        userDeviceId?.let {
            ApiProvider.getApi()
                .userDetail(it, "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    userDetail = it
                    refreshShow()
                }, {
                }, {}, {
                    compositeDisposable?.add(it)
                })
        }
    }

    /**
     * RxBus calls this on the main thread for the "UPDATE_EDIT_PROFILE" tag while the object is
     * registered; the payload is ignored and the whole profile is reloaded.
     */
    @Subscribe(tags = [Tag("UPDATE_EDIT_PROFILE")], thread = EventThread.MAIN_THREAD)
    fun UpdateUserProfile(params: String) {
        AppLogger.info(TAG,"UpdateUserProfile")
        initData()
    }

    /**
     * Binds every section from userDetail; each section sets its visibility from whether its list
     * is empty, so repeated calls after a reload overwrite earlier state instead of adding to it.
     */
    fun refreshShow() {
        binding?.info1?.visibility = View.VISIBLE


        // Only the owner sees the edit icon; tapping it posts "EDIT_PROFILE_JUMP" on the bus.
        if (userDetail?.udid == ChannelInfo.userId) {
            binding?.editIv?.visibility = View.VISIBLE
            binding?.editIv?.let {
                it.singleClick {
                    RxBus.get().post("EDIT_PROFILE_JUMP","")
                }
            }
        }else {
            binding?.editIv?.visibility = View.GONE
        }

        // The stub is inflated and its adapter set only once per view; later refreshes only toggle
        // visibility, so the moments adapter keeps the list it got the first time.
        if (!userDetail?.momentList.isNullOrEmpty()) {
            if (momentsLayout == null && !hasDestroy) {
                val momentsListVs = binding?.momentsListVs?.inflate()
                momentsLayout = momentsListVs
                // inflate returns the inflated root, so after a successful inflate this non-null
                // assertion holds.
                val bindingFriendItem = MomentsListLayoutBinding.bind(momentsListVs!!)
                momentsLayout?.visibility = View.VISIBLE

                bindingFriendItem.momentsList?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,false)
                bindingFriendItem.momentsList?.isNestedScrollingEnabled = false
                bindingFriendItem.momentsList?.isFocusable = false

                bindingFriendItem.momentsList?.adapter = AuthorMomentsAdapter(userDetail?.momentList!!,object : AuthorMomentsAdapter.OnMomentClickListener{
                    // Tapping a moment and tapping the whole layout post the same
                    // "START_MOMENTS_ACTIVITY" bundle, carrying the device id and type "user".
                    override fun onMomentClick(mom: MomentsModelList) {
                        var bd = Bundle()
                        bd.putString(DeviceParams.deviceId, userDeviceId)
                        bd.putString(DeviceParams.type, "user")
                        RxBus.get().post("START_MOMENTS_ACTIVITY", bd)
                    }
                })

                momentsLayout?.let {
                    it.singleClick {
                        var bd = Bundle()
                        bd.putString(DeviceParams.deviceId, userDeviceId)
                        bd.putString(DeviceParams.type, "user")
                        RxBus.get().post("START_MOMENTS_ACTIVITY", bd)
                    }
                }

            }else {
                momentsLayout?.visibility = View.VISIBLE
            }
        }else {
            momentsLayout?.visibility = View.GONE
        }


        if (!userDetail?.badgeList.isNullOrEmpty()) {
            binding?.medalList?.visibility = View.VISIBLE
            binding?.badgeTitle?.visibility = View.VISIBLE
            binding?.medalList?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // Tapping a badge shows its rule popup anchored on medalList; nothing happens if the
            // fragment has no activity.
            binding?.medalList?.adapter = MedalAdapter(userDetail?.badgeList!!,object : MedalAdapter.BadgeClickListener{
                override fun onBadgeClick(badge: BadgeBean) {

                    var activity = getActivity()
                    if (activity == null) {
                        return
                    }

                    PopuWindowsHint.createMedalRulePopu(activity,badge)?.show(binding?.medalList,activity,"showMedalRulePop")
                }
            },true)

        } else {
            binding?.badgeTitle?.visibility = View.GONE
            binding?.medalList?.visibility = View.GONE

        }


        // The back button finishes the host activity.
        binding?.back?.let {
            it.singleClick {
                activity?.finish()
            }
        }

        // An outfitId above 0 switches to the two-name style. Example: outfitId 3 shows nickname1
        // and nickname2, defaulting to "AA" and "BB", on that outfit's background at size 14.
        // Otherwise the plain nickname is passed through ViewUtils.truncate with 12 and shown in
        // black at size 25.
        if ((userDetail?.cpNicknameBean?.outfitId ?: 0) > 0) {

            binding?.userName?.setEndNickname(userDetail?.cpNicknameBean?.nickname2 ?: "BB")
                ?.setStartNickname(userDetail?.cpNicknameBean?.nickname1 ?: "AA")
                ?.setCpBackground(userDetail?.cpNicknameBean?.outfitId!!)
                ?.enableCpNickname(true, 25)
                ?.setTextSize(14f)

        } else {

            binding?.userName?.setNickname(ViewUtils.truncate(userDetail?.nickname ?: "", 12))
                ?.setTextColor(Color.BLACK)
                ?.setTypeface(R.font.metropolis_semibold)
                ?.setBackgrounds(null)
                ?.enableCpNickname(false, 0)
                ?.setTextSize(25f)
        }

        // Any gender other than "female", including null, gets the male icon.
        if (userDetail?.gender == "female") {
            binding?.genderIv?.setImageResource(R.drawable.profile_icon_female)
        } else {
            binding?.genderIv?.setImageResource(R.drawable.profile_icon_male)
        }
        binding?.age?.text = userDetail?.age.toString()

        // thumb!! requires the binding to exist, which holds because refreshShow is reached only
        // after onCreateView.
        ImageLoader2.with(this)
            .load(CacheKeyGlideUrl(userDetail?.avatar))
            .placeholder(R.drawable.default_icon)
            .error(R.drawable.default_icon)
            .into(binding?.thumb!!)

        val charmNum = userDetail?.charming

        binding?.charmNum?.text = userDetail?.charmingLevel

        // Both the corner background and the icon use the level from levelInfo, with 0 when it is
        // missing.
        binding?.charmNum?.setBackgroundResource(LevelDrawables.getCharmCornerDrawable(userDetail?.levelInfo?.level ?: 0))
        binding?.charmImg?.setImageResource(LevelDrawables.getIconLevelDrawable(userDetail?.levelInfo?.level ?: 0))


        binding?.location?.text = userDetail?.country

        // With no love girls, the rank block is hidden only if it was inflated before.
        if (userDetail?.loveGirlList.isNullOrEmpty()) {
            rankBinding?.cpRankCl?.visibility = View.GONE
        } else {
            // A ViewStub leaves its parent once inflated, so a null parent means the stub was
            // already inflated and rankBinding is reused.
            if (binding?.rankVs?.parent != null) {
                val view = binding?.rankVs?.inflate()
                rankBinding = FragmentUserItemBinding.bind(view!!)
            }

            // Posts the profile id as text, or the literal "null" when no profile is loaded.
            rankBinding?.cpRankCl?.let { it.singleClick { it1 ->
                if (userDetail != null) {
                    RxBus.get().post("CLOSE_GIRL_RANK_JUMP", userDetail!!.id.toString())
                } else {
                    RxBus.get().post("CLOSE_GIRL_RANK_JUMP","null")
                }

            }  }

            rankBinding?.cpRankCl?.visibility = View.VISIBLE

            // The size picks how many slots are filled. Example: 1 shows only slot 1, 2 shows
            // slots 1 and 2, and 3 or more shows the first three girls.
            if (userDetail?.loveGirlList?.size == 1) {

                shwoLoveGirlAvatar(rankBinding?.rank1GirlIv, userDetail?.loveGirlList?.get(0))
                rankBinding?.rank2Fl?.visibility = View.GONE
                rankBinding?.rank3Fl?.visibility = View.GONE

            } else if (userDetail?.loveGirlList?.size == 2) {

                shwoLoveGirlAvatar(rankBinding?.rank1GirlIv, userDetail?.loveGirlList?.get(0))
                shwoLoveGirlAvatar(rankBinding?.rank2GirlIv, userDetail?.loveGirlList?.get(1))
                rankBinding?.rank2Fl?.visibility = View.VISIBLE
                rankBinding?.rank3Fl?.visibility = View.GONE

            } else {

                shwoLoveGirlAvatar(rankBinding?.rank1GirlIv, userDetail?.loveGirlList?.get(0))
                shwoLoveGirlAvatar(rankBinding?.rank2GirlIv, userDetail?.loveGirlList?.get(1))
                shwoLoveGirlAvatar(rankBinding?.rank3GirlIv, userDetail?.loveGirlList?.get(2))
                rankBinding?.rank2Fl?.visibility = View.VISIBLE
                rankBinding?.rank3Fl?.visibility = View.VISIBLE
            }
        }

        // Rebuilt from historyRankMap on each refresh so entries do not pile up across reloads; a
        // key k with value v becomes HistoryRankItem(k, v.toInt()).
        userDetail?.historyRankList = ArrayList<HistoryRankItem>()

        userDetail?.historyRankMap?.forEach { entry ->
            var rankItem = HistoryRankItem(entry.key, entry.value.toInt())
            userDetail?.historyRankList?.add(rankItem)
        }


        if (userDetail?.labelList.isNullOrEmpty()) {
            binding?.userRankIv?.visibility = View.GONE
            binding?.userRankRc?.visibility = View.GONE

        } else {
            binding?.userRankIv?.visibility = View.VISIBLE
            binding?.userRankRc?.visibility = View.VISIBLE

            binding?.userRankRc?.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            binding?.userRankRc?.adapter = UserInfoRankAdapter(
                com.example.other.R.layout.item_user_rank,
                userDetail?.labelList
            )
        }


        // Depends on the historyRankList built just above, not on data from the server.
        if (userDetail?.historyRankList.isNullOrEmpty()) {
            binding?.achievementTitle?.visibility = View.GONE
            binding?.achievementRc?.visibility = View.GONE

        } else {
            binding?.achievementTitle?.visibility = View.VISIBLE
            binding?.achievementRc?.visibility = View.VISIBLE

            binding?.achievementRc?.layoutManager = GridLayoutManager(context, 3)
            // The decoration is added only when none exists, because refreshShow runs on every
            // reload and each added decoration would add more spacing.
            if (binding?.achievementRc?.itemDecorationCount == 0) {
                binding?.achievementRc?.addItemDecoration(
                    SpaceItemDecoration(
                        DensityUtils.dip2px(5f),
                        DensityUtils.dip2px(5f)
                    )
                )
            }
            binding?.achievementRc?.isNestedScrollingEnabled = false
            
            val userInfoAchievementAdapter = UserInfoAchievementAdapter(
                com.example.other.R.layout.item_user_achievement,
                userDetail?.historyRankList
            )
            binding?.achievementRc?.adapter = userInfoAchievementAdapter
            
            // Example: an item with value 3 gets its own name as title, and tips of the name
            // followed by achievement_desc_pop formatted with "3". A value of 0 or less shows the
            // generic title and the zero description. The popup's confirm and cancel actions do
            // nothing.
            userInfoAchievementAdapter.setOnItemClickListener { adapter, view, position ->
                if (position >= 0) {
                    val item = userInfoAchievementAdapter.data[position] as HistoryRankItem
                    item.let {
                        val tips: String
                        val title: String
                        if (it.value > 0) {
                            // 有值时显示具体数值和描述
                            title = it.name
                            tips = "${it.name} ${getResources().getString(R.string.achievement_desc_pop, it.value.toString())}"
                        } else {
                            // 无值时显示默认描述
                            title = getResources().getString(R.string.achievement_title_pop)
                            tips = getResources().getString(R.string.achievement_zero_desc_pop)
                        }
                        
                        // 显示成就弹窗
                        context?.let { ctx ->
                            PopuWindowsHint.createAchievementPopu(ctx,tips,
                                onConfirmClick = { 
                                }, 
                                onCancelClick = { 
                                }, 
                                true,
                                false,
                                title
                            )?.show(view,activity,"UserFragment setOnItemClickListener")
                        }
                    }
                }
            }
        }


        // The tag, video and gift sections below are updated only when a profile is loaded.
        if (userDetail != null) {
            if(!userDetail?.showTagList.isNullOrEmpty()) {
                userDetail?.showTagList?.let {
                    var tag = binding?.userTagRv

                    if (tag != null) {
                        binding?.tvLabel?.visibility =  View.VISIBLE
                        tag?.visibility = View.VISIBLE

                        // The flexbox manager wraps tags into left-aligned rows.
                        val layoutManager = FlexboxLayoutManager(context).apply {
                            flexDirection = FlexDirection.ROW
                            justifyContent = JustifyContent.FLEX_START
                        }

                        tag?.isNestedScrollingEnabled = false
                        tag?.isFocusable = false
                        tag?.layoutManager = layoutManager

                        // 设置适配器
                        tag?.adapter = AuthorTagNumAdapter(com.example.config.R.layout.adapter_item_user_tag_num, userDetail?.showTagList).apply {
                            setShowNum(true)
                        }
                    }
                }
            }else {
                binding?.tvLabel?.visibility =  View.GONE
                binding?.userTagRv?.visibility = View.GONE
            }

            // Both lists are emptied before refilling, and the shared AccountManager hobbyTagIds
            // are replaced even on another user's profile; a null tagId is stored as -1.
            hobbyTagData.clear()
            CommonConfig.AccountManager.getInstance().hobbyTagIds.clear()
            if (!userDetail?.hobbyList.isNullOrEmpty()) {
                hobbyTagData.addAll(userDetail?.hobbyList!!)
                userDetail?.hobbyList?.forEach { value ->
                    CommonConfig.AccountManager.getInstance().hobbyTagIds.add(value.tagId ?: -1)
                }
            }

            // Refreshes the video row with the same owner check used for the tags below.
            showVideo(userDetail?.resourceList)

            // The owner gets a trailing tag with tagId -1 and type "add", whose click opens
            // UserTagBottomSheetDialogFragment in childFragmentManager; for other users, the
            // customize label is hidden when there are no hobbies.
            if (userDetail?.udid == ChannelInfo.userId) {
                // placeholder tag that opens the tag editor
                val dummyTag = TagList(
                    tagId = -1,
                    tagType = "add"
                )
                hobbyTagData.add(dummyTag)

            }else {
                if (hobbyTagData.size == 0) {
                    binding?.tvCustomizeLabel?.visibility = View.GONE
                }else {
                    binding?.tvCustomizeLabel?.visibility = View.VISIBLE
                }
            }

            // The hobby list itself is always made visible; only its label changes visibility.
            binding?.userTagCustomizeRv?.let { rv ->
                rv.visibility = View.VISIBLE
                val layoutManager = FlexboxLayoutManager(context).apply {
                    flexDirection = FlexDirection.ROW
                    justifyContent = JustifyContent.FLEX_START
                }
                rv.isNestedScrollingEnabled = false
                rv.isFocusable = false
                rv.layoutManager = layoutManager
                rv.adapter = UserHobbyTagAdapter(hobbyTagData, object : UserHobbyTagAdapter.OnAddTagClickListener {
                    override fun onAddTagClick() {
                        val bottomSheet = UserTagBottomSheetDialogFragment.create()
                        bottomSheet.show(childFragmentManager, "UserTagBottomSheetDialogFragment")
                    }
                })
            }

            if (userDetail?.requiteGiftList.isNullOrEmpty()) {
                binding?.giftLabel?.visibility = View.GONE
                binding?.giftRv?.visibility = View.GONE
                binding?.giftHistory?.visibility = View.GONE
            } else {
                binding?.giftLabel?.visibility = View.VISIBLE
                binding?.giftRv?.visibility = View.VISIBLE
                binding?.giftHistory?.visibility = View.VISIBLE

                // The history link and selecting any gift both open the same gift history screen.
                binding?.giftHistory?.let { it.singleClick { startGiftHistory() } }
                binding?.giftRv?.layoutManager =
                    LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                binding?.giftRv?.adapter = AuthorGiftAdapter(
                    userDetail?.requiteGiftList!!,
                    object : AuthorGiftAdapter.GiftSelectListener{
                        override fun onGiftSelected(gift: GiftInfo.GiftInfoBean.GiftInfoListBean) {
                            startGiftHistory()
                        }

                    },
                    false
                )
                // Added once for the same reason as the achievement spacing.
                if (binding?.giftRv?.itemDecorationCount == 0) {
                    binding?.giftRv?.addItemDecoration(DividerItemDecoration(context, LinearLayout.HORIZONTAL))
                }
            }
        }
    }

    private fun startGiftHistory() {
        // Opens the history screen with no extras.
        val intent = Intent(context, UserGiftHistoryActivity::class.java)
        startActivity(intent)
    }


    private var mHits = LongArray(10)
    private var index = 0

    private fun fetchMedia() {
        // Does nothing before onCreate has registered the launcher.
        launcher?.let { SystemUtil.launchMediaPicker(it, "PICK_IMAGE_VIDEO") }
    }


    /**
     * Overwrites girl.avatar with the first url from avatarList, which is "" when the list is
     * empty, then loads it with a circular crop and the girl4 placeholder. A null ImageView skips
     * the load, but the avatar is still overwritten.
     */
    fun shwoLoveGirlAvatar(iv: ImageView?, girl: Girl?) {

        girl?.avatar = getAvatarUrl(girl!!)

        iv?.let {
            ImageLoader2.with(this)
                .load(CacheKeyGlideUrl(girl?.avatar))
                .placeholder(R.drawable.girl4)
                .error(R.drawable.girl4)
                .transform(CircleCropTransform(AppContextHolder.appContext))
                .into(iv)
        }
    }

    /**
     * Example: an avatarList of two entries gives the first entry's url, a null url gives "", and
     * an empty or null list gives "".
     */
    fun getAvatarUrl(girl: Girl): String {
        var url = ""

        if ((girl.avatarList?.size ?: 0) > 0) {
            girl.avatarList?.get(0)?.let {
                url = it.url ?: ""
            }
        }
        return url
    }


    val RESULT_PICK_MEDIA = 33332

    override fun showError() {}

    /**
     * Transcodes the picked image into the transcode directory before uploading; a path that is
     * empty or ends in ".gif" fails the filter. A missing file, a transcoder error or a thrown
     * exception hides the loading dialog and shows a toast.
     */
    private fun decodeAndUploadImg(path: String) {
        if (!File(path).exists()) {
            hideLoading()
            ToastUtils.showToast("File doesn't exit")
            return
        }

        var ps = MediaDirs.getTranscodeDir(AppContextHolder.appContext) + File.separator

        try {
            Transcoder.with(context)
                    .load(path)
                    .ignoreBy(100)
                    .setTargetDir(ps)
                    .filter { f ->
                        !f.isNullOrEmpty() && !f.lowercase().endsWith(".gif")
                    }
                    .setCompressListener(object : TranscodeCallback {
                        override fun onSuccess(file: File?) {
                            AppLogger.debug("transcode2:", "${file?.absolutePath}")
                            // The transcoded file's path is uploaded; a null file passes "".
                            uploadToAliYun(file?.path ?: "")
                        }

                        override fun onError(throwable: Throwable?) {
                            hideLoading()
                            ToastUtils.showToast("transcode img failed:${throwable?.localizedMessage}")
                        }

                        override fun onStart() {
                            ToastUtils.showIfDebug("start transcode")
                        }
                    })
                    .launch()
        } catch (ex: Throwable) {
            hideLoading()
            ToastUtils.showToast("transcode img failed:${ex.localizedMessage}")
        }
     }


    private fun uploadToAliYun(pickImage: String) {

        // Resets the shared UploadManager before starting a single image upload.
        UploadManager.getInstance().reset()
        UploadManager.getInstance().uploadImage(
            "",
            pickImage,
            object : UploadManager.UploadCallback {
                override fun onUploadSucceed(aliKey: String?) {
                    // The returned key is registered as a picture, sent as the image with an empty
                    // url and zero size and duration.
                    uploadToServer(1, "", aliKey!!, 0, 0, 0)
                }

                override fun onUploadFailed(message: String?) {
                    hideLoading()
                    ToastUtils.showToast("set icon failed ${message}")
                }

                override fun onUploadProgress(progress: Long, total: Long) {
                }

                override fun onUploadCancel(cancel: String?) {
                }
            }
        )
    }

    /**
     * Uploads the video and its cover in one call and then registers them on the server. The two
     * flags make sure each outcome is acted on once, even if the callback fires again.
     */
    internal fun uploadToAliYunWithImg(
        videoPath: String,
        pickImage: String,
        contentUri: String,
        width: Int,
        height: Int,
        duration: Long
    ) {
        // each result of the video upload is handled only once
        var failureHandled = false
        var successHandled = false

        UploadManager.getInstance().uploadVideo(
            videoPath,
            pickImage,
            object : UploadManager.VideoUploadCallback {
                override fun onSuccess(videoKey: String?, imageKey: String?) {
                    if (successHandled) return
                    successHandled = true
                    // Marks this path's upload as finished, after uploadVideo had set it to false.
                    CommonConfig.AccountManager.getInstance().uploadStates[videoPath] = true
                    uploadToServer(2, videoKey ?: "", imageKey ?: "", width, height, duration)
                }

                override fun onFailure(message: String?) {
                    if (failureHandled) return
                    failureHandled = true
                    hideLoading()
                }
            }
        )
    }

    internal fun uploadToServer(typeInt: Int, url: String, image: String, width: Int, height: Int, duration: Long) {
        // Any typeInt other than 2 is sent as "picture"; image uploads pass 1 and video uploads
        // pass 2.
        val type = if (typeInt == 2) "video" else "picture"

        ApiProvider.getApi()
            .uploadResource(type, image, url, duration.toInt(), width, height)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe( {
                // Code 0 reloads the profile so the new resource appears; any other code shows the
                // server message if there is one. The loading dialog is hidden on both paths and
                // on error.
                if (it.code == 0) {
                    initData()
                } else {
                    it.msg?.let { msg -> ToastUtils.showToast(msg) }
                }
                hideLoading()
            }, {
                hideLoading()
            })
    }

    /**
     * Checks the file, marks its upload state false, then extracts metadata and a cover frame on a
     * pool thread, because MediaMetadataRetriever work blocks.
     */
    private fun uploadVideo(path: String, contentUri: String) {

        if (!File(path).exists()) {
            hideLoading()
            ToastUtils.showToast("File doesn't exit")
            return
        }

        CommonConfig.AccountManager.getInstance().uploadStates[path] = false

        ThreadUtil.runOnPoolThread {
            var coverPath = ""

            var lw = ""
            var lh = ""
            var llength:Long = 0

            val mmr = MediaMetadataRetriever()
            var bitmap: Bitmap? = null
            try {
                // Failures here leave the defaults in place: empty size strings, duration 0 and a
                // null bitmap.
                mmr.setDataSource(path)
                bitmap = mmr.frameAtTime
                lw = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toString()
                lh = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).toString()
                // Duration metadata is in milliseconds and is stored as whole seconds. Example:
                // 12500 becomes 12.
                llength = (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!
                    .toLong()) / 1000
                AppLogger.debug("video_info", "$lw,$lh,$llength")
            } catch (ex: Throwable) {
                // a missing frame is reported below
            } finally {
                // Released in finally so the retriever is freed whether or not extraction
                // succeeded.
                mmr.release()
            }

            bitmap?.let {
                // The frame is saved to a file, and that file is transcoded into the transcode
                // image directory.
                DrawableConverter.saveBitmap(it,
                    { thumb, time ->
                        coverPath = thumb

                        var ps = MediaDirs.getTranscodeImageDir(AppContextHolder.appContext, true) + File.separator
                        var width = lw
                        var height = lh
                        var duration = llength
                        Transcoder.with(context)
                            .load(coverPath)
                            .ignoreBy(100)
                            .setTargetDir(ps)
                            .filter { f ->
                                !f.isNullOrEmpty() && !f.lowercase().endsWith(".gif")
                            }
                            .setCompressListener(object : TranscodeCallback {
                                override fun onSuccess(file: File?) {
                                    // Uploads the video with the saved cover path; sizes that do
                                    // not parse as numbers, including the text "null" from missing
                                    // metadata, become 0.
                                    uploadToAliYunWithImg(
                                        path,
                                        coverPath,
                                        contentUri,
                                        width.toIntOrNull() ?: 0,
                                        height.toIntOrNull() ?: 0,
                                        duration
                                    )
                                }

                                override fun onError(throwable: Throwable?) {
                                    hideLoading()
                                    ToastUtils.showToast("get cover failed:${throwable?.localizedMessage}")
                                }

                                override fun onStart() {
                                    ToastUtils.showIfDebug("start transcode cover")
                                }
                            })
                            .launch()
                    },
                    { t ->
                        hideLoading()
                        ToastUtils.showToast("get cover failed:${t}")
                    })
            }
                ?: run {
                    // Reached when no frame could be extracted, so no cover exists and the upload
                    // stops.
                    hideLoading()
                    ToastUtils.showToast("get cover failed")
                }
        }
    }
}
