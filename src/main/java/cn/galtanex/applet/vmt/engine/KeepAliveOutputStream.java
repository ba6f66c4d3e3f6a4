/*
 * Scans a child process's output line by line; when a line for a named stream contains any
 * keep-alive keyword, it logs the line and flags that stream in VmtCache.
 */
package cn.galtanex.applet.vmt.engine;

import org.apache.commons.exec.LogOutputStream;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeepAliveOutputStream extends LogOutputStream {

    private final String streamId;

    private static final Logger log = LoggerFactory.getLogger(KeepAliveOutputStream.class);

    public KeepAliveOutputStream(String streamId) {
        super();
        this.streamId = streamId;
    }

    @Override
    protected void processLine(String line, int logLevel) {
        // The match ignores case, so "Connect FAILED" matches "fail". A blank stream id skips the
        // check entirely.
        if (StringUtils.isNotBlank(streamId) && Strings.CI.containsAny(line, VmtConstants.KEEP_ALIVE_MSG.toArray(new String[0]))) {
            log.error("任务: {}, 可能发生故障，设置为中断，失败：{}", streamId, line);
            VmtCache.keepAlive(streamId);
        }
    }
}
