/*
 * Serves the direct-mail goods endpoints under /underline/goods/parcel. Most handlers check the
 * good.platform.enable switch. When it is on, the request goes to ParcelGoodPlatformService. When
 * it is off, it goes to the local GoodService, GoodStockService or GoodsAsyncService. The two
 * view-count cache endpoints always use the platform service. @RefreshScope lets a config refresh
 * rebuild the bean, so the switch can change without a restart.
 */
package com.teldenor.goods.controller.parcel;

import com.teldenor.common.biz.enumerate.goods.GoodUpdateEnum;
import com.teldenor.common.biz.pojo.JsonResult;
import com.teldenor.common.biz.pojo.request.GetByIdDTO;
import com.teldenor.common.biz.pojo.request.goods.query.CommunityByPageDTO;
import com.teldenor.common.biz.pojo.request.goods.query.CommunityGetCarDTO;
import com.teldenor.common.biz.pojo.request.goods.save.GoodUpdateDTO;
import com.teldenor.common.biz.pojo.request.goods.save.GoodViewCountDTO;
import com.teldenor.common.biz.pojo.request.manager.goods.LockUserStockByListDTO;
import com.teldenor.common.biz.pojo.response.Pager;
import com.teldenor.common.biz.pojo.response.goods.query.GoodCarVO;
import com.teldenor.common.biz.pojo.response.goods.query.GoodsDetailVO;
import com.teldenor.common.biz.pojo.response.goods.query.ViewGoodsUpVO;
import com.teldenor.common.biz.pojo.response.goods.query.community.CommunityDetailExtendVO;
import com.teldenor.common.biz.pojo.response.goods.query.community.CommunitySkuExtendVO;
import com.teldenor.common.biz.pojo.response.goods.showCategory.ShowCategoryDetailVO;
import com.teldenor.common.biz.service.CommissionCommonService;
import com.teldenor.goods.biz.CategoryShowService;
import com.teldenor.goods.biz.GoodLogableService;
import com.teldenor.goods.biz.GoodService;
import com.teldenor.goods.biz.GoodStockService;
import com.teldenor.goods.biz.GoodsAsyncService;
import com.teldenor.goods.biz.IBizGoodsService;
import com.teldenor.goods.biz.parcel.ParcelGoodPlatformService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RefreshScope
@RestController
@RequestMapping("/underline/goods/parcel")
@Api(value = "直邮商品-查询", tags = "直邮商品-查询")
public class ParcelGoodController {

    @Autowired
    private GoodService goodService;

    @Autowired
    private ParcelGoodPlatformService parcelGoodPlatformService;

    @Autowired
    private IBizGoodsService<CommunitySkuExtendVO, CommunityDetailExtendVO> bizCommunityService;

    @Autowired
    private CategoryShowService categoryShowService;

    @Autowired
    private GoodStockService goodStockService;

    @Autowired
    private GoodsAsyncService goodsAsyncService;

    @Autowired
    private GoodLogableService goodLogableService;

    /**
     * This single switch chooses between platform and local handling for list, detail, batch
     * detail, stock and view-count requests.
     */
    @Value(value = "${good.platform.enable}")
    private boolean platformEnable;

    @ApiOperation(value = "分页查询商品列表")
    @PostMapping("/getListByPage")
    public JsonResult<Pager<ViewGoodsUpVO>> getListByPage(@RequestBody CommunityByPageDTO req) {
        Pager<ViewGoodsUpVO> page ;

        if (platformEnable) {
            // With the platform enabled, the show-category lookup is skipped and the whole request
            // goes to the platform service.
            page = parcelGoodPlatformService.getListByPage(req);
        } else {
            //内容型类目查询
            String categoryListStr = "";
            // Same rule as the community list: only a positive id is looked up, and a missing show
            // category falls back to an empty list string.
            if (req.getCategoryShowId() != null && req.getCategoryShowId() > 0) {
                ShowCategoryDetailVO showCategoryDetailVO = categoryShowService.getById(req.getCategoryShowId());

                categoryListStr = showCategoryDetailVO != null ? showCategoryDetailVO.getCategoryList() : "";
            }

            // The community IBizGoodsService is reused, so local parcel results carry the same
            // extend types as the community list.
            page = goodService.getListByPage(req, categoryListStr, bizCommunityService);
        }
        return JsonResult.ok(page);
    }

