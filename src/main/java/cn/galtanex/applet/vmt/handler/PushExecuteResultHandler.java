/*
 * Handles the end of an ffmpeg push process, whether it exits or fails, by logging and then
 * releasing the stream from VmtCache. The watchdog given at construction ties the handler to one
 * run, so it releases the stream only while that same watchdog is still cached for the streamId.
 */
package cn.galtanex.applet.vmt.handler;

import cn.galtanex.applet.vmt.engine.VmtCache;

import org.apache.commons.exec.DefaultExecuteResultHandler;
import org.apache.commons.exec.ExecuteException;
import org.apache.commons.exec.ExecuteWatchdog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 推流进程结束处理：进程退出（失败或被销毁）后释放本次推流的缓存与资源
 */
public class PushExecuteResultHandler extends DefaultExecuteResultHandler {

    private static final Logger log = LoggerFactory.getLogger(PushExecuteResultHandler.class);

    private final String streamId;

    private final ExecuteWatchdog watchdog;

    public PushExecuteResultHandler(String streamId, ExecuteWatchdog watchdog) {
        this.streamId = streamId;
        this.watchdog = watchdog;
    }

    @Override
    public void onProcessComplete(int exitValue) {
        // super runs first so that the exit value is recorded and waitFor callers on this handler
        // are woken before the cache is touched.
        super.onProcessComplete(exitValue);
        log.info("推流进程结束, streamId: {}, 退出码: {}", streamId, exitValue);
        clear();
    }

    @Override
    public void onProcessFailed(ExecuteException e) {
        // super records the exception for anyone waiting on the handler.
        super.onProcessFailed(e);
        log.error("推流进程异常结束, streamId: {}", streamId, e);
        clear();
    }

    /**
     * 仅释放本进程对应的推流（同一流已重新推流时不处理）
     */
    private void clear() {
        // This is a reference comparison: if a new push has registered a different watchdog, this
        // stale handler does nothing.
        if (streamId != null && VmtCache.getWatchdog(streamId) == watchdog) {
            VmtCache.release(streamId);
        }
    }
}
