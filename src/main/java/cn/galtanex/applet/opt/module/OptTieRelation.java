/*
 * Pairs an OptTieCache with a map from classes to OptTieRecord entries holding their id and
 * foreign id names.
 */
package cn.galtanex.applet.opt.module;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class OptTieRelation<T> {

    private OptTieCache<T> tie;

    @Schema(description = "一次接口 对应sql的实体映射")
    private Map<Class<?>, OptTieRecord> keyMap;
}
