/*
 * SRS implementation of the streaming-server queries used by the push service. It calls the SRS
 * HTTP API through VmtUtil, using the configured host and credential headers.
 * surviveClientStreamId counts playing clients per stream. clearHistoryStream disconnects the
 * publishers of idle streams, but only while the local push cache is empty.
 */
package cn.galtanex.applet.vmt.service.impl;

import cn.galtanex.applet.common.exception.AppException;
import cn.galtanex.applet.vmt.engine.VmtCache;
import cn.galtanex.applet.vmt.engine.VmtConstants;
import cn.galtanex.applet.vmt.engine.VmtUtil;
import cn.galtanex.applet.vmt.enums.SsType;
import cn.galtanex.applet.vmt.model.VmtProperties;
import cn.galtanex.applet.vmt.model.response.SrsClientResponse;
import cn.galtanex.applet.vmt.model.response.SrsStreamResponse;
import cn.galtanex.applet.vmt.service.StreamingServerService;
import cn.galtanex.applet.vmt.service.VmtBizService;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.Strings;
import org.apache.commons.lang3.tuple.Pair;
import org.springframework.stereotype.Service;

@Service
public class StreamingServerSrsServiceImpl implements StreamingServerService {

    @Resource
    private VmtBizService vmtBizService;

    @Override
    public SsType type() {
        return SsType.SRS;
    }

    @Override
    public Map<String, Integer> surviveClientStreamId() {
        Pair<String, Map<String, String>> pair = apiUrl(VmtConstants.SRS_CLIENT);
        List<SrsClientResponse> list = VmtUtil.fetchGet(pair, VmtConstants.SRS_CLIENT, SrsClientResponse.class);
        Map<String, Integer> clientMap = new HashMap<>();
        if (CollectionUtils.isNotEmpty(list)) {
            for (SrsClientResponse client : list) {
                // Counts are keyed by client name with the FLV suffix removed; for example, two
                // playing clients on cam1 plus its publisher give cam1=2.
                if (!client.isPublish()) {// 仅判断当前客户端是否是拉流
                    String streamId = Strings.CS.replace(client.getName(), VmtConstants.FLV_SUFFIX, "");
                    Integer count = clientMap.get(streamId);
                    if (count == null) {
                        count = 0;
                    }
                    clientMap.put(streamId, count + 1);
                }
            }
        }
        // An empty listing returns an empty map rather than null, so closeTask still calls refresh
        // with false for every cached stream.
        return clientMap;
    }

    @Override
    public void clearHistoryStream() {
        Pair<String, Map<String, String>> urlHeader = apiUrl(VmtConstants.SRS_STREAMS);
        List<SrsStreamResponse> list = VmtUtil.fetchGet(urlHeader, VmtConstants.SRS_STREAMS, SrsStreamResponse.class);
        // The listing is fetched first, but cleanup runs only when VmtCache.empty() is true.
        if (CollectionUtils.isEmpty(list) || !VmtCache.empty()) {
            return;
        }
        List<String> cidList = new ArrayList<>();
        for (SrsStreamResponse stream : list) {
            // A stream with at most one client and a publisher counts as idle, and its publisher's
            // cid is collected.
            if (stream.getClients() <= 1 && stream.getPublish() != null) {
                cidList.add(stream.getPublish().getCid());
            }
        }
        if (CollectionUtils.isNotEmpty(cidList)) {
            Pair<String, Map<String, String>> pair = apiUrl(VmtConstants.SRS_CLIENT);
            List<String> deleteList = new ArrayList<>();
            for (String cid : cidList) {
                // Each delete URL is the clients endpoint followed by /cid, and all are sent with
                // the same headers.
                deleteList.add(pair.getKey() + "/" + cid);
            }
            VmtUtil.fetchDelete(deleteList, pair.getValue());
        }
    }

    /**
     * Formats SRS_API_URL with the configured API host and endpoint key, and pairs it with headers
     * built from the voucher. A missing config throws BIZ000100305.
     */
    private Pair<String, Map<String, String>> apiUrl(String key) {
        VmtProperties config = vmtBizService.getConfig();
        if (config == null) {
            throw new AppException("BIZ000100305");
        }
        Map<String, String> headers = VmtCache.apiHeader(config.getVoucher());
        String url = String.format(VmtConstants.SRS_API_URL, config.getApiHost(), key);
        return Pair.of(url, headers);
    }
}
