/*
 * Starts the Spring Boot application; component scanning and auto-configuration begin from this
 * package.
 */
package cn.galtanex.applet;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class AppletApplication {

    public static void main(String[] args) {
        SpringApplication.run(AppletApplication.class, args);
    }
}
