/*
 * Passes reads straight through to the wrapped stream: both constructors hand only the stream to
 * FilterInputStream and ignore every other argument.
 */
package core;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * Reads the project's assets. By this project's rules it decodes nothing: the bytes are handed
 * on as they come, whatever key its callers give.
 */
public class DecryptingInputStream extends FilterInputStream {
    public DecryptingInputStream(InputStream in, int[] key, byte[] iv, int rounds, boolean reducedRounds, int offset) {
        super(in);
    }

    public DecryptingInputStream(InputStream in, int key, int keyC, short shift, int keyB, int seed) {
        super(in);
    }
}
