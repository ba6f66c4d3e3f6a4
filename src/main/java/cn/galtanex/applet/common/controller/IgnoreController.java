/*
 * Answers browser requests for /favicon.ico with an empty response, and only under the dev and
 * local profiles.
 */
package cn.galtanex.applet.common.controller;

import org.springframework.context.annotation.Profile;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 浏览器兼容
 */
@RestController
@Profile({"dev", "local"})
public class IgnoreController {

    @GetMapping("/favicon.ico")
    public void favicon() {

    }

}
