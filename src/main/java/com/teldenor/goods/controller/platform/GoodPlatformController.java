/*
 * Exposes a single POST endpoint at /underline/goods/platform/page that hands the JSON query body
 * to PlatformGoodService.getPlatformGoods and wraps the returned page in JsonResult.ok. With
 * @RefreshScope, Spring Cloud rebuilds this bean when configuration is refreshed.
 */
package com.teldenor.goods.controller.platform;

import com.teldenor.common.biz.pojo.JsonResult;
import com.teldenor.common.biz.pojo.request.goods.query.platform.PlatformGoodQueryDTO;
import com.teldenor.common.biz.pojo.response.Pager;
import com.teldenor.common.biz.pojo.response.goods.query.platform.PlatformGoodVO;
import com.teldenor.goods.biz.platform.PlatformGoodService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/underline/goods/platform")
@Api(value = "商品-架构组调用", tags = "商品-架构组调用")
@RefreshScope
public class GoodPlatformController {

    /**
     * Field-injected service that does all the paging and filtering; the controller adds nothing
     * to its result.
     */
    @Autowired
    private PlatformGoodService platformGoodService;

    @ApiOperation("架构组-获取商品列表")
    @PostMapping("/page")
    public JsonResult<Pager<PlatformGoodVO>> getGoodList4Platform(@RequestBody PlatformGoodQueryDTO dto) {
        // The DTO is not annotated with @Validated, so any constraints declared on
        // PlatformGoodQueryDTO are not checked before the service call.
        return JsonResult.ok(platformGoodService.getPlatformGoods(dto));
    }
}
