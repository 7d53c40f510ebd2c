/*
 * Pages a recommendation list for one tab, fetching ten entries at a time from ApiLocator and
 * passing each page to the view either as a replacement (when offset is 0) or as an append.
 * loadNextPage is guarded by the loading and noMoreData flags and picks the endpoint from
 * fragmentType. The observer callbacks then advance offset by the number of real items received.
 * refresh cancels the request in flight and resets paging before loading again. applyAreaFilter
 * only stores areaName and tagIds, which the next NEW, POPULAR or HOT fetch sends along.
 */
package lover.heart.date.sweet.sweetdate.meet.recommend

import com.example.config.CommonConfig
import com.example.config.model.Girl
import com.example.config.model.GirlList
import com.example.config.model.TagList
import app.constants.AreaKeys
import constants.RecommendAdapterTypes
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import lover.heart.date.sweet.sweetdate.meet.recommend.RecommendBaseFragment.FragmentType
import network.ApiLocator

class RecommendListPresenter(
    val view: RecommendView2,
    val fragmentType: FragmentType
) : RecommendContract {

    companion object {
        private const val DEFAULT_AREA = "All"
    }

    /**
     * Counts only real items received so far, not inserted cards; it is the start position of the
     * next fetch, and 0 means the next page replaces the list.
     */
    var offset = 0

    /**
     * Blocks overlapping requests. The flag is cleared in onNext, onError and refresh(), never in
     * onComplete.
     */
    var loading = false
    /**
     * Latest request's Disposable, kept so refresh can cancel it; it is also handed to the view's
     * composite disposable.
     */
    private var pendingRequest: Disposable? = null
    /**
     * Set once a page returns zero items; after that, loadNextPage only hides the refresh
     * indicator until refresh clears it.
     */
    var noMoreData = false
    /**
     * Only the LIKE branch writes this, keeping the last like-list response.
     */
    var girlList: GirlList? = null
    var areaName = DEFAULT_AREA
    /**
     * Comma-separated tag ids from applyAreaFilter; empty when the filter had no non-area entries.
     */
    var tagIds = ""

    override fun refresh() {
        // Disposing first keeps the old response from reaching onNext and being appended to the
        // fresh list.
        pendingRequest?.dispose()
        loading = false
        offset = 0
        noMoreData = false
        loadNextPage()
    }

    /**
     * 加载下一页
     */
    override fun loadNextPage() {
        // noMoreData is checked before loading, so an exhausted list still gets its refresh
        // indicator hidden.
        if (noMoreData) {
            view.hideRefresh()
            return
        }
        if (loading) {
            return
        }
        // HOT publishes its loading state to CommonConfig; onNext and onError clear it again.
        if (fragmentType == FragmentType.HOT) {
            CommonConfig.getInstance().setHotListLoading(true)
        }

        loading = true
        view.showRefresh()

        when (fragmentType) {
            FragmentType.NEW, FragmentType.POPULAR, FragmentType.HOT -> {
                // Only NEW, POPULAR and HOT reach here, so else stands for HOT.
                val recType = when (fragmentType) {
                    FragmentType.NEW -> "new"
                    FragmentType.POPULAR -> "popular"
                    else -> "hot"
                }


                ApiLocator.fetchRecommendList(
                    recType,
                    offset,
                    10,
                    areaName,
                    tagIds,
                    object : Observer<GirlList> {
                        override fun onSubscribe(d: Disposable) {
                            pendingRequest = d
                            view.mCompositeDisposable?.add(d)
                        }

                        override fun onNext(t: GirlList) {
                            loading = false
                            if (fragmentType == FragmentType.HOT) {
                                CommonConfig.getInstance().setHotListLoading(false)
                            }
                            val totalList = arrayListOf<Girl>()
                            t.itemList?.let { itemList ->
                                totalList.addAll(itemList)
                                if (itemList.size > 0) {
                                    CommonConfig.getInstance().setRecommendListEmpty(false)
                                }
                                val itemSize = itemList.size
                                t.feedCardList?.forEach {
                                    // Feed cards are placed only at 1 ≤ index < itemSize, using
                                    // the original item count, and each insert shifts later
                                    // entries. Example: with 10 items and cards at 3 and 5, the
                                    // second card lands after four original items, because the
                                    // first card already occupies position 3.
                                    if (it.index in 1 until itemSize) {
                                        totalList.add(it.index, Girl("","").also {girl->
                                            girl.feedCardItem = it
                                        })
                                    }
                                }
                                // Captured after the feed cards are in, so couple-space bounds use
                                // the grown size but do not grow as couple-space cards are added.
                                val totalSize = totalList.size

                                t.coupleSpaceCardList?.forEach {
                                    // Elvis binds tighter than in, so a null index becomes -1 and
                                    // is skipped; as a result the ?:0 below never applies.
                                    if (it.index ?: -1 in 1 until totalSize) {
                                        totalList.add(it.index?:0, Girl("","").also {girl->
                                            girl.coupleSpaceCard = it
                                            girl.recommendAdapterType = RecommendAdapterTypes.coupleSpaceCard
                                        })
                                    }
                                }

                                // Only the first page caches the raw items (without cards) and
                                // replaces the list.
                                if (offset == 0) {
                                    if(!itemList.isNullOrEmpty()){
                                        CommonConfig.getInstance()
                                            .setRecommendGirlCache(arrayListOf<Girl>().apply {
                                                addAll(itemList)
                                            })
                                        view.replaceList(totalList, t.showPartyBanner, t.bannerList)
                                    }
                                } else {
                                    view.updateList(totalList, t.bannerList)
                                }
                                // Offset advances by real items only, so inserted cards never
                                // shift the server offset; an empty page marks the end.
                                if (itemSize > 0)
                                    offset += itemSize
                                else
                                    noMoreData = true
                            }
                            view.hideRefresh()
                        }

                        // offset is left unchanged, so the next loadNextPage retries the same
                        // page.
                        override fun onError(e: Throwable) {
                            loading = false
                            if (fragmentType == FragmentType.HOT) {
                                CommonConfig.getInstance().setHotListLoading(false)
                            }
                            view.checkError()
                            view.hideRefresh()
                        }

                        override fun onComplete() {
                        }
                    })
            }

            // The like list uses no area or tag filter, inserts no cards and leaves the HOT
            // loading flag alone.
            FragmentType.LIKE -> {
                ApiLocator.fetchLikeList(
                    offset,
                    10,
                    object : Observer<GirlList> {
                        override fun onSubscribe(d: Disposable) {
                            pendingRequest = d
                            view.mCompositeDisposable?.add(d)
                        }

                        override fun onNext(girlList2: GirlList) {
                            girlList = girlList2

                            loading = false
                            girlList2.itemList?.let { itemList ->
                                val itemSize: Int = itemList.size
                                // On an empty first page the list is cleared and the error state
                                // shown; the recommended girls are passed to the view either way.
                                if (offset == 0) {
                                    if (itemList.isNotEmpty()) {
                                        view.replaceList(itemList, girlList2.showPartyBanner, girlList2.bannerList)
                                    } else {
                                        view.clearList()
                                        view.checkError()
                                    }
                                    view.showRecList(girlList2.recGirlList)
                                } else if (itemList.isNotEmpty()) {
                                    view.updateList(itemList, girlList2.bannerList)
                                }
                                if (itemSize > 0)
                                    offset += itemSize
                                else
                                    noMoreData = true
                            }

                            view.hideRefresh()
                        }

                        override fun onError(e: Throwable) {
                            loading = false
                            view.checkError()
                            view.hideRefresh()
                        }

                        override fun onComplete() {
                        }
                    })
            }
        }
    }

    override fun currentOffset(): Int {
        return offset
    }


    /**
     * Map keys are ignored. An entry whose tagType is the area key sets areaName, and the last
     * such entry wins; all others are joined by comma. Example: an area entry plus tags 3 and 7
     * builds "3,7," and trims it to "3,7".
     */
    override fun applyAreaFilter(area: Map<*, TagList>) {
        areaName = DEFAULT_AREA
        tagIds = ""
        var tags = ""
        for (entry in area) {
            if (entry.value.tagType == AreaKeys.area) {
                areaName = entry.value.showName.orEmpty()
                continue
            }
            tags += entry.value.tagId.toString() + ","
        }

        if (tags.isNotEmpty())
            tagIds = tags.substring(0, tags.length - 1)
    }

}
