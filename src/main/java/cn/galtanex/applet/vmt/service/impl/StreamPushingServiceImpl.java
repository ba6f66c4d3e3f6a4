/*
 * Starts and tracks FFmpeg processes that read a camera's RTSP feed and push it to an RTMP address
 * on the configured streaming server, by default as FLV. There is one process per device and
 * bitstream type. pushing builds the stream id and reuses a live VmtCache entry; otherwise it
 * assembles a command and hands executeBase to VmtCache.push. executeBase runs the command in the
 * background with Commons Exec, registers the watchdog and output buffers in VmtCache, and checks
 * stderr after a short wait. closeTask asks the active StreamingServerService (SRS or ZLM, chosen
 * from config) which streams have viewers, then releases the stale ones.
 */
package cn.galtanex.applet.vmt.service.impl;

import cn.galtanex.applet.common.exception.AppException;
import cn.galtanex.applet.common.utils.SpringUtil;
import cn.galtanex.applet.vmt.engine.KeepAliveOutputStream;
import cn.galtanex.applet.vmt.engine.VmtCache;
import cn.galtanex.applet.vmt.engine.VmtUtil;
import cn.galtanex.applet.vmt.enums.BitstreamType;
import cn.galtanex.applet.vmt.enums.SsType;
import cn.galtanex.applet.vmt.handler.PushErrorOutputStream;
import cn.galtanex.applet.vmt.handler.PushExecuteResultHandler;
import cn.galtanex.applet.vmt.model.VdsPushInfo;
import cn.galtanex.applet.vmt.model.VdsResultInfo;
import cn.galtanex.applet.vmt.model.VmtProperties;
import cn.galtanex.applet.vmt.service.StreamPushingService;
import cn.galtanex.applet.vmt.service.StreamingServerService;
import cn.galtanex.applet.vmt.service.VmtBizService;

import jakarta.annotation.Resource;

