/*
 * Handles Firebase Cloud Messaging callbacks: incoming data messages become custom notifications,
 * and new tokens are sent to the backend and passed to AdjustTracker. onMessageReceived filters
 * the payload, then calls showNotification, which takes a notification id, channel and launch
 * intent from the payload and prepares four RemoteViews layouts. If the payload has an image,
 * downloadImage fetches it on an IO thread, and on the main thread the outcome picks
 * showBigImageNotification or, on any failure, showFallbackNotification. Without an image the
 * fallback layout is built inline.
 */
package lover.heart.date.sweet.sweetdate.hack

import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.analytics.AdjustTracker
import app.badge.BadgeUtils
import app.misc.NotificationHelper
import app.misc.PushResultHandler
import network.ApiLocator
import com.example.config.AppLogger
import com.example.config.AppManager
import com.example.config.MmkvPreferences
import com.example.config.R
import com.example.config.TimeUtils
import com.example.config.ChannelInfo
import com.example.config.ViewUtils
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.R as AppR
import lover.heart.date.sweet.sweetdate.home.HomeFragment
import lover.heart.date.sweet.sweetdate.home.HomePageActivity
import lover.heart.date.sweet.sweetdate.landing.LandingActivity
import app.constants.PrefKeys
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * This value is the notification id and PendingIntent request code whenever the payload has no
     * parsable notify id. Such messages therefore replace one another in the notification tray.
     */
    private var defaultNotifyId = 2223

    companion object {
        private const val TAG = "MyFirebaseMessagingServ"
    }

    override fun onDeletedMessages() {
        super.onDeletedMessages()
        AppLogger.debug(TAG, "onDeletedMessages: ")
    }

    /**
     * Logs the payload and passes it to NotificationHelper.showMessageIfEnabled before any
     * filtering. Messages with null data, or that AdjustTracker recognises as uninstall-detection
     * payloads, stop here. A notification is built only when App reports this is not the main
     * process.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        AppLogger.debug(TAG, "onMessageReceived: " + remoteMessage.data)
        NotificationHelper.showMessageIfEnabled("fcm ${remoteMessage.data}")

        if (remoteMessage.data == null) {
            return
        }

        if (AdjustTracker.isUninstallDetectionPayload(remoteMessage.data)) {
            return
        }

        if (!App.getInstance().isMainProcess) {
            showNotification(remoteMessage.data)
        }
    }

    override fun onMessageSent(s: String) {
        super.onMessageSent(s)
        AppLogger.debug(TAG, "onMessageSent: $s")
    }

    override fun onNewToken(s: String) {
        super.onNewToken(s)

        // A blank token is ignored apart from the final log line.
        if (s.isNotBlank()) {
            val oldToken: String? = MmkvPreferences.getDefault().getString(PrefKeys.AdKeysHolder.fcmTokenKey())
            AppLogger.debug(TAG, "oldToken:$oldToken \n newToken：$s")

            // The stored token is overwritten only after the backend answers with code 0. A failed
            // upload keeps the old value, so a later callback with the same token sends it again.
            // Request errors are swallowed by the empty handler.
            if (oldToken != s) {
                // subscribeOn applies to the whole chain wherever it appears, so the request runs
                // on the IO scheduler and the response is handled on the main thread.
                ApiLocator
                    .getApi()
                    .refreshToken(s, ChannelInfo.getUserId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ response ->
                        AppLogger.debug("token", "" + response.msg)
                        if (response.code == 0)
                            MmkvPreferences.getDefault().putString(PrefKeys.AdKeysHolder.fcmTokenKey(), s)
                    }) { }
            }
            // AdjustTracker receives every non-blank token, whether or not it changed.
            AdjustTracker.setPushToken(s, applicationContext)
        }
        AppLogger.debug(TAG, "onNewToken: $s")
    }

    override fun onSendError(s: String, e: Exception) {
        super.onSendError(s, e)
        AppLogger.debug(TAG, "onSendError: ")
    }


    // Builds and posts a custom notification from the FCM data payload.
    private fun showNotification(messageData: Map<String, String?>?) {
        // Nothing is posted if the payload has no uri entry. This return also lets later reads of
        // messageData treat it as non-null.
        val uriData = messageData?.get("uri") ?: return
        val uri = Uri.parse(uriData)
        val notifyId = messageData.get(PrefKeys.SettingsStore.notifyIdKey())

        val badgeValue: Int
        var notificationId = defaultNotifyId

        // Example: notify id "57" gives id 57 and badge 2. "abc" fails to parse, so the id stays
        // 2223 but the badge is still 2. An absent or empty value gives 2223 and badge 1.
        if (notifyId?.isNotEmpty() == true) {
            badgeValue = 2
            try {
                notificationId = Integer.parseInt(notifyId)
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }
        } else {
            badgeValue = 1
        }

        // The channel id is the prefix plus the final notification id, so each distinct id gets
        // its own channel (prefix + "2223" in the default case).
        val notifyChannelId: String = PrefKeys.SettingsStore.notifyChannelPrefix() + notificationId
        AppLogger.info(TAG, "notifyChannelId:$notifyChannelId")

        val notifyManager = NotificationManagerCompat.from(this.applicationContext)

        // The receipt is reported before any notification is built, so it is reported even if a
        // later step throws.
        PushResultHandler.reportReceive(uri)
        Intent(Intent.ACTION_VIEW, uri)

        // The four launch intents differ only in their target and one extra. LandingActivity is
        // used when AppManager has no current activity, HomePageActivity otherwise, and outside
        // the main process backStart is set to "1". Each intent carries the uri path, the authorId
        // query parameter (defaulting to "-1"), the notification marker "1", the full uri string
        // and the channel id.
        val intent = if (App.getInstance().isMainProcess) {
            if (AppManager.getCurrentActivity() == null) {
                Intent(App.getInstance(), LandingActivity::class.java).apply {
                    putExtras(Bundle().apply {
                        putString(HomeFragment.terminate, uri.path)
                        putString(
                            HomeFragment.authorId,
                            uri.getQueryParameter("authorId") ?: "-1"
                        )
                        putString(HomeFragment.notification, "1")
                        putString("uri_data", uri.toString())
                        putString(HomeFragment.notifyChannelId, notifyChannelId)
                    })
                }
            } else {
                Intent(App.getInstance(), HomePageActivity::class.java).apply {
                    putExtras(Bundle().apply {
                        putString(HomeFragment.terminate, uri.path)
                        putString(
                            HomeFragment.authorId,
                            uri.getQueryParameter("authorId") ?: "-1"
                        )
                        putString(HomeFragment.notification, "1")
                        putString("uri_data", uri.toString())
                        putString(HomeFragment.notifyChannelId, notifyChannelId)
                    })
                }
            }
        } else {
            if (AppManager.getCurrentActivity() == null) {
                Intent(App.getInstance(), LandingActivity::class.java).apply {
                    putExtras(Bundle().apply {
                        putString(HomeFragment.terminate, uri.path)
                        putString(
                            HomeFragment.authorId,
                            uri.getQueryParameter("authorId") ?: "-1"
                        )
                        putString(HomeFragment.backStart, "1")
                        putString(HomeFragment.notification, "1")
                        putString("uri_data", uri.toString())
                        putString(HomeFragment.notifyChannelId, notifyChannelId)
                    })
                }
            } else {
                Intent(App.getInstance(), HomePageActivity::class.java).apply {
                    putExtras(Bundle().apply {
                        putString(HomeFragment.terminate, uri.path)
                        putString(
                            HomeFragment.authorId,
                            uri.getQueryParameter("authorId") ?: "-1"
                        )
                        putString(HomeFragment.backStart, "1")
                        putString(HomeFragment.notification, "1")
                        putString("uri_data", uri.toString())
                        putString(HomeFragment.notifyChannelId, notifyChannelId)
                    })
                }
            }
        }

        // The request code is the notification id. With FLAG_UPDATE_CURRENT, a later message with
        // the same id updates the extras of the existing pending intent instead of creating a
        // separate one. FLAG_IMMUTABLE keeps those extras fixed once created.
        val pendingIntent = PendingIntent.getActivity(
            this,
            notificationId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // From Android O the builder needs a channel, so NotificationHelper creates one and its
        // returned id is used. The !! makes a null id throw here, before anything is posted.
        val mBuilder: NotificationCompat.Builder =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationCompat.Builder(
                    App.getInstance().applicationContext,
                    NotificationHelper.createNotificationChannel2(this, notifyChannelId)!!
                )
            } else {
                NotificationCompat.Builder(this, notifyChannelId)
            }

        // smallRemoteView and bigRemoteView are used only when the image downloads; customViewNew
        // and customViewNewOne serve the no-image and failed-download paths. All four get the same
        // click intent, title, description and icon, so whichever path runs has them.
        val smallRemoteView: RemoteViews =
            RemoteViews(App.getInstance().packageName, AppR.layout.custom_notification_small)
        val bigRemoteView: RemoteViews =
            RemoteViews(App.getInstance().packageName, AppR.layout.custom_notification)
        val customViewNew =
            RemoteViews(App.getInstance().packageName, AppR.layout.custom_notification_new)
        val customViewNewOne =
            RemoteViews(App.getInstance().packageName, AppR.layout.custom_notification_new_one)
        smallRemoteView.setOnClickPendingIntent(AppR.id.layout, pendingIntent)
        bigRemoteView.setOnClickPendingIntent(AppR.id.layout, pendingIntent)
        customViewNew.setOnClickPendingIntent(AppR.id.layout, pendingIntent)
        customViewNewOne.setOnClickPendingIntent(AppR.id.layout, pendingIntent)
        smallRemoteView.setTextViewText(AppR.id.title, messageData.get("title"))
        bigRemoteView.setTextViewText(AppR.id.title, messageData.get("title"))
        customViewNew.setTextViewText(AppR.id.title, messageData.get("title"))
        customViewNewOne.setTextViewText(AppR.id.title, messageData.get("title"))
        smallRemoteView.setTextViewText(AppR.id.desc, messageData.get("desc"))
        bigRemoteView.setTextViewText(AppR.id.desc, messageData.get("desc"))
        customViewNew.setTextViewText(AppR.id.desc, messageData.get("desc"))
        customViewNewOne.setTextViewText(AppR.id.desc, messageData.get("desc"))

        val id = ViewUtils.notificationIconRes()

        smallRemoteView.setImageViewResource(AppR.id.icon, id)
        bigRemoteView.setImageViewResource(AppR.id.icon, id)
        customViewNew.setImageViewResource(AppR.id.icon, id)
        customViewNewOne.setImageViewResource(AppR.id.icon, id)

        val imageUrl = messageData.get("image")

        // The download runs on the IO scheduler and its outcome arrives on the main thread, after
        // showNotification has already returned; the shared builder and views are finished there.
        // A bitmap leads to the big-image notification without a badge, and any error leads to the
        // fallback layout with a badge.
        if (imageUrl != null) {
            Observable.create<Bitmap> { emitter ->
                downloadImage(imageUrl, emitter)
            }.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ bitmap ->
                    showBigImageNotification(
                        bigRemoteView, mBuilder, smallRemoteView,
                        messageData, id, pendingIntent,
                        notifyManager, notificationId, bitmap
                    )
                }, { e ->
                    showFallbackNotification(
                        customViewNew, customViewNewOne, this,
                        mBuilder, messageData, id, pendingIntent,
                        notifyManager, notificationId, badgeValue, e
                    )
                });
        } else {
            // This matches showFallbackNotification: a fixed thumbnail, plus the app name followed
            // by the current time as formatted by TimeUtils.
            customViewNew.setImageViewResource(AppR.id.thumb, R.drawable.noti_icon)
            customViewNewOne.setImageViewResource(AppR.id.thumb, R.drawable.noti_icon)
            customViewNew.setTextViewText(
                AppR.id.app_name,
                resources.getString(AppR.string.app_name) + " " + TimeUtils.formatHourMinute(System.currentTimeMillis())
            )

            mBuilder.setCustomContentView(customViewNewOne)
                .setCustomBigContentView(customViewNew)
                .setContentTitle(messageData.get("title")).setAutoCancel(true)
                .setOngoing(false).setContentText(messageData.get("desc"))
                .setSmallIcon(id).setContentIntent(pendingIntent)

            val smallNotification = mBuilder.build()
            notifyManager.notify(notificationId, smallNotification)
            //展示角标
            try {
                // BadgeUtils failures are only printed. The notification has already been posted,
                // so a badge problem does not undo it.
                BadgeUtils.showBadge(
                    applicationContext,
                    badgeValue,
                    smallNotification
                )
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
        }
    }

    /**
     * Runs the request synchronously, so it has to be called off the main thread, as the IO
     * scheduler in showNotification ensures. use closes the response on every path. A non-success
     * status becomes an IOException naming the code, and any thrown exception, such as a network
     * failure, goes to onError instead of escaping.
     */
    private fun downloadImage(imageUrl: String?, emitter: ObservableEmitter<Bitmap>) {
        val client = OkHttpClient()
        val request = Request.Builder()
            .url(imageUrl!!)
            .build()

        try {
            client.newCall(request).execute().use { response: Response ->
                if (response.isSuccessful) {
                    // 将下载的图片转换为 Bitmap 对象
                    val bitmap = BitmapFactory.decodeStream(response.body!!.byteStream())

                    // 发射事件
                    emitter.onNext(bitmap)
                } else {
                    emitter.onError(IOException("Image download failed: " + response.code))
                }
            }
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }

    /**
     * The bitmap goes only into the expanded layout's thumbnail; the collapsed view keeps the icon
     * set earlier. Unlike the fallback path, no badge is shown here.
     */
    private fun showBigImageNotification(
        bigRemoteView: RemoteViews,
        mBuilder: NotificationCompat.Builder,
        smallRemoteView: RemoteViews,
        messageData: Map<String, String?>?,
        id: Int,
        pendingIntent: PendingIntent?,
        notifyManager: NotificationManagerCompat,
        notificationId: Int,
        bitmap: Bitmap
    ) {
        bigRemoteView.setImageViewBitmap(AppR.id.thumb, bitmap)
        mBuilder.setContent(smallRemoteView)
            .setCustomBigContentView(bigRemoteView)
            .setContentTitle(messageData?.get("title")).setAutoCancel(true)
            .setOngoing(false).setContentText(messageData?.get("desc"))
            .setSmallIcon(id).setContentIntent(pendingIntent)
        val notification = mBuilder.build()
        notifyManager.notify(
            notificationId,
            notification
        )
    }


    /**
     * Same layout as the no-image path, and the badge is shown.
     */
    private fun showFallbackNotification(
        customViewNew: RemoteViews?,
        customViewNewOne: RemoteViews?,
        myFirebaseMessagingService: MyFirebaseMessagingService,
        mBuilder: NotificationCompat.Builder,
        messageData: Map<String, String?>?,
        id: Int,
        pendingIntent: PendingIntent?,
        notifyManager: NotificationManagerCompat,
        notificationId: Int,
        badgeValue: Int,
        e: Throwable
    ) {
        // The fixed thumbnail stands in for the image that failed to download. Everything else
        // mirrors the no-image branch of showNotification, including the badge count chosen there.
        customViewNew!!.setImageViewResource(AppR.id.thumb, R.drawable.noti_icon)
        customViewNewOne!!.setImageViewResource(AppR.id.thumb, R.drawable.noti_icon)
        customViewNew.setTextViewText(
            AppR.id.app_name,
            myFirebaseMessagingService.resources.getString(AppR.string.app_name) + " " + TimeUtils.formatHourMinute(
                System.currentTimeMillis()
            )
        )

        mBuilder.setCustomContentView(customViewNewOne)
            .setCustomBigContentView(customViewNew)
            .setContentTitle(messageData?.get("title")).setAutoCancel(true)
            .setOngoing(false).setContentText(messageData?.get("desc"))
            .setSmallIcon(id).setContentIntent(pendingIntent)
        val smallNotification = mBuilder.build()
        notifyManager.notify(
            notificationId,
            smallNotification
        )
        //展示角标
        try {
            // Badge errors are only printed, after the notification has already been posted.
            BadgeUtils.showBadge(
                myFirebaseMessagingService.applicationContext,
                badgeValue,
                smallNotification
            )
        } catch (e1: Exception) {
            e1.printStackTrace()
        }
    }
}
