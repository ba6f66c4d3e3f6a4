/*
 * One dictionary entry reduced to its value and label, as built by DictDataServiceImpl.dictLists.
 */
package cn.galtanex.applet.biz.system.vo.response;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Getter;
import lombok.Setter;

/**
 * 字典列表
 */
@Getter
@Setter
public class DictListResponse {

    @Schema(description = "字典键值")
    private String dictValue;

    @Schema(description = "字典标签")
    private String dictLabel;
}
