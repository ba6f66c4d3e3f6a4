package cn.galtanex.applet.vmt.service;

import cn.galtanex.applet.vmt.enums.BitstreamType;
import cn.galtanex.applet.vmt.model.VdsPushInfo;
import cn.galtanex.applet.vmt.model.VdsResultInfo;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * 推流
 *
 */
public interface StreamPushingService {


    /**
     * @description 获取ffmpeg版本
     * @return: java.lang.String
     */
    String ffmpegVersion();

    /**
     * @description 初始化流，清除流媒体服务中的历史流
     * @return: void
     */
    void initStream();

    /**
     * @description 定时关闭失效的任务
     * @return: void
     */
    void closeTask();

    /**
     *  @description FFmpeg命令推流
     * @param deviceId 设备id
     * @param type 码流类型
     * @param cmdFun ffmpeg命令，为空使用默认值
     * @param urlFun rtsp地址，默认为VmtUtil中的rtspUrl函数
     * @return: String 播放地址
     */
    String pushing(String deviceId, BitstreamType type, Function<String, List<String>> cmdFun, BiFunction<VdsResultInfo, BitstreamType, String> urlFun);

    /**
     * @description 重启推流
     * @param vpi vpi
     * @return java.lang.String
     */
    String restart(VdsPushInfo vpi);

    /**
     * @description 手动执行命令行命令
     * @param commandList 命令
     * @return java.lang.String
     */
    String execute(List<String> commandList);
}
