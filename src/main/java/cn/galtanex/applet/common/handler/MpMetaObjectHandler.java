/*
 * Fills audit fields when MyBatis-Plus inserts or updates an entity. Creation and update times get
 * the current time, and creator and updater get the current user id. The strict fill helpers only
 * write a field that the entity declares with the given type and that is still null, so values set
 * by the caller are kept.
 */
package cn.galtanex.applet.common.handler;

import cn.galtanex.applet.common.utils.AppletUtil;
import cn.galtanex.applet.common.utils.UserUtil;

import com.baomidou.mybatisplus.core.handlers.MetaObjectHandler;

import java.time.LocalDateTime;
import java.util.function.Supplier;

import org.apache.ibatis.reflection.MetaObject;
import org.springframework.stereotype.Component;

/**
 * Mybatis MetaObjectHandler
 */
@Component
public class MpMetaObjectHandler implements MetaObjectHandler {

    private static final String CREATE_TIME = "createdTime";
    private static final String CREATE_BY = "createdBy";
    private static final String UPDATE_TIME = "updatedTime";
    private static final String UPDATE_BY = "updatedBy";

    @Override
    public void insertFill(MetaObject mo) {
        // Creation and update times come from two separate now() calls, so on insert they may
        // differ slightly.
        this.strictInsertFill(mo, CREATE_TIME, LocalDateTime::now, LocalDateTime.class);
        this.strictInsertFill(mo, UPDATE_TIME, LocalDateTime::now, LocalDateTime.class);
        // The user id is looked up once and shared by both fields, so createdBy and updatedBy
        // always match on insert.
        String userId = this.getUserId();
        Supplier<String> supplier = () -> userId;
        this.strictInsertFill(mo, CREATE_BY, supplier, String.class);
        this.strictInsertFill(mo, UPDATE_BY, supplier, String.class);
    }

    @Override
    public void updateFill(MetaObject mo) {
        this.strictUpdateFill(mo, UPDATE_TIME, LocalDateTime::now, LocalDateTime.class);
        // Here the lookup is passed as a method reference and runs only when the fill actually
        // takes place.
        this.strictUpdateFill(mo, UPDATE_BY, this::getUserId, String.class);
    }

    private String getUserId() {
        return AppletUtil.tryCatch(UserUtil::uid);
    }

}
