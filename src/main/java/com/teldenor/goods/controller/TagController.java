/*
 * Provides one POST endpoint, /underline/goods/tag/addOrUpdate, which validates a SaveTagDTO,
 * passes it to GoodsTagService.addOrUpdate and replies with an empty success result.
 */
package com.teldenor.goods.controller;

import com.teldenor.common.biz.pojo.JsonResult;
import com.teldenor.common.biz.pojo.request.manager.goods.SaveTagDTO;
import com.teldenor.goods.biz.GoodsTagService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/underline/goods/tag")
@Api(value = "商品-标签", tags = "商品-标签")
public class TagController {

    @Autowired
    private GoodsTagService goodsTagService;

    @ApiOperation(value = "更新标签")
    @PostMapping("/addOrUpdate")
    public JsonResult<String> addOrUpdate(@Validated @RequestBody SaveTagDTO req) {
        // The service decides whether the tag is inserted or updated. The controller answers the
        // same way in both cases.
        goodsTagService.addOrUpdate(req);
        return JsonResult.ok();
    }
}
