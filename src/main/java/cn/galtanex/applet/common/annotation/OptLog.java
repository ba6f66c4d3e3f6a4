package cn.galtanex.applet.common.annotation;

import cn.galtanex.applet.common.enums.BusinessType;
import cn.galtanex.applet.common.enums.OperatorType;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 操作日志记录注解
 * 用于 controller 的方法
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface OptLog {
    /**
     * 模块，为空时取类上 @Tag 的描述
     */
    String module() default "";

    /**
     * 标题，为空时取方法上 @Operation 的摘要
     */
    String title() default "";

    /**
     * 是否记录表数据的修改内容
     */
    boolean dataLog() default true;

    /**
     * 修改数据的关联关系（带 @OptTie 字段的参数类），默认取 POST 请求的第一个参数类型
     */
    Class<?> tie() default Void.class;

    /**
     * 业务类型
     */
    BusinessType bizType() default BusinessType.OTHER;

    /**
     * 操作类别
     */
    OperatorType optType() default OperatorType.MANAGE;

    /**
     * 是否保存请求参数和返回值
     */
    boolean saveParams() default true;
}
