/*
 * Looks up outfit animation entries in the common config data. findOutfitById scans four lists in
 * a fixed order: ride, avatar frame, CP nickname, then CP avatar. It returns the first entry whose
 * id equals the argument, so an id found in several lists resolves to the earliest of them.
 * getFirstCpNicknameOutfit takes the head of the CP nickname list. Both methods return null when
 * the config data, the list or a match is absent.
 */
package com.example.config;

import com.example.config.model.ConfigData;
import com.example.config.model.OutfitAnimationModel;

import java.util.ArrayList;

/**
 * 装扮动画配置
 */
public final class OutfitAnimationUtil {
    public static final OutfitAnimationUtil instance = new OutfitAnimationUtil();

    private OutfitAnimationUtil() {
    }

    /**
     * Returns the entry at index 0, or null when the config data or the list is missing or the
     * list is empty.
     */
    public static OutfitAnimationModel getFirstCpNicknameOutfit() {
        ConfigData model = CommonConfig.getInstance().getConfigData();
        if (model != null) {
            ArrayList<OutfitAnimationModel> outfitAnimationModels = model.getCpNicknameOutfitConfigList();
            if (outfitAnimationModels != null && !outfitAnimationModels.isEmpty()) {
                return outfitAnimationModels.get(0);
            }
        }
        return null;
    }

    public static OutfitAnimationModel findOutfitById(int outfitId) {
        // Config data is fetched again before each list; a null result skips only that list and
        // does not end the search.
        ConfigData model = CommonConfig.getInstance().getConfigData();
        if (model != null) {
            ArrayList<OutfitAnimationModel> rideOutfitConfigList = model.getRideOutfitConfigList();
            if (rideOutfitConfigList != null) {
                for (OutfitAnimationModel outfitAnimationModel : rideOutfitConfigList) {
                    Integer id = outfitAnimationModel.getId();
                    // The null check must come first, because intValue on a null id would throw;
                    // entries with a null id never match.
                    if (id != null && outfitId == id.intValue()) {
                        return outfitAnimationModel;
                    }
                }
            }
        }
        ConfigData model2 = CommonConfig.getInstance().getConfigData();
        if (model2 != null) {
            ArrayList<OutfitAnimationModel> avatarFrameOutfitConfigList = model2.getAvatarFrameOutfitConfigList();
            if (avatarFrameOutfitConfigList != null) {
                for (OutfitAnimationModel outfitAnimationModel2 : avatarFrameOutfitConfigList) {
                    Integer id2 = outfitAnimationModel2.getId();
                    if (id2 != null && outfitId == id2.intValue()) {
                        return outfitAnimationModel2;
                    }
                }
            }
        }
        ConfigData model3 = CommonConfig.getInstance().getConfigData();
        if (model3 != null) {
            ArrayList<OutfitAnimationModel> cpNicknameOutfitConfigList = model3.getCpNicknameOutfitConfigList();
            if (cpNicknameOutfitConfigList != null) {
                for (OutfitAnimationModel outfitAnimationModel3 : cpNicknameOutfitConfigList) {
                    Integer id3 = outfitAnimationModel3.getId();
                    if (id3 != null && outfitId == id3.intValue()) {
                        return outfitAnimationModel3;
                    }
                }
            }
        }
        ConfigData model4 = CommonConfig.getInstance().getConfigData();
        if (model4 != null) {
            ArrayList<OutfitAnimationModel> cpAvatarOutfitConfigList = model4.getCpAvatarOutfitConfigList();
            if (cpAvatarOutfitConfigList != null) {
                for (OutfitAnimationModel outfitAnimationModel4 : cpAvatarOutfitConfigList) {
                    Integer id4 = outfitAnimationModel4.getId();
                    if (id4 != null && outfitId == id4.intValue()) {
                        return outfitAnimationModel4;
                    }
                }
            }
        }
        // Reached when no list holds the id; findOutfitById(7) with no entry of id 7 in any of the
        // four lists ends here.
        return null;
    }
}
