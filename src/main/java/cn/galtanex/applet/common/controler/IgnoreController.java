package cn.galtanex.applet.common.controler;

import org.springframework.context.annotation.Profile;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 忽略控制器
 *
 */
@Profile({"dev", "local"})
@RestController
public class IgnoreController {

    /**
     * 忽略 favicon 拦截器拦截
     */
    @GetMapping({"/favicon.ico"})
    public void favicon() {
    }
}
