package cn.galtanex.applet.common.function;

/**
 * 可抛出异常的 Function
 *
 * @param <T> 参数类型
 * @param <R> 返回类型
 */
@FunctionalInterface
public interface FunctionException<T, R> {

    /**
     * Lets mapping lambdas throw checked exceptions. The caller handles what is thrown.
     */
    R apply(T t) throws Exception;
}
