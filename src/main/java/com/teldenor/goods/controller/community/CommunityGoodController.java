/*
 * Serves goods queries under /underline/goods: paged lists, single and batch detail lookups, spike
 * lists and recommendations. Most handlers delegate to GoodService and pass the community-typed
 * IBizGoodsService, so the results carry community extend data. The batch detail handlers first
 * run isParcel on the cart request. A single parcel group with the platform switch on goes to
 * ParcelGoodPlatformService. Anything else stays local, where each entry's commission is
 * recomputed from its price and sku extend. @RefreshScope lets a config refresh rebuild the bean
 * and reread good.platform.enable.
 */
package com.teldenor.goods.controller.community;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.teldenor.common.biz.enumerate.BizTypeEnum;
import com.teldenor.common.biz.pojo.JsonResult;
import com.teldenor.common.biz.pojo.request.GetByIdDTO;
import com.teldenor.common.biz.pojo.request.goods.query.CommunityByPageDTO;
import com.teldenor.common.biz.pojo.request.goods.query.CommunityBySpikeDTO;
import com.teldenor.common.biz.pojo.request.goods.query.CommunityGetCarDTO;
import com.teldenor.common.biz.pojo.request.goods.query.GetCarGoodDTO;
import com.teldenor.common.biz.pojo.response.Pager;
import com.teldenor.common.biz.pojo.response.goods.query.GoodCarVO;
import com.teldenor.common.biz.pojo.response.goods.query.GoodsDetailVO;
import com.teldenor.common.biz.pojo.response.goods.query.GoodsRecommendVO;
import com.teldenor.common.biz.pojo.response.goods.query.ViewGoodsUpVO;
import com.teldenor.common.biz.pojo.response.goods.query.community.CommunityDetailExtendVO;
import com.teldenor.common.biz.pojo.response.goods.query.community.CommunitySkuExtendVO;
import com.teldenor.common.biz.pojo.response.goods.showCategory.ShowCategoryDetailVO;
import com.teldenor.common.biz.service.CommissionCommonService;
import com.teldenor.goods.biz.CategoryShowService;
import com.teldenor.goods.biz.GoodService;
import com.teldenor.goods.biz.IBizGoodsService;
import com.teldenor.goods.biz.parcel.ParcelGoodPlatformService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.util.CollectionUtils;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RefreshScope
@RestController
@RequestMapping("/underline/goods")
@Api(value = "商品-查询", tags = "商品-查询")
public class CommunityGoodController {

    /**
     * Consulted only inside isParcel, where it decides whether batch detail lookups may go to the
     * platform service.
     */
    @Value(value = "${good.platform.enable}")
    private boolean platformEnable;

    @Autowired
    private ParcelGoodPlatformService parcelGoodPlatformService;

    /**
     * Passed into each GoodService call so the shared service returns CommunitySkuExtendVO
     * extends, which the commission loops below cast to.
     */
    @Autowired
    private IBizGoodsService<CommunitySkuExtendVO, CommunityDetailExtendVO> bizCommunityService;

    @Autowired
    private GoodService goodService;

    @Autowired
    private CategoryShowService categoryShowService;

    @ApiOperation(value = "分页查询商品列表")
    @PostMapping("/getListByPage")
    public JsonResult<Pager<ViewGoodsUpVO>> getListByPage(@Validated @RequestBody CommunityByPageDTO req) {
        //内容型类目查询
        String categoryListStr = "";
        // Only a positive show-category id triggers the lookup. A null, zero or negative id, or an
        // id with no show category, leaves the category list string empty.
        if (req.getCategoryShowId() != null && req.getCategoryShowId() > 0) {
            ShowCategoryDetailVO showCategoryDetailVO = categoryShowService.getById(req.getCategoryShowId());

            if (showCategoryDetailVO != null) {
                categoryListStr = showCategoryDetailVO.getCategoryList();
            }
        }
        Pager<ViewGoodsUpVO> page = goodService.getListByPage(req, categoryListStr, bizCommunityService);

        return JsonResult.ok(page);
    }

    @ApiOperation(value = "根据ID获取商品详情")
    @PostMapping("/getDetailById")
    public JsonResult<GoodsDetailVO<CommunityDetailExtendVO, CommunitySkuExtendVO>> getDetailById(@Validated @RequestBody GetByIdDTO dto) {
        GoodsDetailVO<CommunityDetailExtendVO, CommunitySkuExtendVO> goodDetail  =
                goodService.getGoodDetail(dto.getId(), bizCommunityService);
        return JsonResult.ok(goodDetail);
    }

