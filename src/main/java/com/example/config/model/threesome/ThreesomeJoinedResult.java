package com.example.config.model.threesome;

import com.example.config.model.liveroom.UserInfo;

import java.io.Serializable;
import java.util.List;

/**
 * A three-person call as the server sees it: the call id ("-1" once the room has ended), the two
 * girls' slots, the paying user, the topic, the price per minute and the gifts shown outside.
 */
public class ThreesomeJoinedResult implements Serializable {
    private String callId;
    private UserInfo g1Info;
    private UserInfo g2Info;
    private UserInfo userInfo;
    private String callTopic;
    private Integer tcallPrice;
    private List<Long> outerShowGiftIdList;

    public ThreesomeJoinedResult() {
    }

    public ThreesomeJoinedResult(String callId, UserInfo g1Info, UserInfo g2Info, UserInfo userInfo,
                                 String callTopic, Integer tcallPrice, List<Long> outerShowGiftIdList) {
        this.callId = callId;
        this.g1Info = g1Info;
        this.g2Info = g2Info;
        this.userInfo = userInfo;
        this.callTopic = callTopic;
        this.tcallPrice = tcallPrice;
        this.outerShowGiftIdList = outerShowGiftIdList;
    }

    public String getCallId() {
        return callId;
    }

    public UserInfo getG1Info() {
        return g1Info;
    }

    public UserInfo getG2Info() {
        return g2Info;
    }

    public void setG1Info(UserInfo g1Info) {
        this.g1Info = g1Info;
    }

    public void setG2Info(UserInfo g2Info) {
        this.g2Info = g2Info;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public String getCallTopic() {
        return callTopic;
    }

    public Integer getTcallPrice() {
        return tcallPrice;
    }

    public List<Long> getOuterShowGiftIdList() {
        return outerShowGiftIdList;
    }
}