import java.nio.charset.Charset;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteWatchdog;
import org.apache.commons.exec.PumpStreamHandler;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.commons.io.output.TeeOutputStream;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class StreamPushingServiceImpl implements StreamPushingService {

    @Resource
    private VmtBizService vmtBizService;

    /**
     * StreamingServerService beans keyed by SsType. The map is handed to SpringUtil.beanOfType
     * together with the type extractor, and because it is static it is shared by every instance.
     */
    private static final Map<SsType, StreamingServerService> SERVER_MAP = new HashMap<>(16);

    private static final Logger log = LoggerFactory.getLogger(StreamPushingServiceImpl.class);

    @Override
    public String ffmpegVersion() {
        // Only -version is passed. assembly still appends -loglevel +level, and the method returns
        // the first stdout line captured after 100 ms.
        List<String> command = new ArrayList<>();
        command.add("-version");
        return this.execute(command);
    }

    @Override
    public void initStream() {
        // A null service, meaning no bean for the configured type, makes this a no-op.
        StreamingServerService service = server();
        if (service != null) {
            service.clearHistoryStream();
        }
    }

    @Override
    public void closeTask() {
        // The server is queried only when VmtCache holds streams. With no keys, or no service,
        // clientMap stays null and the method returns before touching the cache.
        List<String> keys = VmtCache.keys();
        Map<String, Integer> clientMap = null;
        if (CollectionUtils.isNotEmpty(keys)) {
            StreamingServerService service = server();
            if (service != null) {
                clientMap = service.surviveClientStreamId();
            }
        }
        if (clientMap == null) {
            return;
        }
        List<String> toStop = new ArrayList<>();
        for (String stream : keys) {
            // refresh is told whether the server reports viewers for this id and returns true when
            // the entry should stop. Cache keys must match the server's names: SRS client names
            // with the FLV suffix removed, or ZLM stream names.
            if (VmtCache.refresh(stream, clientMap.containsKey(stream))) {
                toStop.add(stream);
            }
        }
        for (String s : toStop) {
            // Stops are applied in a second pass. Only entries that still hold a watchdog are
            // released; the rest are just logged.
            ExecuteWatchdog watchdog = VmtCache.getWatchdog(s);
            if (watchdog != null) {
                VmtCache.release(s);
            } else {
                log.error("未找到有效的推流进程，无需关闭 stream={}", s);
            }
        }
    }

    @Override
    public String pushing(String deviceId, BitstreamType type, Function<String, List<String>> cmdFun, BiFunction<VdsResultInfo, BitstreamType, String> urlFun) {

        VmtProperties config = config();
        // The device id is concatenated with the bitstream type code, so one device gets a
        // separate stream for each bitstream type.
        String streamId = deviceId + type.getCode();
        // Fast path: a live cached push is reused without looking up the camera again.
        VdsPushInfo pushInfo = VmtCache.aliveSrs(streamId);
        if (pushInfo == null) {
            VdsResultInfo info = vmtBizService.cameraById(deviceId);
            if (info == null) {
                throw new AppException("BIZ000100301");
            }
            if (urlFun == null) {
                urlFun = VmtUtil::rtspUrl;
            }
            String rtspUrl = urlFun.apply(info, type);
            if (StringUtils.isBlank(rtspUrl)) {
                throw new AppException("BIZ000100302");
            }
            // cmdFun receives the resolved RTSP URL. A null cmdFun, or one that returns null,
            // falls back to the argument list in defaultCommand.
            List<String> cmdList = cmdFun == null ? null : cmdFun.apply(rtspUrl);
            // This second check under the VmtCache class lock lets only one of several concurrent
            // callers start the process for a stream. The camera lookup and URL building happen
            // outside the lock.
            synchronized (VmtCache.class) {
                pushInfo = VmtCache.aliveSrs(streamId);
                if (pushInfo == null) {
                    VdsPushInfo vpi = new VdsPushInfo(deviceId, info, type, config);
                    CommandLine command = defaultCommand(vpi, rtspUrl, cmdList);
                    // The start action is handed to VmtCache.push as a lambda rather than run
                    // here. The new vpi is used for the play URL either way.
                    VmtCache.push(() -> this.executeBase(command, vpi));
                    pushInfo = vpi;
                }
            }
        }
        return VmtUtil.playUrl(pushInfo);
    }

    @Override
    public String restart(VdsPushInfo vpi) {
        // vpi must already carry the CommandLine that assembly stored on it. That same command,
        // including its RTMP target, is started again.
        VmtCache.push(() -> this.executeBase(vpi.getCommand(), vpi));
        return VmtUtil.playUrl(vpi);
    }

    @Override
    public String execute(List<String> commandList) {
        // Manual commands have no push info, so no RTMP URL is appended and executeBase runs with
        // a null stream id.
        CommandLine command = assembly(commandList, null);
        return executeBase(command, null);
    }

    /**
     * Builds the command from the configured executable and adds each argument without Commons
     * Exec quoting. It makes sure -loglevel carries the level flag; for example, -loglevel error
     * becomes -loglevel +level+error.
     */
    private CommandLine assembly(List<String> commandList, VdsPushInfo vpi) {
        VmtProperties config = config();

        CommandLine cmdLine = new CommandLine(config.getExeCmd());
        boolean logLevelFound = false;
        String loglevel = "-loglevel";
        String level = "+level";
        int j = commandList.size();
        for (int i = 0; i < j; i++) {
            String arg = commandList.get(i);
            // A trailing -loglevel with no value is passed as a plain argument, and the default
            // pair is still appended below.
            if (loglevel.equals(arg) && i + 1 < commandList.size()) {
                // 读取 -loglevel 的值，缺少 level 标志时在前面加上 +level（标志须在级别之前）
                i++;
                String next = commandList.get(i);
                // Splitting on + detects the flag in any position, so values such as +level or
                // repeat+level+info are kept unchanged.
                if (!Arrays.asList(next.split("\\+")).contains("level")) {
                    next = level + "+" + next;
                }
                cmdLine.addArgument(loglevel);
                cmdLine.addArgument(next, false);
                logLevelFound = true;
            } else {
                cmdLine.addArgument(arg, false);
            }
        }
        // 如果没有 -loglevel 参数，则添加默认的 -loglevel +level
        if (!logLevelFound) {
            // When -loglevel is absent, the default pair goes after all the given arguments; for
            // example, [-version] becomes exe -version -loglevel +level.
            cmdLine.addArgument(loglevel);
            cmdLine.addArgument(level);
        }
        // With push info, the RTMP target is appended last, which makes it FFmpeg's output. The
        // finished command is stored on vpi for restart.
        if (vpi != null) {
            String rtmpUrl = VmtUtil.rtmpUrl(config.getRtmpHost(), vpi.getStreamId(), config.getRtmpAuthz());
            cmdLine.addArgument(rtmpUrl, false);
            vpi.setCommand(cmdLine);
        }
        return cmdLine;
    }

    /**
     * Starts cmdLine in the background, registers it, waits 100 ms and returns the first stdout
     * line. A startup error in the filtered stderr, or any exception, releases the cache entry and
     * surfaces as an AppException.
     */
    private String executeBase(CommandLine cmdLine, VdsPushInfo vpi) {
        log.info("执行的命令为：{}", cmdLine);
        // 进程守护句柄
        final ExecuteWatchdog watchdog = ExecuteWatchdog.builder().setTimeout(Duration.ofMillis(-1L)).get();// 禁用超时
        String streamId = vpi != null ? vpi.getStreamId() : null;
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        final PushErrorOutputStream errorStream = new PushErrorOutputStream(streamId, config().getDebug());
        KeepAliveOutputStream keepAlive = new KeepAliveOutputStream(streamId);
        // Both stdout and stderr are teed into KeepAliveOutputStream as well as into their own
        // buffers, so any process output reaches the keep-alive stream.
        PumpStreamHandler streamHandler = new PumpStreamHandler(new TeeOutputStream(outputStream, keepAlive), new TeeOutputStream(errorStream, keepAlive));
        DefaultExecutor executor = DefaultExecutor.builder().setExecuteStreamHandler(streamHandler).get();
        executor.setWatchdog(watchdog);
        executor.setExitValues(null);// 不验证退出码
        try {
            PushExecuteResultHandler resultHandler = new PushExecuteResultHandler(streamId, watchdog);
            // With a result handler, execute returns at once and completion is reported to
            // PushExecuteResultHandler.
            executor.execute(cmdLine, resultHandler);
            // Registration happens before the output check, so the catch block can release this
            // same entry.
            VmtCache.register(streamId, vpi, watchdog, outputStream, errorStream);
            // 100 毫秒过后获取错误流
            Thread.sleep(100);
            // Only what the process wrote during the first 100 ms is inspected here.
            String totalResult = outputStream.toString(Charset.defaultCharset());
            String stderr = errorStream.getFilteredErrorLog();
            String firstLine = StringUtils.substringBefore(totalResult, "\n");
            // A startup error becomes BIZ000100303; the catch below releases the entry and
            // rethrows it unchanged.
            if (startupError(stderr)) {
                log.error("错误信息为: {}", stderr);
                throw new AppException("BIZ000100303");
            }
            // Other stderr text is logged but does not fail the start.
            if (StringUtils.isNotBlank(stderr)) {// 非错误日志，但是被标记为 error 的信息
                log.error("ffmpeg error : {}", stderr);
            }
            return firstLine;
        } catch (Exception e) {
            log.error("FFmpeg 执行失败，原因为：{}", e.getMessage(), e);
            VmtCache.release(streamId);
            // AppExceptions pass through. Anything else, including an interrupted sleep, becomes
            // BIZ000100304.
            throw e instanceof AppException ae ? ae : new AppException("BIZ000100304");
        }
    }

    private CommandLine defaultCommand(VdsPushInfo vpi, String rtspUrl, List<String> cmdList) {
        if (cmdList == null) {
            // Default arguments copy the video over TCP RTSP into FLV, drop audio and set
            // reconnect options. rtspUrl is the -i input, and assembly appends the RTMP output
            // later.
            cmdList = Arrays.asList("-rtsp_transport", "tcp", "-timeout", "5000000", "-fflags", "nobuffer+genpts", "-i", rtspUrl, "-c:v", "copy", "-an", "-f", "flv", "-flvflags", "no_duration_filesize", "-flags", "low_delay", "-reconnect", "1", "-reconnect_at_eof", "1", "-reconnect_streamed", "1",
                    "-reconnect_delay_max", "5", "-rw_timeout", "10000000");
        }
        return assembly(cmdList, vpi);
    }

    /**
     * Shared guard: a missing config or an empty executable aborts with BIZ000100305 before any
     * command is built.
     */
    private VmtProperties config() {
        VmtProperties config = vmtBizService.getConfig();
        if (config == null || StringUtils.isEmpty(config.getExeCmd())) {
            throw new AppException("BIZ000100305");
        }
        return config;
    }

    /**
     * 判断错误输出中是否包含推流启动失败的信息
     */
    private boolean startupError(String stderr) {
        // Case-sensitive substring match against common FFmpeg failure phrases and bracketed level
        // tags. The tags depend on the level prefix that assembly enables through -loglevel.
        if (StringUtils.isBlank(stderr)) {
            return false;
        }
        return Strings.CS.containsAny(
                stderr,
                "Immediate exit requested",   // 强制退出
                "Connection refused",        // 连接被拒绝
                "Server returned",  // HTTP 错误
                "Connection reset",     // 连接重置
                "Operation timed out",       // 超时
                "Input/output error",        // IO错误
                "Protocol not found",         // 协议不存在
                "No such file or directory",   // 文件不存在
                "Invalid data found",          // 无效数据
                "Could not open",                  // 无法打开
                "Permission denied",          // 权限问题
                "Unknown error",
                "Error number",
                "Invalid argument",
                "Unknown decoder",
                "Unknown encoder",
                "Option not found",
                "[error]",
                "[fatal]",
                "[panic]");
    }

    /**
     * @return 流媒体服务
     */
    private StreamingServerService server() {
        // Without an API host, the type is resolved from null, so SsType.ofType picks the
        // fallback. The bean for that type is fetched through SERVER_MAP.
        VmtProperties config = vmtBizService.getConfig();
        String ssType = null;
        if (config != null && StringUtils.isNotBlank(config.getApiHost())) {
            ssType = config.getSsType();
        }
        SsType type = SsType.ofType(ssType);
        return SpringUtil.beanOfType(type, StreamingServerService.class, SERVER_MAP, StreamingServerService::type);
    }
}
