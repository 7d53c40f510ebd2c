package com.example.other.chat.detail

import android.content.ContentResolver
import android.media.MediaMetadataRetriever
import android.text.TextUtils
import android.view.View
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.example.config.AnimFileManager
import com.example.config.AppContextHolder
import com.example.config.CommonConfig
import com.example.config.DrawableConverter
import com.example.config.MediaPathUtil
import com.example.config.ToastUtils
import com.example.config.UserIdManager
import com.example.config.AppExecutor
import com.example.config.onSingleClick
import com.example.config.base.fragment.BaseViewPagerFragment
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.CallLimitInfo
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.Girl
import compress.ImageCompressor
import compress.TranscodeListener
import keyboard.KeyboardHeightListener
import app.capture.UploadManager
import java.io.File
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * Hosts the chat page's bottom panels (say-hello button, strategy reply options, chat input) and
 * starts image and video uploads for the conversation.
 */
class ChatFragment : BaseViewPagerFragment(), ChatView, KeyboardHeightListener {

    val PAGE_URL: String

    private var authorId: String = "0"

    private var girl: Girl? = null

    private var presenter: ChatPresenter? = null


    /**
     * A non-null value keeps the say-hello panel hidden, even when the server asks for it.
     */
    private var callLimitInfo: MutableState<CallLimitInfo?> = mutableStateOf(null)

    /**
     * The say-hello panel is shown only when sayHello is true, the author is neither the system
     * nor the service account, and there is no call limit info. In every other case the strategy
     * panel is hidden.
     */
    override fun updateSayHelloMsgShow(sayHello: Boolean?) {
        if (sayHello == true
            && authorId != CommonConfig.AccountManager.getInstance().getSystemAuthorId()
            && authorId != CommonConfig.AccountManager.getInstance().getServiceAuthorId()
            && callLimitInfo.value == null
        ) {
            // The say-hello panel replaces the strategy panel, tip list, message tip and chat
            // input. The strategy panel is made INVISIBLE rather than GONE.
            getBinding()?.sayHelloReplyInc?.clSendSayHi?.visibility = View.VISIBLE
            getBinding()?.strategyReplyInc?.replyRootcl?.visibility = View.INVISIBLE
            getBinding()?.chatTipRecyclerView?.visibility = View.GONE
            getBinding()?.msgTip?.visibility = View.GONE
            setChatLayoutVisibility(View.GONE)

            getBinding()?.sayHelloReplyInc?.clSendSayHi?.onSingleClick {
                presenter?.sendSayHello(PAGE_URL)
                hideStrategyMsgLayout()
                SensorLogReporter.logSayHiClick(authorId, girl?.locale ?: "")
            }

            initAnim()

        } else {
            hideStrategyMsgLayout()
        }

    }

    /**
     * The element is read through the Ref, so the caller's current message is used. With a null or
     * empty option list this falls back to the say-hello check.
     */
    private fun updateStrategyMsgShow(
        chatMsg: Ref.ObjectRef<ChatContentModel>,
        sayHello: Boolean?
    ) {

        if (chatMsg.element.optionList != null && chatMsg.element.optionList.isNotEmpty()) {
            //显示消息推荐
            getBinding()?.strategyReplyInc?.options1Tv?.onSingleClick {
                val msg = getBinding()?.strategyReplyInc?.options1Tv?.text
                sendMsg(msg.toString())
                hideStrategyMsgLayout()
            }
            getBinding()?.strategyReplyInc?.options2Tv?.onSingleClick {
                val msg = getBinding()?.strategyReplyInc?.options2Tv?.text
                sendMsg(msg.toString())
                hideStrategyMsgLayout()
            }

            getBinding()?.strategyReplyInc?.replyRootcl?.visibility =  View.VISIBLE
            getBinding()?.sayHelloReplyInc?.clSendSayHi?.visibility = View.GONE
            // The say-hello panel is hidden here, so its hand animation is paused as well.
            pauseSayHiHandAnim()

            getBinding()?.chatTipRecyclerView?.visibility = View.GONE
            getBinding()?.msgTip?.visibility = View.GONE
            setChatLayoutVisibility(View.GONE)


            // A null or empty text clears the title, so no title from an earlier message is left
            // behind.
            if (chatMsg.element?.getText().isNullOrEmpty()) {
                getBinding()?.strategyReplyInc?.titleMsg?.text = ""
            } else {
                getBinding()?.strategyReplyInc?.titleMsg?.text = chatMsg.element.getText()
            }
            // Only the first two options have views. Any further entries are ignored.
            if (chatMsg.element.optionList.size > 0) {
                getBinding()?.strategyReplyInc?.options1Tv?.text = chatMsg.element.optionList[0]
            }
            if (chatMsg.element.optionList.size > 1) {
                getBinding()?.strategyReplyInc?.options2Tv?.text = chatMsg.element.optionList[1]
            }
        } else {
            updateSayHelloMsgShow(sayHello)
        }

    }

