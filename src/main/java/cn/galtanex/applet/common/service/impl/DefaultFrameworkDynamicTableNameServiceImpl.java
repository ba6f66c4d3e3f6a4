/*
 * Fallback dynamic-table-name service that supplies no interceptor and no tables.
 */
package cn.galtanex.applet.common.service.impl;

import cn.galtanex.applet.common.service.FrameworkDynamicTableNameService;

import com.baomidou.mybatisplus.extension.plugins.inner.DynamicTableNameInnerInterceptor;

import java.util.List;

import org.springframework.boot.autoconfigure.condition.ConditionalOnSingleCandidate;
import org.springframework.stereotype.Service;

@Service
@ConditionalOnSingleCandidate(FrameworkDynamicTableNameService.class)
public class DefaultFrameworkDynamicTableNameServiceImpl implements FrameworkDynamicTableNameService {

    @Override
    public DynamicTableNameInnerInterceptor getDynamicTableNameInnerInterceptor() {
        // Returns null, so callers must check for it before adding it to a MyBatis-Plus
        // interceptor chain.
        return null;
    }

    @Override
    public List<String> tables() {
        // List.of() is immutable, so callers cannot add table names to it.
        return List.of();
    }
}
