/*
 * Serializable set of localized names stored as JSON: a Chinese base name plus English, Spanish,
 * French and Japanese variants. Each is a string that stays null until set, with plain accessors.
 * The class has no fallback logic, so choosing a language is left to callers.
 */
package cn.galtanex.applet.common.core.model;

import java.io.Serializable;

/**
 * 国际化名称（json 存储）
 *
 */
public class I18nName implements Serializable {
    /**
     * 中文名称
     */
    private String name;
    /**
     * 英文名称
     */
    private String enName;
    /**
     * 西班牙语名称
     */
    private String esName;
    /**
     * 法语名称
     */
    private String frName;
    /**
     * 日语名称
     */
    private String jaName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public String getEsName() {
        return esName;
    }

    public void setEsName(String esName) {
        this.esName = esName;
    }

    public String getFrName() {
        return frName;
    }

    public void setFrName(String frName) {
        this.frName = frName;
    }

    public String getJaName() {
        return jaName;
    }

    public void setJaName(String jaName) {
        this.jaName = jaName;
    }
}
