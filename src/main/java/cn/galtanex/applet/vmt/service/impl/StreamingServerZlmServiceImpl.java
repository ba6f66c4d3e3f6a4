/*
 * ZLM implementation of the streaming-server queries. It posts to the ZLM HTTP API with the
 * configured voucher as the secret. Both public methods start from the same media listing.
 * surviveClientStreamId keeps streams that have readers and maps each stream name to its reader
 * count. clearHistoryStream force-closes every listed stream without readers, one request per
 * stream, and logs requests that close nothing.
 */
package cn.galtanex.applet.vmt.service.impl;

import cn.galtanex.applet.common.exception.AppException;
import cn.galtanex.applet.common.utils.JsonUtil;
import cn.galtanex.applet.common.utils.PojoUtil;
import cn.galtanex.applet.vmt.engine.VmtConstants;
import cn.galtanex.applet.vmt.engine.VmtUtil;
import cn.galtanex.applet.vmt.enums.SsType;
import cn.galtanex.applet.vmt.model.VmtProperties;
import cn.galtanex.applet.vmt.model.request.ZlmBaseRequest;
import cn.galtanex.applet.vmt.model.request.ZlmCloseRequest;
import cn.galtanex.applet.vmt.model.response.ZlmCloseResponse;
import cn.galtanex.applet.vmt.model.response.ZlmMediaListResponse;
import cn.galtanex.applet.vmt.service.StreamingServerService;
import cn.galtanex.applet.vmt.service.VmtBizService;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class StreamingServerZlmServiceImpl implements StreamingServerService {

    @Resource
    private VmtBizService vmtBizService;

    private static final Logger log = LoggerFactory.getLogger(StreamingServerZlmServiceImpl.class);

    @Override
    public SsType type() {
        return SsType.ZLM;
    }

    @Override
    public Map<String, Integer> surviveClientStreamId() {
        List<ZlmMediaListResponse> list = mediaList();
        // Streams with zero or null readers are dropped before mapping; for example, cam1=2,
        // cam2=0 and cam3=null give cam1=2, which closeTask reads as cam2 and cam3 being
        // unwatched.
        if (list != null) {
            // 只保留有人观看的流，与 SRS 只计拉流客户端一致
            list.removeIf(m -> m.getReaderCount() == null || m.getReaderCount() <= 0);
        }
        return PojoUtil.toMap(list, ZlmMediaListResponse::getStream, ZlmMediaListResponse::getReaderCount);
    }

    @Override
    public void clearHistoryStream() {
        List<ZlmMediaListResponse> list = mediaList();
        List<ZlmCloseRequest> closeList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(list)) {
            for (ZlmMediaListResponse m : list) {
                // Unlike the SRS version, this runs whatever VmtCache holds.
                if (m.getReaderCount() != null && m.getReaderCount() > 0) { // 有人观看的流不关闭，与 SRS 一致
                    continue;
                }
                ZlmCloseRequest close = new ZlmCloseRequest();
                // The listed stream's identifying fields are copied so the close request targets
                // that stream.
                close.setForce(1);
                close.setSchema(m.getSchema());
                close.setVhost(m.getVhost());
                close.setApp(m.getApp());
                close.setStream(m.getStream());
                closeList.add(close);
            }
        }
        if (CollectionUtils.isNotEmpty(closeList)) {
            for (ZlmCloseRequest close : closeList) {
                deleteZlm(close);
            }
        }
    }

    private List<ZlmMediaListResponse> mediaList() {
        ZlmBaseRequest params = new ZlmBaseRequest();
        // The listing asks fetchPost for the data field. A blank result is logged and yields null.
        String result = fetchZlm(params, false, "data");
        if (StringUtils.isBlank(result)) {
            log.error("返回结果为空");
            return null;
        }
        return JsonUtil.toPojos(result, ZlmMediaListResponse.class);
    }

    private void deleteZlm(ZlmBaseRequest params) {
        // Deletes request the whole response (key null) so it can be parsed as ZlmCloseResponse.
        // Failures are only logged, never thrown.
        String result = fetchZlm(params, true, null);
        if (StringUtils.isNotBlank(result)) {
            ZlmCloseResponse close = JsonUtil.toPojo(result, ZlmCloseResponse.class);
            if (close == null || close.getCountClosed() == 0) {
                log.error("删除请求失败，结果为: {}", result);
            }
        } else {
            log.error("删除请求失败，流为: {}", params.getStream());
        }
    }

    private String fetchZlm(ZlmBaseRequest params, boolean delete, String key) {
        VmtProperties config = vmtBizService.getConfig();
        if (config == null) {
            throw new AppException("BIZ000100305");
        }
        String api = delete ? VmtConstants.ZLM_DEL_URL : VmtConstants.ZLM_LIST_URL;
        // The secret is written into the caller's params object. The URL template is chosen by the
        // delete flag and filled with the API host.
        params.setSecret(config.getVoucher());
        return VmtUtil.fetchPost(String.format(api, config.getApiHost()), params, key);
    }
}
