/*
 * Queues local image and video files for upload to an object-storage bucket through the VOD upload
 * client, using temporary STS credentials. init must run first. It stores the credentials,
 * endpoint and bucket that addImage and addVideo check before queuing. It also registers the
 * callback that supplies credentials and a target address for each file as it starts, and that
 * reports results to an UploadListener. start and stop drive the client's queue, and resumeUpload
 * replaces the credentials to continue. getInstance shares one uploader, while newInstance builds
 * a separate one with its own client.
 */
package app.capture;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.vod.upload.VODUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.example.config.AppLogger;
import com.example.config.Md5Hash;
import com.example.config.ToastUtils;
import com.example.config.ChannelInfo;
import com.example.config.log.umeng.log.SensorsLogConst;
import com.example.config.log.umeng.log.UiLogHandler;
import com.example.config.model.GetAliTokenResult;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaUploader {

    /**
     * Receives events forwarded from the upload client. A finished upload goes to onVideoUploaded
     * or onImageUploaded, chosen by the object name's suffix, together with the object's public
     * URL.
     */
    public interface UploadListener {

        void onVideoUploaded(String url);

        void onImageUploaded(String url);

        void onUploadFailed2(String msg);

        void onUploadProgress(long uploadedSize, long totalSize);

        void onUploadTokenExpired();

    }

    private final boolean enabled = true;

    private static MediaUploader instance;


    private Context context;
    /**
     * These are defaults; init overrides each one only when the server result carries a non-empty
     * value.
     */
    private String bucket = "samplebucket";
    private String endpoint = "oss-ap-southeast-1.aliyuncs.com";
    /**
     * The credential fields are written by init and resumeUpload. They are read both by the add
     * guards and by onUploadStarted, so a refresh applies to files that start afterwards.
     */
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    private String expiration;
    private String objectPrefix = "samplebucket_";
    private VODUploadClientImpl uploadClient;
    private final String videoSuffix = ".mp4";
    private final String imageSuffix = ".jpg";
    /**
     * Lazily creates a shared uploader bound to the first context passed; contexts passed on later
     * calls are ignored.
     */
    public static MediaUploader getInstance(Context context) {
        if (instance == null) {
            instance = new MediaUploader(context);
        }
        return instance;
    }

    public static MediaUploader newInstance(Context context) {
        return new MediaUploader(context);
    }

    private MediaUploader(Context context) {
        this.context = context;
        uploadClient = new VODUploadClientImpl(context);
    }

    public MediaUploader addImage(String filePath) {
        // If any credential, the endpoint, the bucket or the path is empty, a toast is shown and
        // nothing is queued, so init with non-empty credentials must come first. The object name
        // is md5(prefix + user id + path), an underscore, the current milliseconds and ".jpg", as
        // in "<hash>_<millis>.jpg". onUploadSucceed later tests that suffix.
        if (TextUtils.isEmpty(accessKeyId) || TextUtils.isEmpty(accessKeySecret) || TextUtils.isEmpty(securityToken) || TextUtils.isEmpty(expiration) || TextUtils.isEmpty(endpoint) || TextUtils.isEmpty(bucket) || TextUtils.isEmpty(filePath)) {
            ToastUtils.INSTANCE.showToast("error auth");
            return this;
        }
        StringBuilder stringBuilder = new StringBuilder();
        String objectName = stringBuilder.append(Md5Hash.INSTANCE.md5(objectPrefix + ChannelInfo.instance.getUserId() + filePath)).append("_").append(System.currentTimeMillis()).append(imageSuffix).toString();
        uploadClient.addFile(filePath, endpoint, bucket, objectName);

        OSSLog.logDebug("添加了一个图片文件：" + filePath);

        return this;
    }

    public MediaUploader addVideo(String filePath) {
        // Uses the same checks and naming as addImage but with ".mp4", so success for these files
        // is reported through onVideoUploaded.
        if (TextUtils.isEmpty(accessKeyId) || TextUtils.isEmpty(accessKeySecret) || TextUtils.isEmpty(securityToken) || TextUtils.isEmpty(expiration) || TextUtils.isEmpty(endpoint) || TextUtils.isEmpty(bucket) || TextUtils.isEmpty(filePath)) {
            ToastUtils.INSTANCE.showToast("error auth");
            return this;
        }
        StringBuilder stringBuilder = new StringBuilder();
        String objectName = stringBuilder.append(Md5Hash.INSTANCE.md5(objectPrefix + ChannelInfo.instance.getUserId() + filePath)).append("_").append(System.currentTimeMillis()).append(videoSuffix).toString();
        uploadClient.addFile(filePath, endpoint, bucket, objectName);

        OSSLog.logDebug("添加了一个视频文件：" + filePath);
        return this;
    }

    public void removeFile(String path) {

        try {
            if (uploadClient == null || path == null || path.isEmpty()) {
                return;
            }

            // Finds the first queued file whose path equals the given one exactly and deletes it
            // by position. Any Throwable from the lookup or the deletion is swallowed.
            List<UploadFileInfo> uploadFileInfos = uploadClient.listFiles();


            int index = -1;
            for (int i = 0; i < uploadFileInfos.size(); i++) {
                UploadFileInfo fileInfo = uploadFileInfos.get(i);
                if (fileInfo.getFilePath().equals(path)) {
                    index = i;
                    break;
                }
            }
            AppLogger.debug("upload", "index" + index + path);
            uploadClient.deleteFile(index);
        } catch (Throwable e) {

        }
    }

    public void clearFiles() {
        if (uploadClient != null) {
            uploadClient.clearFiles();
        }
    }

    /**
     * Stores the credentials unconditionally. The client is initialised with them and this
     * callback only when all four are non-empty; otherwise a long toast is shown and the listener
     * gets no events through this callback.
     */
    public void init(final String accessKeyId, final String accessKeySecret, final String securityToken, final String expireTime, GetAliTokenResult authInfo, final UploadListener listener) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
        this.expiration = expireTime;
        if (!TextUtils.isEmpty(authInfo.getOssHostUrl())) {
            endpoint = authInfo.getOssHostUrl();
        }
        if (!TextUtils.isEmpty(authInfo.getOssBucket())) {
            bucket = authInfo.getOssBucket();
        }

        // callback方式实现初始化
        VODUploadCallback callback = new VODUploadCallback() {
            @Override
            public void onUploadSucceed(UploadFileInfo info) {
                OSSLog.logDebug("onsucceed ------------------" + info.getFilePath());
                String url = "https://" + bucket + "." + endpoint + "/" + info.getObject();

                if (info.getObject() != null && info.getObject().contains(videoSuffix)) {
                    if (listener != null) {
                        listener.onVideoUploaded(url);
                    }
                } else if (info.getObject() != null && info.getObject().contains(imageSuffix)) {
                    if (listener != null) {
                        listener.onImageUploaded(url);
                    }
                }

            }

            @Override
            public void onUploadFailed(UploadFileInfo info, String code, String message) {

                OSSLog.logError("onfailed ------------------ " + info.getFilePath() + " " + code + " " + message);

                // The listener receives "code:message". The same fields, plus the local path, are
                // also reported as an upload-failure task event.
                if (listener != null) {
                    listener.onUploadFailed2(code + ":" + message);
                }

                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("code", code);
                    jsonObj.put("path", info.getFilePath());
                    jsonObj.put("msg", message);
                    UiLogHandler.Companion.getInstance().reportTask(SensorsLogConst.Tasks.UPLOAD_MEDIA_FAILED, jsonObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onUploadProgress(UploadFileInfo info, long uploadedSize, long totalSize) {

                OSSLog.logDebug("onProgress ------------------ " + info.getFilePath() + " " + uploadedSize + " " + totalSize);
                if (listener != null) {
                    listener.onUploadProgress(uploadedSize, totalSize);
                }
            }

            @Override
            public void onUploadTokenExpired() {
                OSSLog.logError("onExpired ------------- ");
                if (listener != null) {
                    listener.onUploadTokenExpired();
                }
            }

            @Override
            public void onUploadRetry(String code, String msg) {
                //上传失败，开始重试
                OSSLog.logError("onUploadRetry ------------- ");
            }

            @Override
            public void onUploadRetryResume() {
                //重试结束
                OSSLog.logError("onUploadRetryResume ------------- ");
            }

            @Override
            public void onUploadStarted(UploadFileInfo info) {
                // 设置上传凭证和地址
                JSONObject jsonObj = new JSONObject();
                JSONObject jsonAddr = new JSONObject();
                try {
                    jsonObj.putOpt("AccessKeyId", MediaUploader.this.accessKeyId);
                    jsonObj.putOpt("AccessKeySecret", MediaUploader.this.accessKeySecret);
                    jsonObj.putOpt("SecurityToken", MediaUploader.this.securityToken);
                    jsonObj.putOpt("Expiration", expiration);
                    jsonAddr.putOpt("Endpoint", endpoint);
                    jsonAddr.putOpt("Bucket", bucket);
                    jsonAddr.putOpt("FileName", info.getObject());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String uploadAuth = Base64.encodeToString(jsonObj.toString().getBytes(), Base64.DEFAULT);
                String uploadAddress = Base64.encodeToString(jsonAddr.toString().getBytes(), Base64.DEFAULT);

                uploadClient.setUploadAuthAndAddress(info, uploadAuth, uploadAddress);

                //开始上传
                OSSLog.logError("onUploadStarted ------------- ");
                OSSLog.logError("file path:" + info.getFilePath() + ", endpoint: " + info.getEndpoint() + ", bucket:" + info.getBucket() + ", object:" + info.getObject() + ", status:" + info.getStatus());
            }
        };

        if (!TextUtils.isEmpty(accessKeyId)
                && !TextUtils.isEmpty(accessKeySecret)
                && !TextUtils.isEmpty(securityToken)
                && !TextUtils.isEmpty(expireTime)) {
            uploadClient.init(accessKeyId, accessKeySecret, securityToken, expireTime, callback);
        } else {
            Toast.makeText(context, "OSS上传请务必保证STS(accessKeyId/accessKeySecret/secretToken" +
                    "expireTime)信息不为空！", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Replaces the stored credentials and passes them to the client's resumeWithToken. Unlike
     * init, it does not check for empty values.
     */
    public void resumeUpload(String accessKeyId, String accessKeySecret, String securityToken, String expireTime) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
        this.expiration = expireTime;
        if (uploadClient != null) {
            uploadClient.resumeWithToken(accessKeyId, accessKeySecret,
                    securityToken, expireTime);
        }
    }


    public void start() {
        if (uploadClient != null) {
            uploadClient.start();
        }
    }

    public void stop() {
        if (uploadClient != null) {
            uploadClient.stop();
        }
    }

}
