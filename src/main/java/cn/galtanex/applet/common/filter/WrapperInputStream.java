/*
 * Replays a request body already held in memory as a servlet input stream, so the body can be read
 * again after it has been cached. Reads come byte by byte from a ByteArrayInputStream. isReady is
 * always true and the read listener is ignored, because no data ever has to arrive.
 */
package cn.galtanex.applet.common.filter;

import jakarta.servlet.ReadListener;
import jakarta.servlet.ServletInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class WrapperInputStream extends ServletInputStream {

    private final InputStream cacheInputStream;

    private final Logger log = LoggerFactory.getLogger(WrapperInputStream.class);

    public WrapperInputStream(byte[] body) {
        this.cacheInputStream = new ByteArrayInputStream(body);
    }

    @Override
    public boolean isFinished() {
        try {
            // Finished once every cached byte has been read; for an empty body this is true from
            // the start.
            return cacheInputStream.available() == 0;
        } catch (Exception e) {
            log.error("缓存请求参数流 异常，{}", e.getMessage());
            return false;
        }
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void setReadListener(ReadListener readListener) {

    }

    @Override
    public int read() throws IOException {
        return cacheInputStream.read();
    }
}
