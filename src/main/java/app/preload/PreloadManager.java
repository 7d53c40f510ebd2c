/*
 * Fetches a remote preload configuration, downloads the web resources it lists into DiskCache, and
 * later serves those cached resources to a WebView in place of network loads. tryPreload is the
 * entry point: it checks that preload is enabled and that SpConfigPolicy says an update is due,
 * then preload fetches the PreloadConfig and reports a counter event. filterDownloads keeps only
 * the entries whose cached copy is missing or has a different md5, and downloadFiles fetches those
 * one after another on a TaskHelper task. The policy is marked updated and the config version is
 * stored only when nothing needed downloading or every download succeeded. interceptRequest and
 * interceptUrl look up a request URL's cache key and wrap any cached stream in a
 * WebResourceResponse.
 */
package app.preload;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import api.request.MethodRequest;

import app.cache.DiskCache;
import app.context.AppContextHolder;
import app.spconfig.SpConfigPolicy;
import app.util.UrlUtils;

import com.talnero.easysdk.base.core.util.IoUtils;
import com.talnero.easysdk.base.core.util.TaskHelper;

import config.PreloadConfig;
import config.SpConfigBean;

import files.FileUtils;

import hash.HashUtils;

import app.log.Logger;

import net.RequestExecutor;

import sdk.SdkSettings;

