package com.example.config.model.gift;

import com.example.config.GiftImageLoader;
import com.example.config.model.LoveInfoUpdateBean;
import com.example.config.model.liveroom.JoinUserInfo;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A gift: its id, name and images, what it costs (coins, paid in costType, a CoinKeys value), its
 * kind (a GiftTypeKeys value, and giftTypePack for the panel), how many are sent (giftNum) or held
 * (num, and storeNum free ones in the backpack), and where it was sent from (a GiftSource value).
 * Lucky gifts also carry the gifts they turned into (realLuckyGiftIds) and how long their combo
 * lasts; couple gifts the love level they need. Parsed from the config and from the JSON content of
 * gift messages; a sent gift's answer also carries the love with her that it brought (loveInfo).
 */
public class GiftModel implements Serializable {
    private long id;
    private String name;
    private String imageUrl;
    private String animationUrl;
    /** Local copy of the animation; public because callers use this exact spelling. */
    public String MP4Locacl;
    private int coins;
    private String costType = "coins";
    private String giftType;
    private String giftTypePack;
    private String label;
    private String giftTips;
    private int giftNum = 1;
    private int num;
    private int storeNum;
    private String giftSource;
    private String sendScene;
    private String realLuckyGiftIds;
    private int minLoveLevel;
    private LoveInfoUpdateBean loveInfo;
    private List<String> useLimitScenes;
    private double probability;
    private int luckyComboTime;
    private Boolean showFire = false;
    private ArrayList<JoinUserInfo> partySendToList;

    public GiftModel() {
    }

    public GiftModel(long id, String name, int coins) {
        this.id = id;
        this.name = name;
        this.coins = coins;
    }

    /**
     * The gifts a lucky gift turned into, from its realLuckyGiftIds (gift ids joined by commas; a
     * JSON array reads the same). Each gift known to the config appears once, in the order it first
     * appears, with the times it appears as its giftNum and num; unknown ids are skipped. Null or
     * blank ids give an empty list.
     */
    public static ArrayList<GiftModel> getRealLuckyGiftList(String realLuckyGiftIds) {
        Map<Long, GiftModel> gifts = new LinkedHashMap<>();
        if (realLuckyGiftIds == null) {
            return new ArrayList<>();
        }
        for (String part : realLuckyGiftIds.split("[^0-9]+")) {
            if (part.isEmpty()) {
                continue;
            }
            long giftId;
            try {
                giftId = Long.parseLong(part);
            } catch (NumberFormatException e) {
                continue;
            }
            GiftModel gift = gifts.get(giftId);
            if (gift == null) {
                gift = GiftImageLoader.INSTANCE.copyGiftById(giftId);
                if (gift == null) {
                    continue;
                }
                gift.setGiftNum(0);
                gifts.put(giftId, gift);
            }
            gift.setGiftNum(gift.getGiftNum() + 1);
            gift.setNum(gift.getGiftNum());
        }
        return new ArrayList<>(gifts.values());
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAnimationUrl() {
        return animationUrl;
    }

    public void setAnimationUrl(String animationUrl) {
        this.animationUrl = animationUrl;
    }

    public String getMP4Locacl() {
        return MP4Locacl;
    }

    public void setMP4Locacl(String MP4Locacl) {
        this.MP4Locacl = MP4Locacl;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public String getCostType() {
        return costType;
    }

    public void setCostType(String costType) {
        this.costType = costType;
    }

    public String getGiftType() {
        return giftType;
    }

    public void setGiftType(String giftType) {
        this.giftType = giftType;
    }

    public String getGiftTypePack() {
        return giftTypePack;
    }

    public void setGiftTypePack(String giftTypePack) {
        this.giftTypePack = giftTypePack;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getGiftTips() {
        return giftTips;
    }

    public void setGiftTips(String giftTips) {
        this.giftTips = giftTips;
    }

    public int getGiftNum() {
        return giftNum;
    }

    public void setGiftNum(int giftNum) {
        this.giftNum = giftNum;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getStoreNum() {
        return storeNum;
    }

    public void setStoreNum(int storeNum) {
        this.storeNum = storeNum;
    }

    public String getGiftSource() {
        return giftSource;
    }

    public void setGiftSource(String giftSource) {
        this.giftSource = giftSource;
    }

    public String getSendScene() {
        return sendScene;
    }

    public void setSendScene(String sendScene) {
        this.sendScene = sendScene;
    }

    public String getRealLuckyGiftIds() {
        return realLuckyGiftIds;
    }

    public void setRealLuckyGiftIds(String realLuckyGiftIds) {
        this.realLuckyGiftIds = realLuckyGiftIds;
    }

    public int getMinLoveLevel() {
        return minLoveLevel;
    }

    public void setMinLoveLevel(int minLoveLevel) {
        this.minLoveLevel = minLoveLevel;
    }

    public LoveInfoUpdateBean getLoveInfo() {
        return loveInfo;
    }

    public List<String> getUseLimitScenes() {
        return useLimitScenes;
    }

    public void setUseLimitScenes(List<String> useLimitScenes) {
        this.useLimitScenes = useLimitScenes;
    }

    public double getProbability() {
        return probability;
    }

    public void setProbability(double probability) {
        this.probability = probability;
    }

    public int getLuckyComboTime() {
        return luckyComboTime;
    }

    public void setLuckyComboTime(int luckyComboTime) {
        this.luckyComboTime = luckyComboTime;
    }

    public Boolean getShowFire() {
        return showFire;
    }

    public void setShowFire(Boolean showFire) {
        this.showFire = showFire;
    }

    public ArrayList<JoinUserInfo> getPartySendToList() {
        return partySendToList;
    }

    public void setPartySendToList(ArrayList<JoinUserInfo> partySendToList) {
        this.partySendToList = partySendToList;
    }
}
