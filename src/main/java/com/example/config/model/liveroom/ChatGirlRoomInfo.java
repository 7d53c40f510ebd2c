package com.example.config.model.liveroom;

import java.io.Serializable;

/**
 * The live or party room of a girl as a chat or profile shows it: the stream to preview and for how
 * many seconds, and the party id.
 */
public class ChatGirlRoomInfo implements Serializable {
    private String streamId = "";
    private int playSec;
    private Integer partyId;

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public int getPlaySec() {
        return playSec;
    }

    public void setPlaySec(int playSec) {
        this.playSec = playSec;
    }

    public Integer getPartyId() {
        return partyId;
    }

    public void setPartyId(Integer partyId) {
        this.partyId = partyId;
    }
}
