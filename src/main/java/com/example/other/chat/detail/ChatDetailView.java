/*
 * Callbacks through which a chat screen is told what to show: messages to insert, replace or
 * delete, send and media failures, gift and coin results, author, call-limit and assistant data,
 * translation switch state, and grants of free messages, calls and questions. The interface holds
 * no state and fixes no order of calls. It also hands out two objects the screen owns, its
 * disposable container and its consume log model.
 */
package com.example.other.chat.detail;

import com.example.config.model.AssistGirlInfo;
import com.example.config.model.CallLimitInfo;
import com.example.config.model.ChatItem;
import com.example.config.model.ConsumeLogModel;
import com.example.config.model.CpOutfitConfigBean;
import com.example.config.model.Girl;
import com.example.config.model.WhatsAppResponse;
import com.example.config.model.gift.GiftModel;
import com.example.config.model.gift.WishGiftBean;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

public interface ChatDetailView{
    /**
     * Adds a single chat item, and the flag lets the caller decide whether the list scrolls to it.
     */
    void insertMsg(ChatItem item, boolean needScrollDown);

    void insertLatestMsg(List<ChatItem> item, boolean isVisible);

    /**
     * Unlike the insert methods, this takes the whole list along with the visibility flag and
     * whether the list was showing its last item.
     */
    void replaceMsg(List<ChatItem> item, boolean isVisible, boolean scrolledToLastItem);

    void showSendFailed(ChatItem item);

    void updataChatHistory();

    void deleteMsg(ChatItem chatItem);


    void updateSayHelloMsgShow(Boolean show);

    void insertList(ArrayList<ChatItem> items);

    void updateStrategyMsgShow(ChatItem item, Boolean suggestFlag);

    void insertFirstLatestMsg(List<ChatItem> item, boolean isVisible);

    void updateCancelGiftStauts(ChatItem item);

    void hideProgress(ChatItem item);

    void showSendGiftSuccess(GiftModel giftModel);

    void updateCoin();

    void showFansContent(boolean isShow);

    void showLuckyGiftResult(GiftModel giftModel, Integer count);

    void showNoCoinPopu();

    void notifyLastItemChange(ChatItem needItem);

    void updateAuthor(Girl author);

    void fetchPhoto();

    /** A picture could not be sent. */
    void showPhotoFailed();

    void fetchVideo();

    /** A video could not be sent. */
    void showVideoFailed();

    void refreshTranslatedMsg();

    /**
     * Exposes the screen's RxJava CompositeDisposable; disposing that container cancels every
     * Disposable that was added to it.
     */
    CompositeDisposable getmCompositeDisposable();

    void updateGiftMenu(WishGiftBean bean);

    void updateWhatsapp(WhatsAppResponse bean);

    void updateInputing(boolean isInputing);

    void cpOutfitConfig(CpOutfitConfigBean bean);

    void upDateCallLimitInfo(CallLimitInfo bean);

    void setTranslateSwitchStatus(boolean status);

    void showSwitchOn();

    void showSwitchOff();

    ConsumeLogModel getConsumeLogModel();

    void updateAssistInfo(AssistGirlInfo bean);

    void sendLike();

    /** How long the user and the author have been friends, shown under her name. */
    void onGetMockSeconds(MockSecondsModel data);

    /**
     * Failure callbacks here take no argument, so the implementation learns only that the request
     * failed.
     */
    void onGetFreeSmsTimesFailed();

    /** The author granted free messages. */
    void onGiveFreeMsgTimes(GiveFreeTimesItem data);

    void onErrorGiveFreeMsgTimes();

    /** The author granted free calls. */
    void onGiveFreeCallTimes(GiveFreeTimesItem data);

    void onErrorGiveFreeCallTimes();

    /** Whether calling the author is free or limited right now. */
    void onUpdateUserInteract(UserInteractModel data);

    /**
     * Takes the same GiveFreeTimesItem type as the message and call grants above, as does
     * onGiveFreeQuestions.
     */
    void onGiveFreeTimes(GiveFreeTimesItem data);

    void onGiveFreeQuestions(GiveFreeTimesItem data);



}
