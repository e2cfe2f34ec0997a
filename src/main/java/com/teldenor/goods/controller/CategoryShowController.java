/*
 * Serves display categories, choosing per request between two backing services. For listing by
 * business type, a PARCEL group is answered by ParcelGoodPlatformService when the
 * good.platform.enable flag is on. Every other case goes to CategoryShowService, which also
 * receives the store id. Single lookups and saves always go to CategoryShowService.
 */
package com.teldenor.goods.controller;

import com.teldenor.common.biz.enumerate.BizTypeEnum;
import com.teldenor.common.biz.pojo.JsonResult;
import com.teldenor.common.biz.pojo.request.GetByIdDTO;
import com.teldenor.common.biz.pojo.request.goods.GetByGoodGroupDTO;
import com.teldenor.common.biz.pojo.request.goods.category.SaveShowCategoryDTO;
import com.teldenor.common.biz.pojo.response.goods.showCategory.ShowCategoryDetailVO;
import com.teldenor.goods.biz.CategoryShowService;
import com.teldenor.goods.biz.parcel.ParcelGoodPlatformService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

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
@RequestMapping("/underline/goods/categoryShow")
@Api(value = "商品-显示类目", tags = "商品-显示类目")
public class CategoryShowController {


    /**
     * The placeholder has no default, so the property must be defined or the bean cannot be
     * created.
     */
    @Value("${good.platform.enable}")
    private boolean platformEnable;

    @Autowired
    private ParcelGoodPlatformService parcelGoodPlatformService;

    @Autowired
    private CategoryShowService categoryShowService;

    @ApiOperation(value = "根据业务类型查询显示分类")
    @PostMapping(value = "/getHomeListByType")
    public JsonResult<List<ShowCategoryDetailVO>> getHomeListByType (@Validated @RequestBody GetByGoodGroupDTO req){
        List<ShowCategoryDetailVO> list = null;
        // Only a code that resolves to PARCEL, with the flag on, takes the platform path; for
        // example PARCEL with the flag off still goes to CategoryShowService.
        BizTypeEnum biz = BizTypeEnum.getEnumByCode(req.getGoodGroup());
        if(biz==BizTypeEnum.PARCEL&&platformEnable){
            // The platform path is keyed by the group alone; the store id is not passed.
            list = parcelGoodPlatformService.getCategoryShowList(req.getGoodGroup());
        }else{
            list = categoryShowService.getListByType(req.getGoodGroup(),req.getStoreId());
        }
        return JsonResult.ok(list);
    }

    @ApiOperation(value = "根据ID查询显示分类")
    @PostMapping(value = "/getById")
    public ShowCategoryDetailVO getById (@Validated @RequestBody GetByIdDTO req){
        return categoryShowService.getById(req.getId());
    }

    @ApiOperation(value = "添加或修改展示分类")
    @PostMapping("/edit")
    public JsonResult<ShowCategoryDetailVO> addOrEdit(@Validated @RequestBody SaveShowCategoryDTO req) {
        return JsonResult.ok(categoryShowService.addOrEdit(req));
    }

}
