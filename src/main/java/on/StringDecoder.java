package on;

/**
 * Stand-in for the device-profiling SDK's string decoder. The SDK hides its own texts (keys,
 * addresses, script parts, log messages) behind an encoder; this build holds NO working decoder
 * and decodes nothing: {@link #decode} returns its input unchanged. Since the encoded texts are
 * absent from the source (every call passes ""), every hidden text is the empty string.
 */
public final class StringDecoder {

    private StringDecoder() {
    }

    /** Returns the input unchanged (no decoding is done). */
    public static String decode(String encoded) {
        return encoded;
    }
}
