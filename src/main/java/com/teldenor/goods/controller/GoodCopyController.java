/*
 * Handles copying goods between stores: copying a good, listing the stores it can be copied to,
 * refreshing copied data and editing the copy's output price. Each handler delegates to
 * GoodCopyService. The copy and refresh handlers turn the service's string result into either a
 * success or a CONTAINS_ERROR response.
 */
package com.teldenor.goods.controller;

import com.teldenor.common.biz.enumerate.CodeEnums;
import com.teldenor.common.biz.pojo.JsonResult;
import com.teldenor.common.biz.pojo.request.goods.query.GoodIdDTO;
import com.teldenor.common.biz.pojo.request.goods.query.GoodIdStoresDTO;
import com.teldenor.common.biz.pojo.request.goods.save.GoodCopyDTO;
import com.teldenor.common.biz.pojo.request.goods.save.GoodIDCopyStoreDTO;
import com.teldenor.common.biz.pojo.response.IdLabelVO;
import com.teldenor.common.biz.pojo.response.goods.query.CopyStoreVO;
import com.teldenor.common.biz.utils.LDateUtils;
import com.teldenor.goods.biz.GoodCopyService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/underline/goods/copy")
@Api(value = "商品-复制", tags = "商品-复制")
public class GoodCopyController {

    @Autowired
    private GoodCopyService goodCopyService;

    @ApiOperation(value = "复制商品")
    @PostMapping(value = "/do")
    public JsonResult<String> copyGood(@RequestBody GoodCopyDTO dto) {
        // The service signals failure by returning a non-blank message. A blank or null result is
        // success and yields data SUCCESS; otherwise the message is sent with code CONTAINS_ERROR
        // and data DONE.
        String errMsg = goodCopyService.copyGood(dto);
        return StringUtils.isNotBlank(errMsg) ? JsonResult.build(CodeEnums.CONTAINS_ERROR.getCode(), errMsg, "DONE") : JsonResult.ok("SUCCESS");
    }

    @ApiOperation(value = "获取可进行复制的商户")
    @PostMapping(value = "/stores")
    public JsonResult<CopyStoreVO> getCopyStores(@RequestBody GoodIdDTO dto) {
        return JsonResult.ok(goodCopyService.getCopyStores(dto));
    }

    @ApiOperation(value = "刷新商户下的复制商品信息")
    @PostMapping(value = "/refresh")
    public JsonResult<String> refresh(@RequestBody GoodIdStoresDTO dto) {
        // The service returns either a digits-only string, read as a millisecond timestamp and
        // formatted as yyyy-MM-dd HH:mm:ss, or an error text. StringUtils.isNumeric is false for
        // null, for empty and for any non-digit character, so all of those go to the
        // CONTAINS_ERROR branch with the text as the message.
        String result = goodCopyService.refresh(dto);
        return StringUtils.isNumeric(result) ? JsonResult.ok(LDateUtils.convertMillSecToStr(Long.parseLong(result), "yyyy-MM-dd HH:mm:ss")) : JsonResult.build(CodeEnums.CONTAINS_ERROR.getCode(), result, "DONE");
    }

    @ApiOperation(value = "编辑复制商品的出货价")
    @PostMapping(value = "/price")
    public JsonResult<String> editOutputPrice(@RequestBody GoodIDCopyStoreDTO dto) {
        goodCopyService.editOutputPrice(dto);
        return JsonResult.ok("SUCCESS");
    }

    // Not mapped to an endpoint; returns no data.
    public JsonResult<List<IdLabelVO>> getCpDisplayProperties() {
        return null;
    }
}
