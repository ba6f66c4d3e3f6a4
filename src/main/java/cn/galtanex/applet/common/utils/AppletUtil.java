/*
 * Static helper whose tryCatch hands the supplier to TirsciUtil.tryCatch, so failures give null
 * instead of an exception.
 */
package cn.galtanex.applet.common.utils;

import cn.galtanex.applet.common.function.SupplierException;

/**
 * 通用工具
 */
public class AppletUtil {

    private AppletUtil() {
    }

    /**
     * 忽略异常，异常时返回null
     *
     * @see TirsciUtil#tryCatch(SupplierException)
     */
    public static <T> T tryCatch(SupplierException<T> supplier) {
        return TirsciUtil.tryCatch(supplier);
    }
}
