// Stand-in for the Aliyun VOD upload SDK's UploadFileInfo (the SDK isn't served here): one queued
// file and where it goes.
package com.alibaba.sdk.android.vod.upload.model;

public class UploadFileInfo {
    public enum Status { INIT, UPLOADING, SUCCESS, FAILURE, CANCELED }

    private final String filePath;
    private final String endpoint;
    private final String bucket;
    private final String object;
    private Status status = Status.INIT;

    public UploadFileInfo(String filePath, String endpoint, String bucket, String object) {
        this.filePath = filePath;
        this.endpoint = endpoint;
        this.bucket = bucket;
        this.object = object;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getBucket() {
        return bucket;
    }

    public String getObject() {
        return object;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
