/*
 * Holds one stream entry from the SRS streams API.
 * StreamingServerSrsServiceImpl.clearHistoryStream reads the client count and publish info of each
 * entry to decide which publishers to disconnect.
 */
package cn.galtanex.applet.vmt.model.response;

import io.swagger.v3.oas.annotations.media.Schema;

public class SrsStreamResponse {

    @Schema(description = "本次的id")
    private String id;
    /** 对应的流ID */
    @Schema(description = "对应的流ID")
    private String name;
    /** vhost为stream所属的vhost的id 重启后会变 */
    @Schema(description = "vhost为stream所属的vhost的id 重启后会变")
    private String vhost;
    /** 客户端数量 */
    @Schema(description = "客户端数量")
    private int clients;
    /** 推流信息 */
    @Schema(description = "推流信息")
    private SrsStreamPublishResponse publish;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVhost() {
        return vhost;
    }

    public void setVhost(String vhost) {
        this.vhost = vhost;
    }

    /**
     * clearHistoryStream disconnects the publisher of any stream whose count here is 0 or 1 and
     * whose publish info is set.
     */
    public int getClients() {
        return clients;
    }

    public void setClients(int clients) {
        this.clients = clients;
    }

    public SrsStreamPublishResponse getPublish() {
        return publish;
    }

    public void setPublish(SrsStreamPublishResponse publish) {
        this.publish = publish;
    }
}
