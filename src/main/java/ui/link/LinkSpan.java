/*
 * Abstract clickable text span that is also touchable and a ChatPresenter.
 */
package ui.link;

import android.text.style.ClickableSpan;

import chat.ChatPresenter;

public abstract class LinkSpan extends ClickableSpan implements com.qmuiteam.qmui.link.ITouchableSpan, ChatPresenter {

}
