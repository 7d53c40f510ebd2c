package chat;

/**
 * Marks a span that a chat message presents as a tappable link; the touch handling itself comes
 * from QMUI's ITouchableSpan.
 */
public interface ChatPresenter {
}