    /**
     * Marks pickImage as not yet uploaded, then either resends a cached message or uploads the
     * image. The sent-message cache is keyed by contentUri.
     */
    private fun uploadToAliYun(pickImage: String, contentUri: String) {
        CommonConfig.AccountManager.getInstance().getUploadingMap()[pickImage] = false
        val chatItem = ChatItem()
        //缓存中已有的消息直接重发
        val cachedImg = CommonConfig.AccountManager.getInstance().getSentMsgCache()[contentUri]
        // A message already cached for this contentUri is sent again with a new send time and no
        // new upload.
        if (cachedImg != null) {
            copyMsg(chatItem, cachedImg)
            chatItem.sendTime = System.currentTimeMillis()
            presenter?.sendChatItem(chatItem)
            hideLoading()
            return
        } else {
            chatItem.msgType = "image"
            // A new image message is created with fromId "-1", and its content points the image
            // URL at the local content URI.
            chatItem.fromId = "-1"
            chatItem.localContentUri = contentUri
            chatItem.localPath = pickImage
            val msg = ChatContentModel()
            msg.setImageUrl(contentUri)
            msg.setType("image")
            chatItem.content = CommonConfig.AccountManager.getInstance().getGson()!!.toJson(msg)

            val imageUploadListener = VideoUploadListener(chatItem,this,contentUri,pickImage)
            UploadManager.getInstance().upload("", pickImage, imageUploadListener)
        }
    }

    /**
     * The file check and cache lookup run on the calling thread. The pool task receives the cache
     * entry as it was at this moment.
     */
    private fun uploadVideo(pickImage: String, contentUri: String, currentIndex: Int) {
        val video = File(pickImage)
        if (!video.exists()) {
            hideLoading()
            ToastUtils.showToast("File doesn't exit")
            return
        }
        CommonConfig.AccountManager.getInstance().getUploadingMap()[pickImage] = false
        val cachedImg = CommonConfig.AccountManager.getInstance().getSentMsgCache()[contentUri]
        AppExecutor.runOnPoolThread { 
            uploadVideoTask(cachedImg,pickImage,contentUri,currentIndex)
        }
    }

