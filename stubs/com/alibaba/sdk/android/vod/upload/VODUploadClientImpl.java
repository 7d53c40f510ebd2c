// Stand-in for the Aliyun VOD upload SDK's VODUploadClientImpl (the SDK and its storage service
// can't be had here). start() "uploads" each queued file by copying it, on a worker thread, to
// <app files folder>/vod/<bucket>/<object>, and reports on the main thread: started, progress,
// then success, or failure when the file is missing or can't be read.
package com.alibaba.sdk.android.vod.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VODUploadClientImpl {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final List<UploadFileInfo> files = new ArrayList<>();
    private VODUploadCallback callback;
    private String accessKeyId;
    private String securityToken;
    private String expireTime;
    private volatile boolean stopped;

    public VODUploadClientImpl(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void init(String accessKeyId, String accessKeySecret, String securityToken, String expireTime,
            VODUploadCallback callback) {
        this.accessKeyId = accessKeyId;
        this.securityToken = securityToken;
        this.expireTime = expireTime;
        this.callback = callback;
    }

    public synchronized void addFile(String filePath, String endpoint, String bucket, String object) {
        files.add(new UploadFileInfo(filePath, endpoint, bucket, object));
    }

    public synchronized List<UploadFileInfo> listFiles() {
        return new ArrayList<>(files);
    }

    public synchronized void deleteFile(int index) {
        if (index >= 0 && index < files.size()) {
            files.get(index).setStatus(UploadFileInfo.Status.CANCELED);
            files.remove(index);
        }
    }

    public synchronized void clearFiles() {
        for (UploadFileInfo info : files) {
            info.setStatus(UploadFileInfo.Status.CANCELED);
        }
        files.clear();
    }

    /** The copy needs no authorisation; the values are only kept. */
    public void setUploadAuthAndAddress(UploadFileInfo info, String uploadAuth, String uploadAddress) {
    }

    public void resumeWithToken(String accessKeyId, String accessKeySecret, String securityToken, String expireTime) {
        this.accessKeyId = accessKeyId;
        this.securityToken = securityToken;
        this.expireTime = expireTime;
        start();
    }

    public void start() {
        stopped = false;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                UploadFileInfo info;
                while (!stopped && (info = nextFile()) != null) {
                    upload(info);
                }
            }
        });
    }

    /** Files already being copied finish; the rest wait for the next start(). */
    public void stop() {
        stopped = true;
    }

    private synchronized UploadFileInfo nextFile() {
        for (UploadFileInfo info : files) {
            if (info.getStatus() == UploadFileInfo.Status.INIT) {
                info.setStatus(UploadFileInfo.Status.UPLOADING);
                return info;
            }
        }
        return null;
    }

    private void upload(final UploadFileInfo info) {
        final VODUploadCallback cb = callback;
        post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) {
                    cb.onUploadStarted(info);
                }
            }
        });
        File source = new File(info.getFilePath());
        if (!source.isFile()) {
            fail(cb, info, "FileNotExist", "The file does not exist: " + info.getFilePath());
            return;
        }
        final long total = source.length();
        File target = new File(context.getFilesDir(), "vod/" + info.getBucket() + "/" + info.getObject());
        try {
            copy(source, target);
        } catch (IOException e) {
            fail(cb, info, "FileReadError", String.valueOf(e.getMessage()));
            return;
        }
        info.setStatus(UploadFileInfo.Status.SUCCESS);
        post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) {
                    cb.onUploadProgress(info, total, total);
                    cb.onUploadSucceed(info);
                }
            }
        });
    }

    private void fail(final VODUploadCallback cb, final UploadFileInfo info, final String code, final String message) {
        info.setStatus(UploadFileInfo.Status.FAILURE);
        post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) {
                    cb.onUploadFailed(info, code, message);
                }
            }
        });
    }

    private void post(Runnable runnable) {
        main.post(runnable);
    }

    private static void copy(File source, File target) throws IOException {
        File dir = target.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Can't create " + dir);
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
