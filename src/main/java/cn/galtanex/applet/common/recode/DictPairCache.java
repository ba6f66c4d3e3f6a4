/*
 * Immutable pair of an i18n flag and a map of string keys to I18nName values.
 */
package cn.galtanex.applet.common.recode;

import cn.galtanex.applet.common.core.model.I18nName;

import java.util.Map;

public record DictPairCache(boolean i18n, Map<String, I18nName> map) {
}
