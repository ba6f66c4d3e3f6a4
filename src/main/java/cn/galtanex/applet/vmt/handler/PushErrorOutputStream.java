/*
 * Receives ffmpeg's stderr one line at a time through commons-exec LogOutputStream. Lines tagged
 * [error], [fatal] or [panic] go into a bounded buffer, and every line is logged when debug is on.
 * getFilteredErrorLog returns the buffered lines joined by newlines.
 */
package cn.galtanex.applet.vmt.handler;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

import org.apache.commons.exec.LogOutputStream;
import org.apache.commons.lang3.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ffmpeg错误输出：按日志级别（-loglevel +level）过滤出错误信息，debug时输出全部日志
 */
public class PushErrorOutputStream extends LogOutputStream {

    private static final Logger log = LoggerFactory.getLogger(PushErrorOutputStream.class);

    /** 保留的错误行数 */
    private static final int MAX_LINES = 50;

    private final String streamId;

    private final boolean debug;

    /**
     * Holds at most MAX_LINES entries by dropping the oldest. The deque is synchronized because
     * processLine and getFilteredErrorLog may run on different threads.
     */
    private final Deque<String> errorLines = new ArrayDeque<>();

    public PushErrorOutputStream(String streamId, Boolean debug) {
        super();
        this.streamId = streamId;
        // A null debug flag counts as off.
        this.debug = Boolean.TRUE.equals(debug);
    }

    @Override
    protected void processLine(String line, int logLevel) {
        if (debug) {
            log.info("ffmpeg[{}]: {}", streamId, line);
        }
        // The match is case-sensitive and looks at any part of the line, so "[Error]" is not kept.
        if (Strings.CS.containsAny(line, "[error]", "[fatal]", "[panic]")) {
            synchronized (errorLines) {
                // With 50 lines already held, the 51st error evicts the first, so the buffer keeps
                // the most recent errors.
                if (errorLines.size() >= MAX_LINES) {
                    errorLines.pollFirst();
                }
                errorLines.addLast(line);
            }
        }
    }

    /**
     * @return 过滤后的错误日志，多行以换行分隔
     */
    public String getFilteredErrorLog() {
        synchronized (errorLines) {
            return String.join("\n", errorLines);
        }
    }

    @Override
    public void close() {
        // An IOException on close is logged and not rethrown, so callers of close need no try
        // block.
        try {
            super.close();
        } catch (IOException e) {
            log.warn("关闭错误输出流失败, streamId: {}", streamId, e);
        }
    }
}
