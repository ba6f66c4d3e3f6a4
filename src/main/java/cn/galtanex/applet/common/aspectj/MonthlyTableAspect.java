/*
 * Around any method annotated with MonthlyTable, pins that thread's monthly table to the
 * annotation's offset for the call. It clears the value afterwards, even when the call throws.
 */
package cn.galtanex.applet.common.aspectj;

import cn.galtanex.applet.biz.monthly.handler.MonthlyTableHandler;
import cn.galtanex.applet.common.annotation.MonthlyTable;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.stereotype.Component;

/**
 * 切面添加按月表标签
 *
 */
@Aspect
@Component
public class MonthlyTableAspect {
    @Around("@annotation(mt)")
    public Object around(ProceedingJoinPoint pjp, MonthlyTable mt) throws Throwable {
        try {
            // Positive offsets are clamped to 0, so an offset of 2 still means the current month.
            MonthlyTableHandler.select(Math.min(mt.offset(), 0));
            return pjp.proceed();
        } finally {
            MonthlyTableHandler.removeData();
        }
    }
}
