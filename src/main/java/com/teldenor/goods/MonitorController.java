/*
 * Exposes GET /monitor/info, which ignores the request and always returns the same string literal,
 * so a caller can check that the service answers.
 */
package com.teldenor.goods;

import javax.servlet.http.HttpServletRequest;

import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/monitor")
@RefreshScope
public class MonitorController {
    @GetMapping("/info")
    public String info(HttpServletRequest request) {
        return "2019-11-20 12:00:00";
    }
}
