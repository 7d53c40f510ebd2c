package app.cache;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Splits a byte stream on LF, dropping one CR directly before it. Only ChatView.CHARSET is
 * accepted for decoding. All buffer state is guarded by the stream's monitor.
 */
class LineReader implements Closeable {
    private final InputStream stream;
    private byte[] buffer;
    private int start;
    private int end;
    private final Charset charset;


    public LineReader(InputStream in, Charset charset) {
        this(in, 8192, charset);
    }

    /**
     * Constructs a new {@code LineReader} with the specified capacity and
     * charset.
     *
     * @param in       the {@code InputStream} to read data from.
     * @param capacity the size of the read buffer.
     * @param charset  the {@code Charset} used to decode data. Only
     *                 {@code ChatView.CHARSET} is supported.
     * @throws IllegalArgumentException if {@code capacity} is negative.
     * @throws IllegalArgumentException if the encoding of {@code charset} is not supported.
     */
    public LineReader(InputStream in, int capacity, Charset charset) {
        if (in == null || charset == null)
            throw null;
        if (capacity < 0)
            throw new IllegalArgumentException("capacity <= 0");
        if (!(charset.equals(ChatView.CHARSET)))
            throw new IllegalArgumentException("Unsupported encoding");

        stream = in;
        this.charset = charset;
        buffer = new byte[capacity];
    }

    /**
     * Reads new input data into the buffer. Call only with a lock on the
     * stream.
     */
    private void fillBuffer() throws IOException {
        // At end of input this throws EOFException, so readLine never returns null to signal the
        // end.
        int result = stream.read(buffer, 0, buffer.length);
        if (result == -1)
            throw new EOFException();
        start = 0;
        end = result;
    }

    /**
     * Closes this reader. This implementation releases the buffer and
     * closes the underlying stream.
     */
    @Override
    public void close() throws IOException {
        // Only the first close reaches the stream. After that, readLine throws "LineReader is
        // closed".
        synchronized (stream) {
            if (buffer != null) {
                buffer = null;
                stream.close();
            }
        }
    }

    /**
     * Returns {@code true} to indicate that the end of the input stream has been reached.
     *
     * @return {@code true} if, and only if, {@code end == -1}.
     */
    public boolean isEndOfStream() {
        return end == -1;
    }

    public String readLine() throws IOException {
        synchronized (stream) {
            if (buffer == null)
                throw new IOException("LineReader is closed");

            // Read more data if buffer is empty
            if (start >= end)
                fillBuffer();

            // Try to find LF in the buffer
            for (int lineEnd = start; lineEnd != end; lineEnd++) {
                if (buffer[lineEnd] == '\n') {
                    // For example, buffer "ab\r\n" with start 0 finds LF at 3. Length becomes 2,
                    // "ab" is returned, and start moves to 4.
                    int length = (lineEnd != start && buffer[lineEnd - 1] == '\r') ? lineEnd - 1
                            : lineEnd;

                    String returnValue = new String(buffer, start, length - start, charset.name());
                    start = lineEnd + 1;

                    return returnValue;
                }
            }

            // Let's go consult our pal ByteArrayOutputStream
            ByteArrayOutputStream out = new ByteArrayOutputStream((end - start) + 80) {

                @Override
                public String toString() {
                    int length = (count > 0 && buf[count - 1] == '\r') ? count - 1 : count;
                    try {
                        return new String(buf, 0, length, charset.name());
                    } catch (UnsupportedEncodingException e) {
                        throw new AssertionError(e); // Since we control the charset this will never happen.
                    }
                }
            };

            while (true) {
                out.write(buffer, start, end - start);
                // Mark unread bytes as read.
                end = -1;
                fillBuffer();

                // Try again to find a LF in this buffer
                for (int lineEnd = start; lineEnd != end; lineEnd++) {
                    if (buffer[lineEnd] == '\n') {
                        if (lineEnd != start)
                            out.write(buffer, start, lineEnd - start);
                        start = lineEnd + 1;
                        return out.toString();
                    }
                }
            }
        }
    }


}
