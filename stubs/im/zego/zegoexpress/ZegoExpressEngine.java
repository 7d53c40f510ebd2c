// Stand-in for ZEGO Express RTC's ZegoExpressEngine (the SDK, its media engine and servers can't be
// had here). It sends and receives no media: it keeps what the app asked for (rooms, the published
// stream, the played streams, camera and mute settings) and reports through the registered
// IZegoEventHandler, on the main thread, the room, stream and player states that a real engine
// reports for those requests, so a call connects and hangs up as it would.
package im.zego.zegoexpress;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import im.zego.zegoexpress.callback.IZegoEventHandler;
import im.zego.zegoexpress.callback.IZegoIMSendBroadcastMessageCallback;
import im.zego.zegoexpress.callback.IZegoPublisherTakeSnapshotCallback;
import im.zego.zegoexpress.callback.IZegoPublisherUpdateCdnUrlCallback;
import im.zego.zegoexpress.constants.ZegoPlayerState;
import im.zego.zegoexpress.constants.ZegoPublishChannel;
import im.zego.zegoexpress.constants.ZegoPublisherState;
import im.zego.zegoexpress.constants.ZegoRoomMode;
import im.zego.zegoexpress.constants.ZegoRoomState;
import im.zego.zegoexpress.constants.ZegoScenario;
import im.zego.zegoexpress.constants.ZegoUpdateType;
import im.zego.zegoexpress.constants.ZegoVideoStreamType;
import im.zego.zegoexpress.entity.ZegoBeautifyOption;
import im.zego.zegoexpress.entity.ZegoBroadcastMessageInfo;
import im.zego.zegoexpress.entity.ZegoCanvas;
import im.zego.zegoexpress.entity.ZegoDataRecordConfig;
import im.zego.zegoexpress.entity.ZegoPlayerConfig;
import im.zego.zegoexpress.entity.ZegoPublisherConfig;
import im.zego.zegoexpress.entity.ZegoRoomConfig;
import im.zego.zegoexpress.entity.ZegoStream;
import im.zego.zegoexpress.entity.ZegoUser;
import im.zego.zegoexpress.entity.ZegoVideoConfig;

public final class ZegoExpressEngine {
    /** Error code of a snapshot taken while no preview is shown. */
    private static final int ERROR_NO_PREVIEW = 1003070;
    /** Error code of a room message sent to a room that was not logged in. */
    private static final int ERROR_ROOM_NOT_LOGGED_IN = 1002001;
    private long messageIds;

    private static ZegoExpressEngine engine;
    private static ZegoRoomMode roomMode;

    private final Handler main = new Handler(Looper.getMainLooper());
    private IZegoEventHandler eventHandler;
    private final Set<String> rooms = new HashSet<>();
    /** Streams known in each room: the ones the app plays there. */
    private final Map<String, Set<String>> roomStreams = new HashMap<>();
    /** Played stream id to the room it is played in ("" when the config names none). */
    private final Map<String, String> playing = new HashMap<>();
    private final Map<String, ZegoVideoStreamType> playVideoTypes = new HashMap<>();
    private final Map<String, Set<String>> cdnUrls = new HashMap<>();
    private String publishingStream;
    private View previewView;
    private ZegoVideoConfig videoConfig;
    private ZegoBeautifyOption beautifyOption;
    private ZegoDataRecordConfig recordConfig;
    private int beautifyFeatures;
    private int soundLevelInterval;
    private boolean frontCamera = true;
    private boolean speakerMuted;
    private boolean microphoneMuted;
    private boolean publishAudioMuted;
    private boolean publishVideoMuted;

    private ZegoExpressEngine() {
    }

    /**
     * Creates the one engine, or returns the existing one; a non-null handler becomes the
     * registered one.
     */
    public static synchronized ZegoExpressEngine createEngine(long appID, String appSign, boolean isTestEnv,
            ZegoScenario scenario, Application application, IZegoEventHandler eventHandler) {
        if (engine == null) {
            engine = new ZegoExpressEngine();
        }
        if (eventHandler != null) {
            engine.eventHandler = eventHandler;
        }
        return engine;
    }

    public static synchronized ZegoExpressEngine getEngine() {
        return engine;
    }

    public static void setRoomMode(ZegoRoomMode mode) {
        roomMode = mode;
    }