    @ApiOperation(value = "根据ID获取商品详情")
    @PostMapping("/getDetailById")
    public JsonResult<GoodsDetailVO<CommunityDetailExtendVO, CommunitySkuExtendVO>> getDetailById(@Validated @RequestBody GetByIdDTO dto) {
        // Both branches return the same community-typed GoodsDetailVO, so callers get one response
        // shape whichever source is active.
        GoodsDetailVO<CommunityDetailExtendVO, CommunitySkuExtendVO> goodDetail = platformEnable ?
                parcelGoodPlatformService.getGoodDetail(dto.getId()) : goodService.getGoodDetail(dto.getId(), bizCommunityService);

        return JsonResult.ok(goodDetail);
    }

    @ApiOperation(value = "根据ID集合获取商品详情")
    @PostMapping("/getDetailByIdList")
    public JsonResult<Map<Long, GoodCarVO>> getDetailByIdList(@Validated @RequestBody CommunityGetCarDTO dto) {
        Map<Long, GoodCarVO> map = null;

        if (!platformEnable) {
            map  = goodService.getGetGoodDetailMap(dto, bizCommunityService);

            // Local results get their commission recomputed from price and the sku extend's type
            // and just-commission values. Entries without an extend are skipped. The platform
            // branch returns its map without this step.
            map.forEach((k, v) -> {
                CommunitySkuExtendVO skuExtendVO = (CommunitySkuExtendVO) v.getExtend();
                if (skuExtendVO == null) {
                    return;
                }

                v.setCommission(CommissionCommonService.calculation(v.getPrice(), skuExtendVO.getType(),
                        skuExtendVO.getJustCommission()));
            });
        } else {
            map = parcelGoodPlatformService.getGetGoodDetailMap(dto);
        }


        return JsonResult.ok(map);
    }

    @ApiOperation(value = "批量更新商品库存")
    @PostMapping("/lockUserStockByList")
    public JsonResult<String> lockUserStockByList(@Validated @RequestBody LockUserStockByListDTO req) {
        // Platform mode locks stock through the platform service. Local mode passes the same
        // request to GoodStockService for a batch stock change.
        if (platformEnable) {
            parcelGoodPlatformService.lockStockByList(req);
        } else {
            goodStockService.batchChangeStock(req);
        }
        return JsonResult.ok();
    }

    @ApiOperation(value = "更新商品浏览次数")
    @PostMapping("/viewCount")
    public JsonResult<String> updateGoodsViewCount(@Validated @RequestBody GoodViewCountDTO dto) {

        if (platformEnable) {
            // Platform mode forwards the whole view-count DTO to the platform service's async
            // update.
            parcelGoodPlatformService.updaetGoodsViewCountAsync(dto);
        } else {
            // Local path: a GoodUpdateDTO is built with the ACCESS type and the good's id.
            GoodUpdateDTO goodUpdateDTO = new GoodUpdateDTO();
            // Only the update type and the good id are set, so every other GoodUpdateDTO field
            // keeps its constructor default.
            goodUpdateDTO.setGoodUpdateEnum(GoodUpdateEnum.ACCESS);
            goodUpdateDTO.setId(dto.getGoodId());
            goodsAsyncService.updateSalesCount(goodUpdateDTO);
        }

        return JsonResult.ok();
    }

    @ApiOperation(value = "批量更新商品库存")
    @PostMapping("/viewCountCache")
    public JsonResult<String> updateGoodsViewCountCache() {
        // No switch check here: this always calls the platform service, whatever
        // good.platform.enable is set to.
        parcelGoodPlatformService.updateGoodsViewCountByCache();
        return JsonResult.ok();
    }

    @ApiOperation(value = "本地ViewsCount查看")
    @PostMapping("/localViewCounts")
    public JsonResult<List<String>> getViewCountCache() {

        // This also bypasses the switch and returns the platform service's view-count cache as a
        // list of strings.
        return JsonResult.ok(parcelGoodPlatformService.getViewCountCache());
    }
}
