package com.example.config.model;

import android.graphics.Point;
import android.graphics.Rect;
import java.io.Serializable;

/**
 * One prize of the in-call lottery wheel: the gift and how many of it, its title and description,
 * whether it is greyed out (isDark), and where the wheel drew it, so a tap can be matched to it.
 */
public class GameOptionEntity implements Serializable {
    private long id;
    private long giftId;
    private String giftName;
    private String title;
    private String desc;
    private int num;

    /** Greyed out: not available to win. */
    public boolean isDark;
    /** Where the wheel drew this prize; set while drawing, never sent. */
    private transient Rect rect;

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    /** Whether a tap at point falls inside the area the prize was last drawn in. */
    public boolean isClick(Point point) {
        return rect != null && point != null && rect.contains(point.x, point.y);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getGiftId() {
        return giftId;
    }

    public void setGiftId(long giftId) {
        this.giftId = giftId;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