    public void setEventHandler(IZegoEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    /** Nothing is logged by the stand-in, so there is nothing to upload. */
    public void uploadLog() {
    }

    private interface Event {
        void send(IZegoEventHandler handler);
    }

    /** Reports on the main thread to the handler registered at that moment. */
    private void report(final Event event) {
        main.post(new Runnable() {
            @Override
            public void run() {
                IZegoEventHandler handler = eventHandler;
                if (handler != null) {
                    event.send(handler);
                }
            }
        });
    }

    private void reportRoom(final String roomID, final ZegoRoomState state) {
        report(new Event() {
            @Override
            public void send(IZegoEventHandler handler) {
                handler.onRoomStateUpdate(roomID, state, 0, new JSONObject());
            }
        });
    }

    private void reportPlayer(final String streamID, final ZegoPlayerState state) {
        report(new Event() {
            @Override
            public void send(IZegoEventHandler handler) {
                handler.onPlayerStateUpdate(streamID, state, 0, new JSONObject());
            }
        });
    }

    private void reportPublisher(final String streamID, final ZegoPublisherState state) {
        report(new Event() {
            @Override
            public void send(IZegoEventHandler handler) {
                handler.onPublisherStateUpdate(streamID, state, 0, new JSONObject());
            }
        });
    }

    /**
     * ZEGO's server side (its server API's custom command to a room): the backend sends a command
     * to the users of roomID, who hear it as onIMRecvCustomCommand from fromUserID.
     */
    public static void sendCustomCommand(final String roomID, final String fromUserID, final String command) {
        final ZegoExpressEngine current = engine;
        if (current == null || !current.rooms.contains(roomID)) {
            return;
        }
        current.report(new Event() {
            @Override
            public void send(IZegoEventHandler handler) {
                handler.onIMRecvCustomCommand(roomID, new ZegoUser(fromUserID, fromUserID), command);
            }
        });
    }

    /**
     * ZEGO's server side (its server API's broadcast message to a room): the backend sends a message to the users of
     * roomID, who hear it as onIMRecvBroadcastMessage.
     */
    public static void sendServerBroadcastMessage(final String roomID, String message) {
        final ZegoExpressEngine current = engine;
        if (current == null || !current.rooms.contains(roomID)) {
            return;
        }
        final ZegoBroadcastMessageInfo info = new ZegoBroadcastMessageInfo();
        info.message = message;
        current.report(new Event() {
            @Override
            public void send(IZegoEventHandler handler) {
                ArrayList<ZegoBroadcastMessageInfo> messages = new ArrayList<>();
                messages.add(info);
                handler.onIMRecvBroadcastMessage(roomID, messages);
            }
        });
    }

    /** A room message to the room's other users (the stand-in has none); the sender hears the result. */
    public void sendBroadcastMessage(String roomID, String message, final IZegoIMSendBroadcastMessageCallback callback) {
        final int error = rooms.contains(roomID) ? 0 : ERROR_ROOM_NOT_LOGGED_IN;
        final long id = error == 0 ? ++messageIds : 0;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onIMSendBroadcastMessageResult(error, id);
                }
            }
        });
    }

    public void loginRoom(String roomID, ZegoUser user, ZegoRoomConfig config) {
        rooms.add(roomID);
        reportRoom(roomID, ZegoRoomState.CONNECTING);
        reportRoom(roomID, ZegoRoomState.CONNECTED);
    }

    /** Leaves the room (every room for null), stopping the streams played in it. */
    public void logoutRoom(String roomID) {
        for (String room : new ArrayList<>(rooms)) {
            if (roomID != null && !roomID.equals(room)) {
                continue;
            }
            for (Map.Entry<String, String> entry : new HashMap<>(playing).entrySet()) {
                if (entry.getValue().equals(room)) {
                    stopPlayingStream(entry.getKey());
                }
            }
            rooms.remove(room);
            roomStreams.remove(room);
            reportRoom(room, ZegoRoomState.DISCONNECTED);
        }
    }

    public void startPreview(ZegoCanvas canvas, ZegoPublishChannel channel) {
        previewView = canvas != null ? canvas.view : null;
    }

    public void stopPreview() {
        previewView = null;
    }

    public void setVideoConfig(ZegoVideoConfig config) {
        videoConfig = config;
    }

    public void useFrontCamera(boolean enable) {
        frontCamera = enable;
    }

    public void startPublishingStream(String streamID, ZegoPublisherConfig config, ZegoPublishChannel channel) {
        if (publishingStream != null && !publishingStream.equals(streamID)) {
            stopPublishingStream();
        }
        publishingStream = streamID;
        reportPublisher(streamID, ZegoPublisherState.PUBLISH_REQUESTING);
        reportPublisher(streamID, ZegoPublisherState.PUBLISHING);
    }

    public void stopPublishingStream() {
        if (publishingStream != null) {
            cdnUrls.remove(publishingStream);
            reportPublisher(publishingStream, ZegoPublisherState.NO_PUBLISH);
            publishingStream = null;
        }
    }

    /**
     * A stream the room has not announced yet is announced first, with its publisher (named by the
     * stream id) joining, as the engine does for a stream someone publishes in a room the app is in.
     */
    public void startPlayingStream(final String streamID, ZegoCanvas canvas, ZegoPlayerConfig config) {
        final String roomID = config != null && config.roomID != null ? config.roomID : "";
        Set<String> streams = roomStreams.get(roomID);
        if (streams == null) {
            streams = new HashSet<>();
            roomStreams.put(roomID, streams);
        }
        if (streams.add(streamID)) {
            final ZegoUser publisher = new ZegoUser(streamID, streamID);
            report(new Event() {
                @Override
                public void send(IZegoEventHandler handler) {
                    ArrayList<ZegoUser> users = new ArrayList<>();
                    users.add(publisher);
                    handler.onRoomUserUpdate(roomID, ZegoUpdateType.ADD, users);
                    ArrayList<ZegoStream> added = new ArrayList<>();
                    added.add(new ZegoStream(streamID, publisher));
                    handler.onRoomStreamUpdate(roomID, ZegoUpdateType.ADD, added, new JSONObject());
                }
            });
        }
        playing.put(streamID, roomID);
        reportPlayer(streamID, ZegoPlayerState.PLAY_REQUESTING);
        reportPlayer(streamID, ZegoPlayerState.PLAYING);
        report(new Event() {
            @Override
            public void send(IZegoEventHandler handler) {
                handler.onPlayerRecvVideoFirstFrame(streamID);
                handler.onPlayerRenderVideoFirstFrame(streamID);
            }
        });
    }

    public void stopPlayingStream(String streamID) {
        if (playing.remove(streamID) != null) {
            playVideoTypes.remove(streamID);
            reportPlayer(streamID, ZegoPlayerState.NO_PLAY);
        }
    }

    public void setPlayStreamVideoType(String streamID, ZegoVideoStreamType streamType) {
        playVideoTypes.put(streamID, streamType);
    }

    public void muteSpeaker(boolean mute) {
        speakerMuted = mute;
    }

    public void muteMicrophone(boolean mute) {
        microphoneMuted = mute;
    }

    public void mutePublishStreamAudio(boolean mute) {
        publishAudioMuted = mute;
    }

    public void mutePublishStreamVideo(boolean mute) {
        publishVideoMuted = mute;
    }

    /** There is no microphone to measure, so no sound levels are reported. */
    public void startSoundLevelMonitor(int millisecond) {
        soundLevelInterval = millisecond;
    }

    public void stopSoundLevelMonitor() {
        soundLevelInterval = 0;
    }

    public void addPublishCdnUrl(String streamID, String targetURL, final IZegoPublisherUpdateCdnUrlCallback callback) {
        Set<String> urls = cdnUrls.get(streamID);
        if (urls == null) {
            urls = new HashSet<>();
            cdnUrls.put(streamID, urls);
        }
        urls.add(targetURL);
        cdnResult(callback);
    }

    public void removePublishCdnUrl(String streamID, String targetURL, final IZegoPublisherUpdateCdnUrlCallback callback) {
        Set<String> urls = cdnUrls.get(streamID);
        if (urls != null) {
            urls.remove(targetURL);
        }
        cdnResult(callback);
    }

    private void cdnResult(final IZegoPublisherUpdateCdnUrlCallback callback) {
        if (callback != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onPublisherUpdateCdnUrlResult(0);
                }
            });
        }
    }

    public void enableBeautify(int featureBitmask) {
        beautifyFeatures = featureBitmask;
    }

    public void setBeautifyOption(ZegoBeautifyOption option) {
        beautifyOption = option;
    }

    /**
     * The snapshot is what the preview view shows; without a laid-out preview it fails with no
     * image.
     */
    public void takePublishStreamSnapshot(final IZegoPublisherTakeSnapshotCallback callback) {
        final View view = previewView;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
                    callback.onPublisherTakeSnapshotResult(ERROR_NO_PREVIEW, null);
                    return;
                }
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                callback.onPublisherTakeSnapshotResult(0, bitmap);
            }
        });
    }

    /**
     * There is no camera or microphone: the recording is a file at the config's path that holds a
     * placeholder for what was captured, there once recording starts.
     */
    public void startRecordingCapturedData(ZegoDataRecordConfig config, ZegoPublishChannel channel) {
        recordConfig = config;
        if (config == null || config.filePath == null) {
            return;
        }
        java.io.File file = new java.io.File(config.filePath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 0});
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
    }

    public void stopRecordingCapturedData(ZegoPublishChannel channel) {
        recordConfig = null;
    }
}
