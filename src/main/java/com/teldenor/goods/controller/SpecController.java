/*
 * Exposes POST endpoints under /underline/goods/spec for adding spec types, switching a spec
 * type's enabled state and adding spec values. Each handler validates its JSON body and passes it
 * unchanged to GoodsSpecService. If that call returns without throwing, the handler replies with
 * an empty success JsonResult.
 */
package com.teldenor.goods.controller;

import com.teldenor.common.biz.pojo.JsonResult;
import com.teldenor.common.biz.pojo.request.goods.spec.SaveSpecTypeDTO;
import com.teldenor.common.biz.pojo.request.goods.spec.SaveSpecValueDTO;
import com.teldenor.common.biz.pojo.request.goods.spec.UpdateSpecTypeEnableDTO;
import com.teldenor.goods.biz.GoodsSpecService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/underline/goods/spec")
@Api(value = "商品-属性", tags = "商品-属性")
public class SpecController {

    @Autowired
    private GoodsSpecService goodsSpecService;

    @ApiOperation(value = "添加属性类型")
    @PostMapping("/addSpecType")
    public JsonResult<String> addSpecType(@Validated @RequestBody SaveSpecTypeDTO req) {
        // No result is read back from the service. An exception thrown here propagates instead of
        // reaching the ok() reply.
        goodsSpecService.addSpecType(req);
        return JsonResult.ok();
    }

    @ApiOperation(value = "设置属性类型状态")
    @PostMapping("/updateTypeEnable")
    public JsonResult<String> updateTypeEnable(@Validated @RequestBody UpdateSpecTypeEnableDTO req) {
        goodsSpecService.updateTypeEnable(req);
        return JsonResult.ok();
    }

    @ApiOperation(value = "添加属性值")
    @PostMapping("/addSpecValue")
    public JsonResult<String> addSpecValue(@Validated @RequestBody SaveSpecValueDTO req) {
        goodsSpecService.addSpecValue(req);
        return JsonResult.ok();
    }

}
