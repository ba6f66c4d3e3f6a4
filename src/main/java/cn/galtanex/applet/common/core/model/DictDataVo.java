/*
 * Serializable dictionary entry held in cache. The type groups entries, the value is the stored
 * code, the label is the display text, and an I18nName carries names in other languages. It has
 * plain accessors, and no field is validated.
 */
package cn.galtanex.applet.common.core.model;

import java.io.Serializable;

/**
 * 字典缓存数据
 *
 */
public class DictDataVo implements Serializable {
    /**
     * 字典类型
     */
    private String dictType;
    /**
     * 字典键值
     */
    private String dictValue;
    /**
     * 字典标签
     */
    private String dictLabel;
    /**
     * 国际化标签
     */
    private I18nName i18nLabel;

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

    public I18nName getI18nLabel() {
        return i18nLabel;
    }

    public void setI18nLabel(I18nName i18nLabel) {
        this.i18nLabel = i18nLabel;
    }
}