    @ApiOperation(value = "根据ID集合获取商品详情")
    @PostMapping("/getDetailByIdList")
    public JsonResult<Map<Long, GoodCarVO>> getDetailByIdList(@Validated @RequestBody CommunityGetCarDTO dto) {

        // A CommunityGetCarDTO is passed where isParcel takes a GetCarGoodDTO, so both batch
        // endpoints share the same routing rule.
        boolean isParcel = isParcel(dto);
        Map<Long, GoodCarVO> map;

        if (!isParcel) {
            map  = goodService.getGetGoodDetailMap(dto, bizCommunityService);

            map.forEach((k, v) -> {
                // The extend is cast to CommunitySkuExtendVO, and any other extend type would
                // throw ClassCastException. A null extend leaves that entry's commission as the
                // service returned it.
                CommunitySkuExtendVO skuExtendVO = (CommunitySkuExtendVO) v.getExtend();
                if (skuExtendVO != null) {
                    // The commission is computed from the entry's price and the sku's type and
                    // just-commission values. Map values are changed in place before the map is
                    // returned.
                    v.setCommission(CommissionCommonService.calculation(v.getPrice(), skuExtendVO.getType(), skuExtendVO.getJustCommission()));
                }
            });

        } else {
            map = parcelGoodPlatformService.getGetGoodDetailMap(dto);
        }


        return JsonResult.ok(map);
    }

    @ApiOperation(value = "根据ID集合获取商品详情")
    @PostMapping("/getDetailByIdList1")
    public JsonResult<Map<Long, GoodCarVO>> getDetailByIdList1(@Validated @RequestBody GetCarGoodDTO dto) {

        boolean isParcel = isParcel(dto);
        Map<Long, GoodCarVO> map;

        if (!isParcel) {
            map  = goodService.getGetGoodDetailMap1(dto, bizCommunityService);

            map.forEach((k, v) -> {
                CommunitySkuExtendVO skuExtendVO = (CommunitySkuExtendVO) v.getExtend();
                if (skuExtendVO != null) {
                    v.setCommission(CommissionCommonService.calculation(v.getPrice(), skuExtendVO.getType(), skuExtendVO.getJustCommission()));
                }
            });

        } else {
            // The request object itself is changed to mode 1 before the platform call. The local
            // branch keeps the mode the caller sent.
            dto.setMode(1);
            map = parcelGoodPlatformService.getGetGoodDetailMap(dto);
        }


        return JsonResult.ok(map);
    }

    @ApiOperation(value = "秒杀商品列表")
    @PostMapping("/getSpikeGoods")
    @Deprecated
    public JsonResult<List<ViewGoodsUpVO>> getSpikeGoods(@Validated @RequestBody CommunityBySpikeDTO dto) {

        // The first two arguments are fixed here, so only the DTO comes from the request.
        List<ViewGoodsUpVO> list = goodService.getSpikeGoods("1", BizTypeEnum.COMMUNITY.getCode(), dto, bizCommunityService);

        return JsonResult.ok(list);
    }

    @ApiOperation(value = "推荐商品")
    @PostMapping("/recommend")
    public JsonResult<List<GoodsRecommendVO>> getRecomends(@Validated @RequestBody GetByIdDTO dto) {
        // No IBizGoodsService is passed here. The recommendation lookup works from the id alone.
        return JsonResult.ok(goodService.getRecomends(dto));
    }


    /**
     * Collects the distinct non-null goodGroup values of the non-null goods. Zero groups or more
     * than one group give false, so mixed or empty carts stay local. With exactly one group, the
     * result is true only if that group maps to BizTypeEnum.PARCEL and platformEnable is set.
     * Example: groups PARCEL, PARCEL and null collapse to {PARCEL} and return platformEnable.
     * PARCEL plus any other group forms a set of two and returns false.
     */
    private boolean isParcel(GetCarGoodDTO dto) {
        Set<Integer> goodGroups = Sets.newHashSet();
        if (!CollectionUtils.isEmpty(dto.getGoods())) {
            dto.getGoods().stream().filter(g -> g != null && g.getGoodGroup() != null).forEach(g -> goodGroups.add(g.getGoodGroup()));
        }

        if (goodGroups.size() > 1 || goodGroups.size() == 0) {
            return false;
        }

        BizTypeEnum bizType = BizTypeEnum.getEnumByCode(Lists.newArrayList(goodGroups).get(0));
        return bizType == BizTypeEnum.PARCEL && platformEnable;
    }
}
