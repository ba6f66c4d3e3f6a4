/*
 * When app.oss.type is "local", supplies a store service that keeps files on disk and exposes them
 * over HTTP through a route registered at runtime. After each context refresh, onApplicationEvent
 * turns fontUrl into a GET path ending in {id} and maps it to showFile on this bean. showFile asks
 * UploadBizService for the disk path of the id and streams that file into the response, failing
 * with an AppException when it cannot.
 */
package cn.galtanex.applet.oss.config;

import cn.galtanex.applet.common.exception.AppException;
import cn.galtanex.applet.common.properties.AppValue;
import cn.galtanex.applet.common.utils.DowUtil;
import cn.galtanex.applet.oss.OssConstants;
import cn.galtanex.applet.oss.service.FileStoreService;
import cn.galtanex.applet.oss.service.UploadBizService;
import cn.galtanex.applet.oss.service.impl.FileStoreLocalServiceImpl;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

@ConditionalOnProperty(name = OssConstants.PREFIX, havingValue = OssConstants.LOCAL)
@Configuration
public class OssLocalConfig implements ApplicationListener<ContextRefreshedEvent> {
    @Resource
    private AppValue appValue;
    private static final String URL_PREFIX = "/api/anon";
    private static final String PATH_VARIABLE = "id";
    // 文件查看路由模板
    private static final String URL = URL_PREFIX + "%s{%s}";

    // 文件服务接口
    @Resource
    private UploadBizService uploadBizService;
    @Resource
    private RequestMappingHandlerMapping registerMapping;
    private static final Logger log = LoggerFactory.getLogger(OssLocalConfig.class);

    @Lazy
    @Bean(name = OssConstants.LOCAL + OssConstants.BN_SERVICE)
    public FileStoreService<String> localStoreService() {
        return new FileStoreLocalServiceImpl(appValue.getOss(), uploadBizService);
    }

    /**
     * Found by name and parameter types through reflection, so it must stay public with this exact
     * signature. A blank path or a missing file leaves downloaded false and ends in BIZ000100111;
     * a copy failure throws BIZ000100107 from the catch instead, so the final check is not
     * reached.
     */
    public void showFile(@PathVariable(PATH_VARIABLE) String id, HttpServletResponse response) {
        String path = uploadBizService.localPathByKey(id);
        boolean downloaded = false;
        if (StringUtils.isNotBlank(path)) {
            File file = new File(path);
            if (file.exists()) {
                String fileName = file.getName();
                // With a blank name no download headers are set, but the bytes are still written.
                if (StringUtils.isNotBlank(fileName)) {
                    // 设置下载响应头
                    DowUtil.setResponse(response, fileName, null, false);
                }
                // Resources close in reverse order, so the buffered stream is flushed into the
                // response before the response stream and the file close.
                try (InputStream fis = new FileInputStream(file);
                     OutputStream os = response.getOutputStream();
                     BufferedOutputStream bos = new BufferedOutputStream(os)) {
                    fis.transferTo(bos);
                    downloaded = true;
                } catch (Exception e) {
                    log.error("下载文件失败！", e);
                    throw new AppException("BIZ000100107");
                }
            }
        }
        if (!downloaded) {
            throw new AppException("BIZ000100111");
        }
    }

    /**
     * 应用启动事件类，初始化动态URL
     */
    @Override
    public void onApplicationEvent(@NotNull ContextRefreshedEvent event) {
        try {
            String fontUrl = appValue.getFontUrl();
            // Without fontUrl no route is registered and stored files cannot be viewed this way.
            if (StringUtils.isBlank(fontUrl)) {
                return;
            }
            // 文件查看路由
            String newUrl = StringUtils.substringAfter(fontUrl, URL_PREFIX);
            String url = String.format(URL, newUrl, PATH_VARIABLE);
            Method method = OssLocalConfig.class.getMethod("showFile", String.class, HttpServletResponse.class);
            RequestMappingInfo mappingInfo = RequestMappingInfo.paths(url)
                    .methods(RequestMethod.GET)
                    .build();
            registerMapping.registerMapping(mappingInfo, this, method);
        } catch (NoSuchMethodException e) {
            log.error("注册本地文件上传方式显示文件失败！", e);
            throw new RuntimeException(e);
        }
    }
}
