/*
 * Records a camera clip through the Zego engine's captured-data recording, with a countdown
 * limited to the duration the caller passes, and returns the file location through setResult.
 * Preview opens in onCreate and onResume and closes in onPause. The control button toggles between
 * startRecord and stopRecord, guarded by isStartRecord, and the timer calls stopRecord when time
 * runs out. After a stop, OK returns the result and cancel restores the controls for another take.
 * All these steps share filePath, the timer and useCount.
 */
package lover.heart.date.sweet.sweetdate.guide

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.MediaStore
import android.view.View
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.DirsUtils
import com.example.config.R
import com.example.config.ZegoEngineHolder
import com.example.config.base.BaseActivity
import com.example.config.setClickInterval
import im.zego.zegoexpress.constants.ZegoDataRecordType
import im.zego.zegoexpress.constants.ZegoPublishChannel
import im.zego.zegoexpress.constants.ZegoViewMode
import im.zego.zegoexpress.entity.ZegoCanvas
import im.zego.zegoexpress.entity.ZegoDataRecordConfig
import im.zego.zegoexpress.entity.ZegoPublisherConfig
import lover.heart.date.sweet.sweetdate.databinding.ActivityVideoRecordBinding

class VideoRecordActivity : BaseActivity() {

    /**
     * Default only; onCreate replaces it with the caller's EXTRA_DURATION_LIMIT, or 10 if absent.
     * It sets both the timer length and the first countdown value.
     */
    var duration = 12
    /**
     * True between startRecord and stopRecord; the control button and onDestroy read it to decide
     * what to stop.
     */
    var isStartRecord = false
    /**
     * Seconds already counted down; reset to 0 each time the timer starts.
     */
    var useCount = 0
    var timeCountTimer: CountDownTimer? = null
    private var binding: ActivityVideoRecordBinding? = null
    /**
     * Built on the first openCamera and reused on every later resume.
     */
    var localCamera: ZegoCanvas? = null

    /**
     * Path of the latest take; the OK button returns it, and each startRecord replaces it.
     */
    var filePath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityVideoRecordBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        duration = intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 10)

        openCamera()

        binding?.apply {
            controlIv.setClickInterval{
                if (isStartRecord) {
                    stopRecord()
                } else {
                    startRecord()
                }
            }
            okIv.setClickInterval{
                // The result Uri is parsed directly from the file path string.
                val intent = Intent()
                intent.data = Uri.parse(filePath)
                setResult(RESULT_OK, intent)
                finish()
            }
            cancelIv.setClickInterval{
                // Returns to the ready-to-record state; the last file stays on disk and filePath
                // still points to it until the next start.
                okIv.visibility = View.GONE
                cancelIv.visibility = View.GONE
                controlIv.visibility = View.VISIBLE
                tipTv.visibility = View.VISIBLE
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        stopTimer()
        // Ends recording and publishing only when a take is still running, so leaving mid-take
        // stops both.
        if (isStartRecord) {
            isStartRecord = false
            ZegoEngineHolder.getOrCreateEngine()?.stopRecordingCapturedData(ZegoPublishChannel.MAIN)
            ZegoEngineHolder.getOrCreateEngine()?.stopPublishingStream()
        }
    }

    override fun onPause() {
        super.onPause()
        stopCamera()
    }

    override fun onResume() {
        super.onResume()
        // Paired with stopCamera in onPause so preview runs only in the foreground; on first
        // launch onCreate has already opened it once.
        openCamera()
    }

    fun openCamera() {
        val chatCamera = binding?.chatCamera ?: return
        chatCamera.visibility = View.VISIBLE
        if (localCamera == null) {
            localCamera = ZegoCanvas(binding!!.chatCamera)
            localCamera?.viewMode = ZegoViewMode.ASPECT_FILL
        }

        ZegoEngineHolder.startPreviewMain (localCamera)
    }

    fun startRecord() {
        isStartRecord = true
        binding?.controlIv?.setImageResource(R.drawable.video_stop)
        binding?.durationLl?.visibility = View.VISIBLE
        binding?.tipTv?.visibility = View.GONE
        binding?.durationTv?.text = duration.toString()

        val config = ZegoDataRecordConfig()
        // The millisecond timestamp gives each take its own file, so recording again does not
        // overwrite an earlier one.
        val fileName = "${System.currentTimeMillis()}_transcode.mp4"
        getExternalFilesDir(null) ?: cacheDir
        filePath =
            "${DirsUtils.instance.getDirPath("VIDEO")}$fileName"
        config.filePath = filePath

        DebugLogger.info(TAG, "filePath:$filePath")
        config.recordType = ZegoDataRecordType.AUDIO_AND_VIDEO
        val publisherConfig = ZegoPublisherConfig()
        publisherConfig.roomID = CommonConfig.getInstance().getRoomId()

        val helper = ZegoEngineHolder
        // Publishing on the main channel starts before recording on that channel, and stopRecord
        // stops them in reverse order. A null engine skips both calls, though the UI still
        // switches to recording mode.
        helper.getOrCreateEngine()?.startPublishingStream("", publisherConfig, ZegoPublishChannel.MAIN)
        helper.getOrCreateEngine()?.startRecordingCapturedData(config, ZegoPublishChannel.MAIN)
        startTimer()
    }

    fun startTimer() {
        if (timeCountTimer == null) {
            // Created once with the duration at that moment, so its length is fixed; later starts
            // rerun the same full countdown.
            timeCountTimer = object : CountDownTimer(duration.toLong() * 1000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Shows the value before incrementing: with duration 10, the first tick shows
                    // 00:10 and the next shows 00:09.
                    binding?.durationTv?.text = String.format("00:%02d", duration - useCount)
                    useCount++
                }

                override fun onFinish() {
                    // Ends the take automatically; the stopTimer call inside stopRecord then only
                    // cancels an already finished timer.
                    stopRecord()
                }

            }
        }
        useCount = 0
        timeCountTimer?.start()
    }

    fun stopCamera() {
        val chatCamera = binding?.chatCamera ?: return
        chatCamera.visibility = View.GONE
        ZegoEngineHolder.stopPreviewWithCountdown(false)
    }

    /**
     * Reached from the control button or from the timer's end; it swaps the control for the OK and
     * cancel buttons.
     */
    fun stopRecord() {
        isStartRecord = false
        binding?.controlIv?.setImageResource(R.drawable.video_start)
        binding?.durationLl?.visibility = View.GONE
        stopTimer()

        binding?.okIv?.visibility = View.VISIBLE
        binding?.cancelIv?.visibility = View.VISIBLE
        binding?.controlIv?.visibility = View.GONE

        val helper = ZegoEngineHolder
        helper.getOrCreateEngine()?.stopRecordingCapturedData (ZegoPublishChannel.MAIN)
        helper.getOrCreateEngine()?.stopPublishingStream()

    }

    fun stopTimer() {
        timeCountTimer?.cancel()
    }

    companion object {
        private const val TAG = "VideoRecordActivity"
    }

}
