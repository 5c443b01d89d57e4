/*
 * Opens data: URLs by splitting the file part at its first comma into media type and payload,
 * percent-unescaping the payload into bytes, Base64-decoding them when the type ends in ;base64,
 * and serving the result from memory through MemoryHandler. Example: text/plain,a%20b gives type
 * text/plain and the bytes of "a b".
 */
package org.obberen.cc.protocol.data;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.spi.URLStreamHandlerProvider;

import org.obberen.cc.io.Base64;
import org.obberen.cc.io.Charsets;

/*
 * data: URLs (RFC 2397), data:[<media type>][;base64],<data>
 */
public class Handler extends URLStreamHandler {
    public static final String DEFAULT_TYPE = "text/plain;charset=US-ASCII";
    
    protected URLConnection openConnection(URL u) {
        String spec = u.getFile();
        int comma = spec.indexOf(',');
        if (comma < 0)
            throw new IllegalArgumentException("No comma in data URL: " + u);
        String type = spec.substring(0, comma);
        // Latin-1 turns each unescaped char back into one byte, so escaped octets above 0x7F
        // survive.
        byte[] data = Charsets.latin1(unescape(spec.substring(comma + 1)));
        if (type.endsWith(";base64")) {
            // The suffix is stripped before the empty check, so a bare ;base64 type falls back to
            // DEFAULT_TYPE.
            type = type.substring(0, type.length() - ";base64".length());
            data = Base64.decoded(data);
        }
        if (type.isEmpty())
            type = DEFAULT_TYPE;
        return new MemoryHandler(type, data, 0, data.length).openConnection(u);
    }
    
    /*
     * %XX escapes to their octets, as latin1 chars
     */
    protected static String unescape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A % with fewer than two chars after it is copied as is; non-hex digits make parseInt
            // throw NumberFormatException.
            if (c == '%' && i + 2 < s.length()) {
                c = (char) Integer.parseInt(s.substring(i + 1, i + 3), 16);
                i += 2;
            }
            sb.append(c);
        }
        return sb.toString();
    }
    
    /*
     * registered in META-INF/services, so that the JDK finds the handler
     */
    public static class Provider extends URLStreamHandlerProvider {
        public URLStreamHandler createURLStreamHandler(String protocol) {
            return "data".equals(protocol) ? new Handler() : null;
        }
    }
}
