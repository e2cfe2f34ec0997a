/*
 * Manager routes for subject goods under /underline/goods/subjects/mgr. The stock lock takes a
 * single LockUserStockDTO and goes to SubjectGoodMgrService. Coupon import and removal go to
 * GoodsSubjectCouponService, here without the deprecation marker used on the matching routes in
 * SubjectGoodController. View counts go to SubjectGoodPlatformService's synchronous updater. With
 * @RefreshScope, the bean is rebuilt on a configuration refresh.
 */
package com.teldenor.goods.controller.subject;

import com.teldenor.common.biz.pojo.JsonResult;
import com.teldenor.common.biz.pojo.request.goods.query.SubjectCouponsImportDTO;
import com.teldenor.common.biz.pojo.request.goods.save.GoodViewCountDTO;
import com.teldenor.common.biz.pojo.request.manager.goods.LockUserStockDTO;
import com.teldenor.common.biz.pojo.response.goods.query.SubjectCouponsImportVO;
import com.teldenor.goods.biz.subject.GoodsSubjectCouponService;
import com.teldenor.goods.biz.subject.SubjectGoodMgrService;
import com.teldenor.goods.biz.subject.SubjectGoodPlatformService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiModelProperty;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RefreshScope
@RestController
@RequestMapping(value = "/underline/goods/subjects/mgr")
@Api(value = "课代表商品-管理", tags = "课代表商品-管理")
public class SubjectMgrGoodController {

    /**
     * Shared coupon service, the same type used by the deprecated coupon routes elsewhere.
     */
    @Autowired
    private GoodsSubjectCouponService goodsSubjectCouponService;
    @Autowired
    private SubjectGoodPlatformService subjectGoodPlatformService;
    /**
     * Used only by lockUserStock.
     */
    @Autowired
    private SubjectGoodMgrService subjectGoodMgrService;

    @ApiOperation(value = "后台更新更新商品库存")
    @PostMapping(value = "/lockUserStock")
    public JsonResult<String> lockUserStock(@Validated @RequestBody LockUserStockDTO req) {
        // Handles the single-DTO form of the lock request through mgrLockStock. Success is
        // signalled only by the absence of an exception.
        subjectGoodMgrService.mgrLockStock(req);
        return JsonResult.ok();
    }

    @ApiOperation("导入兑换码")
    @PostMapping(value = "/importCoupons")
    public JsonResult<SubjectCouponsImportVO> importData(@RequestBody SubjectCouponsImportDTO dto) {
        // Forwards only getDatas(), so other fields on the import DTO have no effect.
        return JsonResult.ok(goodsSubjectCouponService.importData(dto.getDatas()));
    }

    @ApiModelProperty("删除兑换码")
    @PostMapping(value = "/coupon/del")
    public JsonResult<Integer> removeCoupons(@RequestBody List<Long> ids) {
        // The body is a raw JSON array of ids, and the service's Integer result is returned as the
        // payload.
        return JsonResult.ok(goodsSubjectCouponService.removeCoupons(ids));
    }

    @ApiOperation(value = "添加商品浏览次数")
    @PostMapping("/viewCount")
    public JsonResult<String> updateViewCount(@Validated @RequestBody GoodViewCountDTO dto) {
        // Unpacks goodId, skuId and viewcount and passes them as separate arguments. The viewcount
        // reaches the service exactly as the caller sent it, whereas the subjects route passes the
        // whole DTO to the async variant.
        subjectGoodPlatformService.updateSubjectGoodsViewCount(dto.getGoodId(), dto.getSkuId(), dto.getViewcount());
        // The reply carries no data.
        return JsonResult.ok();
    }
}