    /**
     * Runs on a pool thread. A play URL or cover that starts with the content scheme has not been
     * uploaded yet. Cases: only the cover is local, so the cover is uploaded, making a new one
     * from the first video frame when no local cover path is stored. Only the play URL is local,
     * so it is uploaded with an empty cover path. Both are local, so nothing is done. Neither is
     * local, so the message is resent with a new send time.
     */
    private fun uploadVideoTask(
        cachedImg: ChatItem?,
        pickImage: String,
        contentUri: String,
        currentIndex: Int
    ) {
        val chatItem = ChatItem()
        var videoPlayerUrl = ""

        if (cachedImg != null) {
            val msg = AppContextHolder.getGson()!!.fromJson(
                cachedImg.content,
                ChatContentModel::class.java
            )

            //以 content 开头说明仍是本地文件
            val isPlayUrl = msg.getPlayUrl()?.startsWith(ContentResolver.SCHEME_CONTENT) ?: false
            val isCover = msg.cover?.startsWith(ContentResolver.SCHEME_CONTENT) ?: false
            copyMsg(chatItem, cachedImg)

            if (isPlayUrl || isCover) {
                if (!isPlayUrl) {
                    if (!cachedImg.localCoverPath.isNullOrEmpty()) {
                        uploadVideoCover(
                            chatItem.localCoverPath,
                            contentUri,
                            pickImage,
                            chatItem
                        )
                    } else {
                        val mediaMetadataRetriever = MediaMetadataRetriever()
                        mediaMetadataRetriever.setDataSource(pickImage)
                        val frameAtTime = mediaMetadataRetriever.frameAtTime
                        if (frameAtTime != null) {
                            DrawableConverter.saveBitmap(frameAtTime, { thumb, _ ->
                                videoPlayerUrl = thumb
                                // Only currentIndex 1 adds the message to the local list. Other
                                // indices upload without adding it again.
                                if (currentIndex == 1) {
                                    chatItem.fromId = UserIdManager.getUserId()
                                    chatItem.localCoverPath = videoPlayerUrl
                                    chatItem.localCoverContentUri =
                                        AnimFileManager.getFileUri(activity!!, File(videoPlayerUrl))?.toString()
                                    presenter?.addLocalMsg(chatItem)
                                }

                                val imageDir =
                                    MediaPathUtil.getTranscodeImageDir(AppContextHolder.getAppContext()) + File.separator
                                ImageCompressor.with(activity)
                                    .load(videoPlayerUrl)
                                    .ignoreBelow(100)
                                    .targetDir(imageDir)
                                    .filter { compressFile ->
                                        !TextUtils.isEmpty(compressFile) && !compressFile!!.lowercase(
                                            Locale.getDefault()
                                        ).endsWith(".gif")
                                    }
                                    .listener(object : TranscodeListener {
                                        override fun onTranscodeStart(videoWidth: Int, videoHeight: Int) {

                                        }

                                        override fun onProgress(status: Int, progress: Int, speed: Int) {

                                        }

                                        override fun onTranscodeComplete(outPutPath: String) {
                                            uploadVideoCover(outPutPath, contentUri, chatItem.localPath, chatItem)
                                        }

                                        // If compression fails, the uncompressed thumbnail is
                                        // uploaded as the cover instead.
                                        override fun onTranscodeFailed(outPutPath: String) {
                                            uploadVideoCover(videoPlayerUrl, contentUri, chatItem.localPath, chatItem)
                                        }
                                    }).launch()

                            }, { _ ->
                                ToastUtils.showToast("get cover failed")
                            })
                        }
                    }
                } else if (!isCover) {

                    // The video is still local but the cover is already remote. The message is
                    // added locally first when currentIndex is 1.
                    if (currentIndex == 1) {
                        chatItem.fromId = UserIdManager.getUserId()
                        chatItem.localContentUri = contentUri
                        presenter?.addLocalMsg(chatItem)
                    }
                    if (!cachedImg.localPath.isNullOrEmpty()) {
                        uploadVideoCover(
                            "",
                            contentUri,
                            chatItem.localPath,
                            chatItem
                        )
                    }

                } else {
                    //都是内容档，不用上传

                }
            } else {
                chatItem.sendTime = System.currentTimeMillis()
                presenter?.sendChatItem(chatItem)
            }
        } else {
            // A video with no cache entry: a new message is built from the local content URI and
            // its first frame.
            val mediaMetadataRetriever = MediaMetadataRetriever()
            mediaMetadataRetriever.setDataSource(pickImage)
            val frameAtTime = mediaMetadataRetriever.frameAtTime

            chatItem.sendTime = System.currentTimeMillis()
            chatItem.msgType = "video"
            chatItem.fromId = UserIdManager.getUserId()
            chatItem.localContentUri = contentUri
            chatItem.localPath = pickImage

            val msg = ChatContentModel()
            msg.setPlayUrl(contentUri)
            msg.setType("video")
            chatItem.content =
                CommonConfig.AccountManager.getInstance().getGson()!!.toJson(msg)


            // The message is cached before any thumbnail or upload work. A later call with the
            // same contentUri therefore takes the cached branch above.
            CommonConfig.AccountManager.getInstance().getSentMsgCache()[contentUri] = chatItem
            // With no first frame, the message stays in the cache only. No local message is added
            // here.
            if (frameAtTime != null) {
                DrawableConverter.saveBitmap(frameAtTime, { thumb, _ ->
                    videoPlayerUrl = thumb
                    chatItem.localCoverPath = thumb
                    chatItem.localCoverContentUri =
                        AnimFileManager.getFileUri(activity!!, File(videoPlayerUrl))?.toString()
                    if (currentIndex == 1) {
                        chatItem.fromId = UserIdManager.getUserId()
                        chatItem.localContentUri = contentUri
                        presenter?.addLocalMsg(chatItem)
                    }

                    val compressDirPath =
                        MediaPathUtil.getTranscodeDir(activity) + File.separator + System.currentTimeMillis()
                    val imageDir =
                        MediaPathUtil.getTranscodeImageDir(AppContextHolder.getAppContext()) + File.separator
                    ImageCompressor.with(activity)
                        .load(videoPlayerUrl)
                        .ignoreBelow(100)
                        .targetDir(imageDir)
                        .filter { compressFile ->
                            !TextUtils.isEmpty(compressFile) && !compressFile!!.lowercase(
                                Locale.getDefault()
                            ).endsWith(".gif")
                        }
                        .listener(object : TranscodeListener {
                            override fun onTranscodeStart(videoWidth: Int, videoHeight: Int) {

                            }

                            override fun onProgress(status: Int, progress: Int, speed: Int) {

                            }

                            override fun onTranscodeComplete(outPutPath: String) {

                            }

                            override fun onTranscodeFailed(outPutPath: String) {

                            }
                        }).launch()

                }, { _ ->
                    ToastUtils.showToast("get cover failed")
                })
            }

        }
    }
}
