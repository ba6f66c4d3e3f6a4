package cn.galtanex.applet.common.function;

/**
 * 可抛出异常的 Consumer
 *
 * @param <T> 参数类型
 */
@FunctionalInterface
public interface ConsumerException<T> {

    /**
     * Lets lambdas throw checked exceptions. The caller decides whether to wrap or rethrow.
     */
    void accept(T t) throws Exception;
}
