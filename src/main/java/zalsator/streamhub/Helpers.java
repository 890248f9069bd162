package zalsator.streamhub;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Helpers {
    /**
     * Base 64 encodes the UTF-8 bytes of a string
     * @param unencodedString the string to encode
     * @return base 64 encoded string without line wraps
     * @throws UnsupportedEncodingException
     */
    public static String generateBase64String(String unencodedString) throws UnsupportedEncodingException {
        // NO_WRAP keeps the result on one line. A null argument throws NullPointerException.
        return Base64.encodeToString(unencodedString.getBytes("UTF-8"), Base64.NO_WRAP);
    }
}
