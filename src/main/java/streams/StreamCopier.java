package streams;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Plain stream copying for the song cache and the profile photo.
 */
public class StreamCopier {

    /** Copies what is left of {@code in} to {@code out} through {@code buffer}; returns the bytes copied. */
    public static long copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        long total = 0;
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            total += read;
        }
        out.flush();
        return total;
    }

    public static void write(byte[] bytes, OutputStream out) throws IOException {
        out.write(bytes, 0, bytes.length);
    }

    /** Fills {@code buffer} from {@code in}; fails if the stream ends first. */
    public static void readFully(InputStream in, byte[] buffer) throws IOException {
        int offset = 0;
        while (offset < buffer.length) {
            int read = in.read(buffer, offset, buffer.length - offset);
            if (read == -1) {
                throw new EOFException("stream ended after " + offset + " of " + buffer.length + " bytes");
            }
            offset += read;
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // nothing to do with a stream that cannot be closed
        }
    }
}
