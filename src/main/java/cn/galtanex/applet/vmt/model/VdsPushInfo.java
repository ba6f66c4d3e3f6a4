/*
 * State of one camera push. Its identity and play URL are fixed at construction from the device
 * id, the bitstream type and the config. The ffmpeg command, watchdog and output streams are
 * attached later through setters. lastActTime and keepAlive are volatile, so writes from one
 * thread are seen by others without locking; refresh() stamps the current time.
 */
package cn.galtanex.applet.vmt.model;

import cn.galtanex.applet.vmt.engine.VmtConstants;
import cn.galtanex.applet.vmt.enums.BitstreamType;
import cn.galtanex.applet.vmt.handler.PushErrorOutputStream;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.ExecuteWatchdog;
import org.apache.commons.io.output.ByteArrayOutputStream;

/**
 * 推流任务信息
 */
public class VdsPushInfo {

    /** 设备id */
    private final String deviceId;
    /** 流ID：设备id + 码流序号 */
    private final String streamId;
    /** 码流类型 */
    private final BitstreamType type;
    /** 设备信息 */
    private final VdsResultInfo info;
    /** 播放地址（不含token） */
    private final String playUrl;
    /** 播放地址是否携带token */
    private final boolean flvAuthz;
    /** 最后活跃（有客户端播放）时间 */
    private volatile long lastActTime;
    /** 中断标记：0-正常，1-已中断 */
    private volatile int keepAlive;
    /** ffmpeg命令 */
    private CommandLine command;
    /** 进程守护 */
    private ExecuteWatchdog watchdog;
    /** 标准输出 */
    private ByteArrayOutputStream outputStream;
    /** 错误输出 */
    private PushErrorOutputStream errorOutputStream;

    public VdsPushInfo(String deviceId, VdsResultInfo info, BitstreamType type, VmtProperties config) {
        this.deviceId = deviceId;
        this.info = info;
        this.type = type;
        // This is plain concatenation, so device "cam7" with MAIN gives "cam71".
        this.streamId = deviceId + type.getCode();
        // flvHost and streamId fill the two slots of VmtConstants.FLV_URL, in that order.
        this.playUrl = String.format(VmtConstants.FLV_URL, config.getFlvHost(), streamId);
        // A null flvAuthz in the config counts as false. The value is copied here, so later config
        // changes do not affect this push.
        this.flvAuthz = Boolean.TRUE.equals(config.getFlvAuthz());
        // Starts at the creation time, so lastActTime is never 0, even for a push that nobody has
        // watched yet.
        this.lastActTime = System.currentTimeMillis();
    }

    /**
     * 刷新活跃时间
     */
    public void refresh() {
        // Writes only lastActTime; keepAlive is left as it was.
        this.lastActTime = System.currentTimeMillis();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getStreamId() {
        return streamId;
    }

    public BitstreamType getType() {
        return type;
    }

    public VdsResultInfo getInfo() {
        return info;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public boolean isFlvAuthz() {
        return flvAuthz;
    }

    public long getLastActTime() {
        return lastActTime;
    }

    public int getKeepAlive() {
        return keepAlive;
    }

    /**
     * No check limits the value to the 0 and 1 described on the field.
     */
    public void setKeepAlive(int keepAlive) {
        this.keepAlive = keepAlive;
    }

    public CommandLine getCommand() {
        return command;
    }

    public void setCommand(CommandLine command) {
        this.command = command;
    }

    public ExecuteWatchdog getWatchdog() {
        return watchdog;
    }

    /**
     * The watchdog set here is the one that KeepAliveHandler and PushExecuteResultHandler compare
     * by identity through VmtCache to decide whether to release.
     */
    public void setWatchdog(ExecuteWatchdog watchdog) {
        this.watchdog = watchdog;
    }

    public ByteArrayOutputStream getOutputStream() {
        return outputStream;
    }

    public void setOutputStream(ByteArrayOutputStream outputStream) {
        this.outputStream = outputStream;
    }

    public PushErrorOutputStream getErrorOutputStream() {
        return errorOutputStream;
    }

    public void setErrorOutputStream(PushErrorOutputStream errorOutputStream) {
        this.errorOutputStream = errorOutputStream;
    }
}
