package app.articles.common;

/**
 * Writes bytes as text.
 */
public class ByteEncoder {

    /**
     * @return the bytes as lowercase hexadecimal, two digits each
     */
    public static String encode(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
