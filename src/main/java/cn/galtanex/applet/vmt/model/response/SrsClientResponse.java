/*
 * One entry from the SRS client list, reduced to the client id, its stream name and whether it is
 * publishing; other JSON fields are ignored.
 */
package cn.galtanex.applet.vmt.model.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * srs客户端列表（/api/v1/clients）中的一项
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SrsClientResponse {

    @Schema(description = "客户端id")
    private String id;
    /**
     * An HTTP-FLV viewer of streamId "cam71" shows up as "cam71.flv", so comparing this with a
     * streamId requires adding or stripping the suffix.
     */
    @Schema(description = "流名称，http-flv播放时带 .flv 后缀")
    private String name;
    @Schema(description = "是否为推流客户端")
    private boolean publish;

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

    public boolean isPublish() {
        return publish;
    }

    public void setPublish(boolean publish) {
        this.publish = publish;
    }
}
