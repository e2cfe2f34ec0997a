/*
 * Caller-facing subject-goods routes under /underline/goods/subjects. They cover stock deduction
 * callbacks, list-based user stock locking, coupon lookup, detail lookup by one id or by an id
 * collection, recommendations and view-count updates, all delegated to SubjectGoodPlatformService.
 * Two deprecated coupon routes delegate to GoodsSubjectCouponService instead. Bodies marked
 * @Validated are checked before the service runs, so a failing constraint never reaches it.
 * Handlers whose service call returns nothing reply with an empty JsonResult.ok().
 */
package com.teldenor.goods.controller.subject;

import com.teldenor.common.biz.pojo.JsonResult;
import com.teldenor.common.biz.pojo.request.GetByIdDTO;
import com.teldenor.common.biz.pojo.request.goods.query.GetCarGoodDTO;
import com.teldenor.common.biz.pojo.request.goods.query.SubjectCouponsImportDTO;
import com.teldenor.common.biz.pojo.request.goods.save.GoodViewCountDTO;
import com.teldenor.common.biz.pojo.request.manager.goods.LockUserStockByListDTO;
import com.teldenor.common.biz.pojo.request.manager.goods.subject.SubjectCouponDTO;
import com.teldenor.common.biz.pojo.request.manager.goods.subject.SubjectReduceStockDTO;
import com.teldenor.common.biz.pojo.response.goods.query.GoodCarVO;
import com.teldenor.common.biz.pojo.response.goods.query.GoodsDetailVO;
import com.teldenor.common.biz.pojo.response.goods.query.GoodsRecommendVO;
import com.teldenor.common.biz.pojo.response.goods.query.SubjectCouponsImportVO;
import com.teldenor.common.biz.pojo.response.goods.query.community.CommunityDetailExtendVO;
import com.teldenor.common.biz.pojo.response.goods.query.community.CommunitySkuExtendVO;
import com.teldenor.common.biz.pojo.response.goods.subject.SubjectCouponVO;
import com.teldenor.goods.biz.subject.GoodsSubjectCouponService;
import com.teldenor.goods.biz.subject.SubjectGoodPlatformService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiModelProperty;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/underline/goods/subjects")
@Api(value = "课代表商品-操作", tags = "课代表商品-操作")
public class SubjectGoodController {

    /**
     * Handles every non-deprecated route in this controller.
     */
    @Autowired
    private SubjectGoodPlatformService subjectGoodPlatformService;

    /**
     * Serves only the deprecated import and delete routes.
     */
    @Autowired
    private GoodsSubjectCouponService goodsSubjectCouponService;


    @ApiOperation("回调扣库存调扩展操作")
    @PostMapping(value = "/reduce")
    public JsonResult<Boolean> reduce(@Validated @RequestBody SubjectReduceStockDTO dto) {
        // Returns the service's Boolean result as it comes back.
        return JsonResult.ok(subjectGoodPlatformService.reduce(dto));
    }

    @ApiOperation(value = "后台更新更新商品库存")
    @PostMapping(value = "/lockUserStock")
    public JsonResult<String> lockUserStock(@Validated @RequestBody LockUserStockByListDTO req) {
        // Takes the list form of the lock request, unlike the single LockUserStockDTO route in
        // SubjectMgrGoodController. Nothing is returned from this call, so success means only that
        // no exception was thrown.
        subjectGoodPlatformService.lockStockByList(req);
        // The reply carries no data.
        return JsonResult.ok();
    }

    @ApiOperation("获取兑换码")
    @PostMapping(value = "/coupon")
    public JsonResult<SubjectCouponVO> getCoupon(@Validated @RequestBody SubjectCouponDTO dto) {
        // Passes a fixed 0 as the second argument to getSubjectCoupons. Callers cannot set this
        // value, so a different value needs a change here or a new route.
        return JsonResult.ok(subjectGoodPlatformService.getSubjectCoupons(dto,0));
    }

    @ApiOperation(value = "根据ID获取商品详情")
    @PostMapping("/getDetailById")
    public JsonResult<GoodsDetailVO<CommunityDetailExtendVO, CommunitySkuExtendVO>> getDetailById(@Validated @RequestBody GetByIdDTO dto) {
        // Only the id is taken from the DTO. The detail is typed with the community extend views
        // for both the goods and the SKU.
        return JsonResult.ok(subjectGoodPlatformService.getDetailById(dto.getId()));
    }

    @ApiOperation(value = "根据ID集合获取商品详情")
    @PostMapping("/getDetailByIdList")
    public JsonResult<Map<Long, GoodCarVO>> getDetailByIdList(@Validated @RequestBody GetCarGoodDTO dto) {
        // Returns a map keyed by Long that holds one GoodCarVO per entry, as the service builds it
        // from the GetCarGoodDTO.
        return JsonResult.ok(subjectGoodPlatformService.getGetGoodDetailMap(dto));
    }

    @ApiOperation(value = "推荐商品")
    @PostMapping("/recommend")
    public JsonResult<List<GoodsRecommendVO>> getRecomends(@Validated @RequestBody GetByIdDTO dto) {
        // The whole GetByIdDTO is passed on, not just its id as getDetailById does.
        return JsonResult.ok(subjectGoodPlatformService.getRecomends(dto));
    }

    @ApiOperation(value = "更新商品浏览次数")
    @PostMapping("/viewCount")
    public JsonResult<String> updateGoodsViewCount(@Validated @RequestBody GoodViewCountDTO dto) {
        // Calls the async view-count variant with the whole DTO. The manager route calls
        // updateSubjectGoodsViewCount with the fields unpacked.
        subjectGoodPlatformService.updateSubjectGoodViewAsync(dto);
        // This reply does not report whether the count was stored.
        return JsonResult.ok();
    }

    /**
     * The body is not validated here, as on /coupon/del.
     * SubjectMgrGoodController has the same import route.
     */
    @ApiOperation("导入兑换码")
    @PostMapping(value = "/importCoupons")
    @Deprecated
    public JsonResult<SubjectCouponsImportVO> importData(@RequestBody SubjectCouponsImportDTO dto) {
        return JsonResult.ok(goodsSubjectCouponService.importData(dto.getDatas()));
    }

    @ApiModelProperty("删除兑换码")
    @PostMapping(value = "/coupon/del")
    @Deprecated
    public JsonResult<Integer> removeCoupons(@RequestBody List<Long> ids) {
        // The body is a bare array of coupon ids, and the Integer from the service becomes the
        // payload.
        return JsonResult.ok(goodsSubjectCouponService.removeCoupons(ids));
    }
}
