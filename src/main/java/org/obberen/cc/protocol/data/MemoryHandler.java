/*
 * Serves the slice data[off, off+len) of a byte array through a URLConnection for any URL opened,
 * reporting the stored content type and len as the content length.
 */
package org.obberen.cc.protocol.data;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/*
 * serves bytes held in memory, whatever the URL says
 */
public class MemoryHandler extends URLStreamHandler {
    protected final String contentType;
    protected final byte[] data;
    protected final int off, len;
    
    public MemoryHandler(String contentType, byte[] data, int off, int len) {
        this.contentType = contentType;
        // The array is kept, not copied, so later changes to it show in later reads.
        this.data = data;
        this.off = off;
        this.len = len;
    }
    
    protected URLConnection openConnection(URL u) {
        return new URLConnection(u) {
            public void connect() {
                connected = true;
            }
            
            public InputStream getInputStream() {
                // A fresh stream on each call, so each read starts again at off.
                return new ByteArrayInputStream(data, off, len);
            }
            
            public String getContentType() {
                return contentType;
            }
            
            public long getContentLengthLong() {
                return len;
            }
        };
    }
}
