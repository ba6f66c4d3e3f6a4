package cn.galtanex.applet;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.FilterType;

/**
 * 测试启动配置：与主程序相同的扫描与 application.yml，只是不经过证书校验（cn.galtanex.applet.license）。
 */
@SpringBootConfiguration
@EnableAutoConfiguration
@ComponentScan(basePackages = "cn.galtanex.applet", excludeFilters = {
        @ComponentScan.Filter(type = FilterType.REGEX, pattern = "cn\\.galtanex\\.applet\\.license\\..*"),
        @ComponentScan.Filter(type = FilterType.ASSIGNABLE_TYPE, classes = AppletApplication.class)})
public class TestApplication {
}
