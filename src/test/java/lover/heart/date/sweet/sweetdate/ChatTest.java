package lover.heart.date.sweet.sweetdate;

import static lover.heart.date.sweet.sweetdate.Screens.find;
import static lover.heart.date.sweet.sweetdate.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import app.network.ApiProvider;
import backend.BackendServer;
import com.example.config.model.ChatItem;
import com.example.config.model.Girl;
import com.example.other.chat.detail.ChatDetailActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/** The chat with a host, opened with the extras her profile passes, against the backend stand-in: the history loads,
 * his own earlier message among it; a message typed and sent with the send button shows in the list and is in the
 * backend's history. */
@RunWith(HostRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChatTest {
    @Test
    public void aMessageSentToAHostShowsAndIsInHerHistory() throws Exception {
        BackendServer backend = new BackendServer();
        backend.start();
        ApiProvider.INSTANCE.setBaseUrl(backend.baseUrl());
        try {
            Application app = RuntimeEnvironment.getApplication();
            Screens.loadAsLaunched(ApiProvider.INSTANCE.getApi());
            // She is unlocked on her profile first: the chat sends no text to a locked host.
            assertEquals(0, ApiProvider.INSTANCE.getApi().unlockAuthor("h1001").blockingFirst().getCode());
            // His own earlier message, in the server's history but not on this device.
            ApiProvider.INSTANCE.getApi().sendMsg("hello there", "text", "h1001", null, null, null, false, "chat").blockingFirst();
            Girl host = ApiProvider.INSTANCE.getApi().getAuthorVideos("h1001", 1, false, null, null, null).blockingFirst().getGirlInfo();
            Bundle extras = new Bundle();
            extras.putString(ChatDetailActivity.Companion.getAuthorIdKey(), host.getAuthorId());
            extras.putString(ChatDetailActivity.Companion.getNicknameKey(), host.getNickname());
            extras.putString(ChatDetailActivity.Companion.getAvatarKey(), host.getAvatarList().get(0).getUrl());
            extras.putSerializable(ChatDetailActivity.Companion.getDataKey(), host);
            extras.putString(ChatDetailActivity.Companion.getAuthorTypeKey(), "chatGirl");
            extras.putString(ChatDetailActivity.Companion.getGenderKey(), "female");
            ChatDetailActivity chat = Robolectric.buildActivity(ChatDetailActivity.class,
                    new Intent(app, ChatDetailActivity.class).putExtras(extras)).setup().get();
            idle();
            assertNotNull("the history shows her greeting", find(chat.findViewById(com.example.other.R.id.list), "Hi! Nice to see you here."));
            ((androidx.recyclerview.widget.RecyclerView) chat.findViewById(com.example.other.R.id.list)).scrollToPosition(0); // up to the oldest
            idle();
            assertNotNull("the history shows his own message", find(chat.findViewById(com.example.other.R.id.list), "hello there"));

            ((EditText) chat.findViewById(com.example.other.R.id.edit_msg)).setText("Shall we talk tonight?");
            chat.findViewById(com.example.other.R.id.send).performClick();
            idle();
            // The first paid message of a session asks first; its Send button sends it.
            PopupWindow tip = shadowOf(app).getLatestPopupWindow();
            assertTrue("the send tip shows", tip != null && tip.isShowing());
            find(tip.getContentView(), "Send").performClick();
            idle();
            assertNotNull("the list shows the message", find(chat.findViewById(com.example.other.R.id.list), "Shall we talk tonight?"));
            boolean inHistory = false;
            for (ChatItem item : ApiProvider.INSTANCE.getApi().loadChatHistory(0, 20, null, null, "h1001").blockingFirst().getItemList()) {
                inHistory |= item.getContent().contains("Shall we talk tonight?");
            }
            assertTrue("the backend's history has the message", inHistory);
        } finally {
            backend.stop();
        }
    }
}
