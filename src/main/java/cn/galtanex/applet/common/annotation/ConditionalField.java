package cn.galtanex.applet.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 条件必填注解<br>
 * 使用时需要设置参数和依赖参数的关系；比如：
 * <pre>{@code
 * @Data
 * @ConditionalField(field="age", dependsOn="gender", eq="女")
 * public class Person {
 *     private String gender;
 *     private Integer age;
 * }
 * }
 * </pre>
 * eq 为依赖参数等于给定值时必填，ne 为依赖参数不等于给定值时必填。
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Repeatable(ConditionalRequired.class)
public @interface ConditionalField {
    /**
     * Both name properties of the annotated class, as in the age and gender example.
     */
    String field();
    String dependsOn();
    /**
     * Arrays allow several values; both default to empty.
     */
    String[] eq() default {};
    String[] ne() default {};

    String message() default "{TIRSCI.BaseRequest.notNull}";
}
