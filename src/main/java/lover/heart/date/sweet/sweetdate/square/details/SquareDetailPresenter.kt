/*
 * Loads a square post's detail, pages its top-level comments, fetches child comments, sends
 * comments and toggles likes through ApiProvider, passing results to SquareDetailView. Each
 * request runs on the io scheduler, delivers on the Android main thread, and adds its Disposable
 * to the view's composite disposable. Boolean flags drop calls that overlap a pending send,
 * comment load or like toggle. pageIndex and loadEnd persist across loadComments calls, so one
 * presenter holds the paging state of one comment list.
 */
package lover.heart.date.sweet.sweetdate.square.details

import app.network.ApiProvider
import com.example.config.ToastUtils
import com.example.config.model.CommentModelData
import com.example.config.model.CommonResponseT
import com.example.config.model.MomentsModelList
import com.example.config.model.square.SquareSendComment
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SquareDetailPresenter(
    val view: SquareDetailView
) : SquareDetailsPresenter {


    /**
     * Passed to getComments as its page argument. It starts at 0 and grows by 10 after each
     * non-empty page (0, 10, 20), whatever the page's item count.
     */
    private var pageIndex = 0
    /**
     * Set once an empty page arrives and never reset here, so later loadComments calls return at
     * once.
     */
    private var loadEnd: Boolean = false
    private var likeInProgress: Boolean = false
    private var commentsInProgress: Boolean = false
    private var sendingComment: Boolean = false

    override fun loadSquareDetail(squareId: String) {
        ApiProvider
            .getApi()
            .getSquareDetail(squareId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ model: CommonResponseT<MomentsModelList>? ->
                if (model?.code == 0)
                    // A non-zero code or a failed request shows an error.
                    view.updateList(model.getData() as MomentsModelList)
                else view.checkError()
            }, { view.checkError() },
                { }, { d -> view.getmCompositeDisposable()?.add(d) }
            )
    }

    override fun isLoadEnd(): Boolean = loadEnd

    override fun isLoading(): Boolean = commentsInProgress

    override fun sendComment(squareSendComment: SquareSendComment) {
        // A call made while a send is pending is dropped, not queued.
        if (sendingComment) return
        sendingComment = true
        ApiProvider.sendSquareComment(squareSendComment, object : Observer<Any> {
            override fun onComplete() = Unit

            override fun onSubscribe(d: Disposable) {
                view.getmCompositeDisposable()?.add(d)
            }

            override fun onNext(t: Any) {
                val response = t as CommonResponseT<*>
                // Cleared before the code is checked, so both a server rejection and a success
                // allow the next send.
                setSendingComment(false)

                if (response.code == 0) {
                    // A code of 0 with null data reaches the view as nothing.
                    val model = response.getData() as CommentModelData?
                    if (model != null) view?.sendCommentsData(model)
                } else
                    response.msg?.let { ToastUtils.showToast(it) }
            }


            override fun onError(e: Throwable) {
                setSendingComment(false)
            }
        })
    }

    fun setSendingComment(sendingComment: Boolean) {
        this.sendingComment = sendingComment
    }

    override fun loadComments(squareId: String, rootParentId: String) {
        // Ignores the call after the list ended or while a page request is pending.
        if (loadEnd || commentsInProgress) return

        commentsInProgress = true
        ApiProvider.getApi()
            .getComments(squareId, rootParentId, pageIndex, 10)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { model ->
                    commentsInProgress = false
                    // A null model clears the flag but leaves pageIndex and loadEnd as they were.
                    if (model != null) {
                        val size: Int = model.itemList.size
                        // Page 0 replaces the list shown; later pages are appended.
                        if (pageIndex == 0) view.replaceList(model.itemList)
                        else view.updateListComments(model.itemList)
                        // Any items advance the page, even a short page; only an empty page ends
                        // paging.
                        if (size > 0) {
                            pageIndex += 10
                        } else {
                            loadEnd = true
                            view.showLoadMoreEnd()
                        }
                    }
                },
                {
                    // pageIndex is unchanged on error, so the next call requests the same page
                    // again.
                    commentsInProgress = false
                    view.commentsCheckError()
                },
                {},
                { disposable -> view.getmCompositeDisposable()?.add(disposable) })
    }

    /**
     * Uses the caller's pageIndex and a page size of 20, touches no presenter state or flags, and
     * drops errors silently.
     */
    override fun loadChildComments(squareId: String, rootParentId: String, pageIndex: Int) {
        ApiProvider.getApi()
            .getComments(squareId, rootParentId, pageIndex, 20)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { model ->
                    if (model != null) view.updateChildListComments(model.itemList)
                },
                {},
                {},
                { disposable -> view.getmCompositeDisposable()?.add(disposable) })
    }

    override fun toggleLike(isLike: Boolean, squareId: String) {

        if (likeInProgress) return
        likeInProgress = true

        // isLike true sends a dislike and reports false to the view; false sends a like and
        // reports true.
        if (isLike) ApiProvider.getApi().squareDisLike(squareId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { model ->
                    likeInProgress = false
                    // The view changes only on code 0; a non-zero code or an error just clears the
                    // flag.
                    if (model?.code == 0) view.getLike(false)

                }
                , {
                    likeInProgress = false
                }, {}
                , { disposable -> view.getmCompositeDisposable()?.add(disposable) }
            )
        else
            ApiProvider.getApi().squareLike(squareId)

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { model ->
                        likeInProgress = false
                        if (model?.code == 0) view.getLike(true)

                    }
                    , {
                        likeInProgress = false
                    }, {}
                    , { disposable -> view.getmCompositeDisposable()?.add(disposable) }
                )

    }
}