import stats.CounterTracker;
import stats.EventParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreloadManager {
    /**
     * Created lazily by getInstance.
     */
    private static PreloadManager instance = null;

    private static String TAG = "SPPreload.Manager";
    /**
     * Both timeouts are in milliseconds and are applied to each downloadFile connection: 30 s to
     * read, 15 s to connect.
     */
    private final int readTimeout = 30000;
    private final int connectTimeout = 15000;

    /**
     * tryPreload rejects a null spConfig and an empty config URL before calling this. The config
     * request runs on the calling thread, and any exception is printed and swallowed, so in that
     * case no counter event is sent.
     */
    private void preload(int channelId, SpConfigBean spConfig) {
        try {
            Logger.log(TAG, "start preload. url=" + (spConfig != null ? spConfig.getPreloadCfgUrl() : "empty"));
            String url = spConfig.getPreloadCfgUrl();
            MethodRequest methodRequest = new MethodRequest();
            methodRequest.setUrl(spConfig.getPreloadCfgUrl());
            methodRequest.setMethod(spConfig.getPreloadReqMethod());
            PreloadConfig preloadConfig = (PreloadConfig) methodRequest.parseResponse(RequestExecutor
                    .of(methodRequest).execute());
            boolean isSuccess = false;
            String version = "";
            // isSuccess only records that the request succeeded. A config that succeeds but is not
            // valid still marks the policy updated, which stops further fetches until the policy
            // says they are due again, and it leaves the stored version unchanged.
            if (preloadConfig != null && preloadConfig.isSuccess()) {
                isSuccess = true;
                if (preloadConfig.isValid()) {
                    version = preloadConfig.getConfigVersion();
                    Logger.log(TAG, "get preload success: " + preloadConfig.toString());
                    filterDownloads(channelId, preloadConfig);
                } else {
                    Logger.log(TAG, "update policy");
                    SpConfigPolicy.markUpdated(1, channelId);
                }
            } else {
                Logger.log(TAG, "get preload failed. "
                        + (preloadConfig != null ? preloadConfig.toString() : "unknown error"));
            }
            // version stays empty unless the config was both successful and valid. The URL is sent
            // with its query removed.
            Map<String, String> eventParams = new EventParams()
                    .put("is_preload_success", isSuccess?"true":"false")
                    .put("preload_version", version).build();
            eventParams.put("url", UrlUtils.stripQuery(url));
            CounterTracker.getInstance().track(AppContextHolder.getAppContext(), "VE_Stub", "/Counter/Preload/0", eventParams);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Builds a map from cache key to entry for the entries that need fetching. Entries that are
     * null or have an empty URL or md5 are skipped, and entries whose keys are equal collapse into
     * one, the later one replacing the earlier.
     */
    private void filterDownloads(int channelId, PreloadConfig preloadConfig) {
        try {
            Map<String, PreloadConfig.PreloadUrl> filterUrlMap = new HashMap<>();
            for (int i = 0; i < preloadConfig.getPreloadUrls().size(); i++) {
                PreloadConfig.PreloadUrl tmpUrl = preloadConfig.getPreloadUrls().get(i);
                if (tmpUrl != null && !TextUtils.isEmpty(tmpUrl.getUrl()) && !TextUtils.isEmpty(tmpUrl.getMd5())) {
                    String fileName = HashUtils.getCacheKey(tmpUrl.getUrl());
                    // Null when nothing is cached under this key yet, which sends the entry to the
                    // download branch.
                    InputStream cacheIs = DiskCache.getInstance().getStream(fileName);

                    boolean isNeedDownload = false;
                    // For a zip URL, downloadFile stores the package's md5 as text under the URL's
                    // key after a successful unzip, so the cached text is compared directly. For
                    // other URLs, the md5 of the cached content is computed. For example, a zip
                    // listed with md5 "abc" whose cached text is "abc" is skipped, while a missing
                    // entry or different text queues it.
                    if (tmpUrl.getUrl().endsWith(".zip")) {
                        // An empty cache key also counts as "no download needed".
                        if (TextUtils.isEmpty(fileName) ||
                                (cacheIs != null && tmpUrl.getMd5().equals(IoUtils.readStream(cacheIs, true)))) {
                            // don't need to download, invalid md5 make it need download
                            Logger.log(TAG, "cache has file don't need download. " + tmpUrl.getUrl());
                        } else {
                            isNeedDownload = true;
                        }
                    } else {
                        if (TextUtils.isEmpty(fileName) ||
                                (cacheIs != null && tmpUrl.getMd5().equals(HashUtils.streamMd5(cacheIs)))) {
                            // don't need to download,invalid md5 to make it need download
                            Logger.log(TAG, "cache has file don't need download. " + tmpUrl.getUrl());
                        } else {
                            isNeedDownload = true;
                        }
                    }

                    if (isNeedDownload) {
                        filterUrlMap.put(fileName, tmpUrl);
                    }
                }
            }

            // With nothing to fetch, the policy and version are updated at once. Otherwise
            // downloadFiles decides after its background work.
            if (filterUrlMap.size() > 0) {
                downloadFiles(channelId, preloadConfig, filterUrlMap);
            } else {
                // don't need to download, update policy
                Logger.log(TAG, "update policy");
                SpConfigPolicy.markUpdated(1, channelId);
                Logger.log(TAG, "update preload version. " + preloadConfig.getConfigVersion());
                SdkSettings.setPreloadConfigVersion(preloadConfig.getConfigVersion());

                Logger.log(TAG, "don't need to download file");
            }
        } catch (Exception exp) {
            // On an exception neither the policy nor the version is updated, so the next due
            // tryPreload filters again.
            Logger.log(TAG, "filter downloads exp=" + exp.getMessage());
            exp.printStackTrace();
        }
    }

    /**
     * The entries are downloaded sequentially on the TaskHelper task. One failure clears
     * needUpdateVersion, but the remaining entries are still fetched. For example, with three
     * files where the second fails, all three are attempted, no version is stored, and a later
     * preload re-filters and refetches only the files that are still stale.
     */
    private void downloadFiles(final int channelId, final PreloadConfig preloadConfig, final Map<String, PreloadConfig.PreloadUrl> filterUrlMap) {
        if (filterUrlMap == null || filterUrlMap.size() == 0) {
            return;
        }

        Logger.log(TAG, "doWork tid=" + Thread.currentThread().getId());
        TaskHelper.exec(
                new TaskHelper.Task() {

                    @Override
                    public void execute() {
                        Log.d(TAG, "start download tid=" + Thread.currentThread().getId());
                        boolean needUpdateVersion = true;
                        Iterator<Map.Entry<String, PreloadConfig.PreloadUrl>> it = filterUrlMap.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, PreloadConfig.PreloadUrl> item = it.next();
                            String fileName = item.getKey();
                            PreloadConfig.PreloadUrl tmpUrl = item.getValue();

                            Logger.log(TAG, "start url=" + tmpUrl);
                            // downloadFile is evaluated before the flag check, so every entry is
                            // fetched even after an earlier failure. Once the flag is false it
                            // stays false.
                            if (!downloadFile(fileName, tmpUrl) || !needUpdateVersion) {
                                needUpdateVersion = false;
                            }
                        }

                        if (needUpdateVersion) {
                            Logger.log(TAG, "update policy");
                            SpConfigPolicy.markUpdated(1, channelId);
                            Logger.log(TAG, "update preload version. " + preloadConfig.getConfigVersion());
                            SdkSettings.setPreloadConfigVersion(preloadConfig.getConfigVersion());

                        }
                    }

                    // Does nothing, so whatever the task reports here is dropped.
                    @Override
                    public void callback(Exception exception) {

                    }
                }
        );
    }

    /**
     * Saves the stream to a temp file and verifies the package md5 when one is given. It then
     * unzips the package and checks each file named in the package's "hash" manifest (a JSON array
     * of objects with name, md5 and url) against its own md5. Each file that matches is cached
     * under its origin URL's key, so interceptUrl can serve it. One mismatch makes the result
     * false, but files that already matched stay cached. The extraction directory and the temp zip
     * are deleted before returning.
     */
    private boolean unzipPackage(InputStream is, String tmpMd5) {
        String zipFilePath = FileUtils.saveToTempFile(is);

        boolean isFileOk = true;
        String downloadFileHash;
        // An empty tmpMd5 skips the package check. filterDownloads never queues such entries,
        // though.
        if (!TextUtils.isEmpty(tmpMd5)) {
            isFileOk = false;
            downloadFileHash = HashUtils
                    .fileMd5(zipFilePath);
            Logger.log(TAG, "zipFilePath=" + zipFilePath + " downloadFileHash=" + downloadFileHash);
            if (!TextUtils.isEmpty(downloadFileHash) && downloadFileHash.equals(tmpMd5)) {
                isFileOk = true;
            }
        }
        Logger.log(TAG, "onDealZipUrl zipFilePath=" + zipFilePath + " isFileOk=" + isFileOk);

        if (!isFileOk) {
            if (zipFilePath != null) {
                new File(zipFilePath).delete();
            }
            return false;
        }

        boolean isSuccess = false;
        // From its use here, first is the extraction directory and second holds the extracted file
        // paths. A null pair leaves isSuccess false, and the temp zip is still deleted below.
        Pair<String, List<String>> retPair = FileUtils.unzip(zipFilePath);
        if (retPair != null && retPair.second != null && !TextUtils.isEmpty(retPair.first)) {
            isSuccess = true;
            File hashFile = new File(retPair.first, "hash");
            if (!hashFile.exists()) {
                isSuccess = false;
                Logger.log(TAG, "unzip failed.  hashFile doesn't exist. hashFile=" + hashFile.getAbsolutePath());
            } else {
                String hashJson = IoUtils.readFile(hashFile, true);
                if (TextUtils.isEmpty(hashJson)) {
                    isSuccess = false;
                    Logger.log(TAG, "unzip failed.  hashFile is empty. hashFile=" + hashFile.getAbsolutePath());
                } else {
                    try {
                        Map<String, String> fileMap = new HashMap<>();
                        for (int i = 0; i < retPair.second.size(); i++) {
                            // generate file tag
                            String tmp = retPair.second.get(i).replace(retPair.first + File.separator, "");
                            fileMap.put(tmp, retPair.second.get(i));
                        }

                        // Extracted files not listed in the manifest are not cached and are
                        // removed with the directory.
                        JSONArray jArray = new JSONArray(hashJson);
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jObject = jArray.getJSONObject(i);
                            String fileTag = jObject.optString("name");
                            String fileMd5 = jObject.optString("md5");
                            String originUrl = jObject.optString("url");
                            if (fileMap.containsKey(fileTag)) {
                                String filePath = fileMap.get(fileTag);
                                String unzipFileMd5 = HashUtils.fileMd5(filePath);
                                if (TextUtils.isEmpty(unzipFileMd5) || !unzipFileMd5.equals(fileMd5)) {
                                    isSuccess = false;
                                    Logger.log(TAG, "unzip has is not equal. " + originUrl + " fileHash="
                                            + unzipFileMd5 + " md5=" + fileMd5);
                                } else {
                                    DiskCache.getInstance().put(HashUtils.getCacheKey(originUrl), new FileInputStream(new File(filePath)));
                                }
                            } else {
                                Logger.log(TAG, "unzip failed.  fileName=" + fileTag);
                                isSuccess = false;
                            }
                        }
                    } catch (Exception exp) {
                        // A malformed manifest or any other exception fails the whole package.
                        // Files cached before the exception remain in the cache.
                        isSuccess = false;
                        exp.printStackTrace();
                    }
                }
            }
            Logger.log(TAG, "delete the zip folder. path=" + retPair.first);
            FileUtils.deleteDirectory(new File(retPair.first));
        }

        File zipFile = new File(zipFilePath);
        zipFile.delete();

        return isSuccess;
    }

    /**
     * Fetches one URL with a plain GET that follows redirects, and returns true only when the
     * content was stored and verified. Any response other than 200 returns false. Zip packages go
     * through unzipPackage, and their md5 text is cached under the key only on success, which is
     * the value filterDownloads compares next time.
     */
    private boolean downloadFile(String key, PreloadConfig.PreloadUrl tmpUrl) {
        if (tmpUrl == null) {
            return false;
        }

        HttpURLConnection conn = null;
        boolean success = false;
        try {
            boolean isZipFile = tmpUrl.getUrl().endsWith(".zip");
            URL url = new URL(tmpUrl.getUrl());
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            conn.setInstanceFollowRedirects(true);
            if (HttpURLConnection.HTTP_OK != conn.getResponseCode()) {
                Logger.log(TAG, "download failed. url=" + tmpUrl.getUrl());
            } else {
                InputStream is = conn.getInputStream();
                if (isZipFile) {
                    success = unzipPackage(is, tmpUrl.getMd5());
                    if (success) {
                        DiskCache.getInstance().putString(key, tmpUrl.getMd5());
                    }
                    Logger.log(TAG, "unzip isSuccess=" + success);
                } else {
                    // Plain files are written to the cache first and then re-read from it to hash.
                    // A mismatch removes the entry, so a bad file is never served by interceptUrl.
                    DiskCache.getInstance().put(key, is);

                    success = true;
                    if (!TextUtils.isEmpty(tmpUrl.getMd5())) {
                        success = false;

                        try {
                            String fileMd5 = HashUtils.streamMd5(DiskCache.getInstance().getStream(key));
                            if (tmpUrl.getMd5().equals(fileMd5)) {
                                success = true;
                            } else {
                                Logger.log(TAG, "invalid file and remove it from cache. " + tmpUrl.getUrl() + " md5=" + tmpUrl.getMd5() + " calcMd5=" + fileMd5);
                                DiskCache.getInstance().remove(key);
                            }
                        } catch (Exception exp) {
                            // a failed check leaves the file marked as invalid
                        }
                    }
                }

                Logger.log(TAG, "download successed, save to cache. url=" + tmpUrl.getUrl());
            }
        } catch (Exception exp) {
            // Bad URLs and I/O errors end up here with success still false.
            Logger.log(TAG, "download exp=" + exp.getMessage() + ". url=" + tmpUrl.getUrl());
            if (conn != null) {
                conn.disconnect();
            }
        }

        return success;
    }

    public PreloadManager() {

    }

    /**
     * Double-checked lazy initialisation under the class lock. The public constructor can still
     * create separate instances.
     */
    public static PreloadManager getInstance() {
        if (instance == null) {
            synchronized (PreloadManager.class) {
                if (instance == null) {
                    instance = new PreloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returning null lets the WebView load the request from the network as usual.
     */
    public WebResourceResponse interceptRequest(Context mContext,
                                                WebResourceRequest webRequest) {
        if (webRequest == null || webRequest.getUrl() == null) {
            return null;
        }

        String requestUrl = webRequest.getUrl().toString();
        return interceptUrl(mContext, requestUrl);
    }

    /**
     * The key is built from the full URL string, query included, so a URL that differs only in its
     * query misses the cache. The MIME type comes from the URL's extension and may be null when
     * the extension is unknown. Null is returned on a cache miss or on any exception.
     */
    public WebResourceResponse interceptUrl(Context mContext,
                                            String requestUrl) {

        if (TextUtils.isEmpty(requestUrl)) {
            return null;
        }

        try {
            InputStream inputStream =
                    DiskCache.getInstance().getStream(HashUtils.getCacheKey(requestUrl));

            if (inputStream != null) {
                String extension = MimeTypeMap.getFileExtensionFromUrl(requestUrl);
                Logger.log(TAG, "intercept hit cache  url=" + requestUrl);
                return new WebResourceResponse(MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension), "", inputStream);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        return null;
    }

    /**
     * Returns early when preload is disabled for cmd, when the config URL is empty, or when the
     * policy for type 1 on this channel is not due. The same type is passed to markUpdated after a
     * finished preload.
     */
    public void tryPreload(String cmd, int channelId, SpConfigBean spConfig) {
        if (spConfig == null || !spConfig.isPreloadEnabled(cmd)
                || TextUtils.isEmpty(spConfig.getPreloadCfgUrl())) {
            Logger.log(TAG, "disable preload");
            return;
        }

        SpConfigPolicy spConfigPolicy = new SpConfigPolicy(1, channelId,
                spConfig.getPreloadPolicy(channelId));
        if (!spConfigPolicy.needsUpdate()) {
            Logger.log(TAG, "disable preload for policy");
            return;
        }

        preload(channelId, spConfig);
    }
}
