/*
 * Maps one entity property to its column, description, Java type and sort order, with accessors
 * generated by Lombok @Data.
 */
package cn.galtanex.applet.opt.module;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;

@Data
public class OptMapperColumn implements Serializable {
    private String propertyName;

    private String columnName;

    private String columnDesc;

    private Class<?> typeClass;

    @Schema(description = "排序")
    private int sort;
}
