/*
 * Maps cache keys to file names by escaping every byte outside a small safe set.
 */
package tv.tok.fcbarcelonachina.util;

import java.nio.charset.StandardCharsets;

/**
 * Turns cache keys into file names.
 */
public class CacheKeys {

    /**
     * Letters, digits, '-' and '_' are kept; every other byte of the key in UTF-8 becomes '%' and
     * two hex digits, so that distinct keys give distinct names and no name holds a separator or
     * is "." or "..".
     */
    public static String toFileName(String key) {
        StringBuilder name = new StringBuilder();
        for (byte b : key.getBytes(StandardCharsets.UTF_8)) {
            // Masking turns the signed byte into 0 to 255, so the bytes of non-ASCII characters
            // never fall in the kept ranges and are always escaped. Example: "match/m1/match"
            // becomes "match%2Fm1%2Fmatch", and '%' itself becomes "%25".
            char c = (char) (b & 0xFF);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_') {
                name.append(c);
            } else {
                name.append(String.format("%%%02X", b & 0xFF));
            }
        }
        return name.toString();
    }

}
