package app.cache;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Text encoding of the disk cache's journal: every line that DiskLruCache writes and LineReader
 * reads is US-ASCII.
 */
final class ChatView {
    static final Charset CHARSET = StandardCharsets.US_ASCII;

    private ChatView() {
    }
}
