package com.example.config.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What the user has spent free chances and unlocks on, as lists of girl ids per kind (free
 * messages, translations, unlocks, likes, videos), and when a like was last sent. A greenDAO entity
 * (table USER_CHAT_INFO); each list is stored through ArrayListConverter.
 */
public class UserChatInfo implements Serializable {
    private Long id;
    private ArrayList<String> fe_data;
    private ArrayList<String> translatedSwitch;
    private ArrayList<String> unlockType3;
    private ArrayList<String> unlockType2;
    private ArrayList<String> le_data;
    private ArrayList<String> like_data;
    private ArrayList<String> video_data;
    private Long lmLikeTime;


    public UserChatInfo() {
    }

    public UserChatInfo(Long id, ArrayList<String> fe_data, ArrayList<String> translatedSwitch,
            ArrayList<String> unlockType3, ArrayList<String> unlockType2, ArrayList<String> le_data,
            ArrayList<String> like_data, ArrayList<String> video_data, Long lmLikeTime) {
        this.id = id;
        this.fe_data = fe_data;
        this.translatedSwitch = translatedSwitch;
        this.unlockType3 = unlockType3;
        this.unlockType2 = unlockType2;
        this.le_data = le_data;
        this.like_data = like_data;
        this.video_data = video_data;
        this.lmLikeTime = lmLikeTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public ArrayList<String> getFe_data() {
        return fe_data;
    }

    public void setFe_data(ArrayList<String> fe_data) {
        this.fe_data = fe_data;
    }

    public ArrayList<String> getTranslatedSwitch() {
        return translatedSwitch;
    }

    public void setTranslatedSwitch(ArrayList<String> translatedSwitch) {
        this.translatedSwitch = translatedSwitch;
    }

    public ArrayList<String> getUnlockType3() {
        return unlockType3;
    }

    public void setUnlockType3(ArrayList<String> unlockType3) {
        this.unlockType3 = unlockType3;
    }

    public ArrayList<String> getUnlockType2() {
        return unlockType2;
    }

    public void setUnlockType2(ArrayList<String> unlockType2) {
        this.unlockType2 = unlockType2;
    }

    public ArrayList<String> getLe_data() {
        return le_data;
    }

    public void setLe_data(ArrayList<String> le_data) {
        this.le_data = le_data;
    }

    public ArrayList<String> getLike_data() {
        return like_data;
    }

    public void setLike_data(ArrayList<String> like_data) {
        this.like_data = like_data;
    }

    public ArrayList<String> getVideo_data() {
        return video_data;
    }

    public void setVideo_data(ArrayList<String> video_data) {
        this.video_data = video_data;
    }

    public Long getLmLikeTime() {
        return lmLikeTime;
    }

    public void setLmLikeTime(Long lmLikeTime) {
        this.lmLikeTime = lmLikeTime;
    }
}
