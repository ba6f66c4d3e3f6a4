/*
 * Maps an entity class to its table name, description and a map of its property columns.
 */
package cn.galtanex.applet.opt.module;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;

@Data
public class OptMapperTable implements Serializable {

    private Class<?> type;

    private String entityName;

    private String tableName;

    private String tableDesc;

    /**
     * The id column and id property both default to "id" until they are set.
     */
    private String idColumnName = "id";

    private String idPropertyName = "id";

    private Map<String, OptMapperColumn> propertyMap;

    private boolean record = true;

    private boolean logTable = false;
}
