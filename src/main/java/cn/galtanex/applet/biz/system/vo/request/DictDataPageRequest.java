/*
 * Request object holding five optional string fields for dictionary data: type, value, label, a
 * JSON label and an i18n value. Each field has a plain getter and setter and a Swagger schema
 * description. It holds no logic or validation, so any field may be null, and how each one is
 * matched is decided by the code that reads it.
 */
package cn.galtanex.applet.biz.system.vo.request;

import io.swagger.v3.oas.annotations.media.Schema;

public class DictDataPageRequest {

    @Schema(description = "字典类型")
    private String dictType;

    @Schema(description = "字典键值")
    private String dictValue;

    @Schema(description = "字典标签")
    private String dictLabel;

    @Schema(description = "json字典标签")
    private String jsonLabel;

    @Schema(description = "国际化")
    private String i18n;

    public String getDictType() {
        return dictType;
    }

    public void setDictType(String dictType) {
        this.dictType = dictType;
    }

    public String getDictValue() {
        return dictValue;
    }

    public void setDictValue(String dictValue) {
        this.dictValue = dictValue;
    }

    public String getDictLabel() {
        return dictLabel;
    }

    public void setDictLabel(String dictLabel) {
        this.dictLabel = dictLabel;
    }

    public String getJsonLabel() {
        return jsonLabel;
    }

    public void setJsonLabel(String jsonLabel) {
        this.jsonLabel = jsonLabel;
    }

    public String getI18n() {
        return i18n;
    }

    public void setI18n(String i18n) {
        this.i18n = i18n;
    }
}
