/*
 * Deprecated handler set for subject goods: a stock-change callback, coupon fetch, coupon import
 * and coupon removal, plus a recommend handler. It declares no class-level path, so the mappings
 * are the bare relative paths shown. Each handler makes one service call and wraps its return
 * value in JsonResult.ok. Stock changes go to GoodStockService, while coupon work goes to
 * GoodsSubjectCouponService.
 */
package com.teldenor.goods.controller.subject;

import com.teldenor.common.biz.pojo.JsonResult;
import com.teldenor.common.biz.pojo.request.GetByIdDTO;
import com.teldenor.common.biz.pojo.request.goods.query.SubjectCouponsImportDTO;
import com.teldenor.common.biz.pojo.request.manager.goods.subject.SubjectCouponDTO;
import com.teldenor.common.biz.pojo.request.manager.goods.subject.SubjectReduceStockDTO;
import com.teldenor.common.biz.pojo.response.goods.query.GoodsRecommendVO;
import com.teldenor.common.biz.pojo.response.goods.query.SubjectCouponsImportVO;
import com.teldenor.common.biz.pojo.response.goods.subject.SubjectCouponVO;
import com.teldenor.goods.biz.GoodStockService;
import com.teldenor.goods.biz.subject.GoodsSubjectCouponService;

import io.swagger.annotations.ApiModelProperty;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@Deprecated
public class RestSubjectGoodController {

    /**
     * Backs the coupon fetch, import and removal handlers.
     */
    @Autowired
    private GoodsSubjectCouponService goodsSubjectCouponService;
    /**
     * Used only by the reduce handler.
     */
    @Autowired
    private GoodStockService goodStockService;


    @ApiOperation("回调扣库存调扩展操作")
    @PostMapping(value = "/reduce")
    public JsonResult<Boolean> reduce(@Validated @RequestBody SubjectReduceStockDTO dto) {

        // Unlike SubjectGoodController's /reduce, this route calls
        // GoodStockService.singleSubjectChangeStock directly. Its Boolean result is passed
        // straight through.
        return JsonResult.ok(goodStockService.singleSubjectChangeStock(dto));
    }

    @ApiOperation("获取兑换码")
    @PostMapping(value = "/coupon")
    public JsonResult<SubjectCouponVO> getCoupon(@Validated @RequestBody SubjectCouponDTO dto) {
        // The DTO is validated first, and the service's SubjectCouponVO is returned unchanged.
        return JsonResult.ok(goodsSubjectCouponService.getCoupon(dto));
    }


    @ApiOperation("导入兑换码")
    @PostMapping(value = "/importCoupons")
    public JsonResult<SubjectCouponsImportVO> importData(@RequestBody SubjectCouponsImportDTO dto) {
        // Only the datas list is forwarded, and any other fields on the import DTO are ignored.
        return JsonResult.ok(goodsSubjectCouponService.importData(dto.getDatas()));
    }


    @ApiModelProperty("删除兑换码")
    @PostMapping(value = "/coupon/del")
    public JsonResult<Integer> removeCoupons(@RequestBody List<Long> ids) {
        // The body is a bare JSON array of coupon ids, and the service's Integer result is
        // returned as the payload.
        return JsonResult.ok(goodsSubjectCouponService.removeCoupons(ids));
    }


    @ApiOperation("推荐商品")
    @PostMapping(value = "/recommend")
    public JsonResult<List<GoodsRecommendVO>> getRecomends(@Validated @RequestBody GetByIdDTO dto) {

        return null;
    }
}
