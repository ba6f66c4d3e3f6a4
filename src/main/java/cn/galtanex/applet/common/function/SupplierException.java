package cn.galtanex.applet.common.function;

/**
 * 可抛出异常的 Supplier
 *
 * @param <T> 返回类型
 */
@FunctionalInterface
public interface SupplierException<T> {

    /**
     * Lets supplying lambdas throw checked exceptions. The caller handles what is thrown.
     */
    T get() throws Exception;
}
