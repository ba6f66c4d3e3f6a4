/*
 * Request body for the /form endpoint: a dictionary id and label plus child items, which @OptTie
 * links to the dictionary through their dictId field.
 */
package cn.galtanex.applet.opt;

import cn.galtanex.applet.common.annotation.OptTie;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 测试中应用的请求参数：字典及其子项
 */
@Getter
@Setter
public class OptTestForm {
    private String dictId;
    private String label;
    @OptTie(clazz = OptTestItem.class, foreignName = "dictId", desc = "子项")
    private List<OptTestItem> items;
}
