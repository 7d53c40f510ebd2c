package com.example.config.model.live;

import com.example.config.model.VideoCallBean;

import java.io.Serializable;

/**
 * Answer to a random match: data is the matched girl as a call bean, whose roomInfo says which
 * room and streams to join.
 */
public class MatchUserRespModel implements Serializable {
    private int code;
    private String msg;
    private VideoCallBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public VideoCallBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        /**
         * The room of a call: the other side's stream, the room, this side's stream and the call
         * id.
         */
        public static class VideoCallInfoBean implements Serializable {
            private String hisStreamId;
            private String roomId;
            private String streamId;
            private String callId;
            private String girlId;

            public String getHisStreamId() {
                return hisStreamId;
            }

            public void setHisStreamId(String hisStreamId) {
                this.hisStreamId = hisStreamId;
            }

            public String getRoomId() {
                return roomId;
            }

            public void setRoomId(String roomId) {
                this.roomId = roomId;
            }

            public String getStreamId() {
                return streamId;
            }

            public void setStreamId(String streamId) {
                this.streamId = streamId;
            }

            public String getCallId() {
                return callId;
            }

            public void setCallId(String callId) {
                this.callId = callId;
            }

            public String getGirlId() {
                return girlId;
            }
        }

        /**
         * A connecting screen shown while no real room exists yet; it carries no room.
         */
        public static class MockVideoCallInfoBean implements Serializable {
        }
    }
}
