/*
 * Main management API for goods: saving base data, rich-text detail, pickup, commission and
 * sales-area rules; changing stock, status, sort and displayed sales; deleting, reopening and
 * adding SKUs. Handlers are thin, passing their input to one of several injected services and
 * wrapping the outcome in JsonResult. Single stock changes are split by operation type between a
 * logging service and the plain stock service. Batch status updates report failure through a
 * returned message. Two config values are injected under @RefreshScope and echoed by test
 * endpoints.
 */
package com.teldenor.goods.controller;

import com.teldenor.common.biz.enumerate.CodeEnums;
import com.teldenor.common.biz.enumerate.goods.GoodStockOperateEnum;
import com.teldenor.common.biz.pojo.JsonResult;
import com.teldenor.common.biz.pojo.request.GetByIdDTO;
import com.teldenor.common.biz.pojo.request.goods.query.GoodDetailOssDTO;
import com.teldenor.common.biz.pojo.request.goods.query.GoodIdDTO;
import com.teldenor.common.biz.pojo.request.goods.query.GoodResumeDTO;
import com.teldenor.common.biz.pojo.request.goods.save.CommunityCommissionDTO;
import com.teldenor.common.biz.pojo.request.goods.save.CommunityPickUpDTO;
import com.teldenor.common.biz.pojo.request.goods.save.CommunitySalesRulesDTO;
import com.teldenor.common.biz.pojo.request.goods.save.GoodUpdateDTO;
import com.teldenor.common.biz.pojo.request.goods.save.UpdateStockByOrderIdDTO;
import com.teldenor.common.biz.pojo.request.goods.spec.SkuSpecSaveDTO;
import com.teldenor.common.biz.pojo.request.manager.goods.GoodBatchStatusDTO;
import com.teldenor.common.biz.pojo.request.manager.goods.GoodStatusDTO;
import com.teldenor.common.biz.pojo.request.manager.goods.GoodsSaveDTO;
import com.teldenor.common.biz.pojo.request.manager.goods.LockUserStockByListDTO;
import com.teldenor.common.biz.pojo.request.manager.goods.LockUserStockDTO;
import com.teldenor.common.biz.pojo.request.rest.miniProgram.community.common.GetOssDTO;
import com.teldenor.common.biz.pojo.response.goods.query.GoodsVO;
import com.teldenor.common.biz.pojo.response.goods.query.community.CommunityCommissionVO;
import com.teldenor.common.biz.pojo.response.goods.query.community.CommunityPickUpVO;
import com.teldenor.common.biz.pojo.response.goods.spec.GoodSpecPageVO;
import com.teldenor.goods.biz.GoodBaseService;
import com.teldenor.goods.biz.GoodLogableService;
import com.teldenor.goods.biz.GoodStockService;
import com.teldenor.goods.biz.GoodsAsyncService;
import com.teldenor.goods.biz.SkuService;
import com.teldenor.goods.biz.community.CommunityCommissionService;
import com.teldenor.goods.biz.community.CommunityPickUpService;
import com.teldenor.goods.biz.community.CommunitySalesRulesService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiModelProperty;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/underline/goods")
@Api(value = "商品-管理", tags = "商品-管理")
@RefreshScope
public class GoodsController {

    @Value("${excluded.area.desc}")
    private String excludedArea;

    @Value("${excluded.area.default}")
    private String excludedAreaDefaultCode;

    @Autowired
    private SkuService skuService;

    /**
     * This field and communitySalesRulesService have the same type; this one serves only the /area
     * lookup, the other the sale-rules save.
     */
    @Autowired
    private CommunitySalesRulesService rulesService;

    /**
     * Used only for the BUSINESS_ADD and BUSINESS_REDUCE stock operations of /lockUserStock.
     */
    @Autowired
    private GoodLogableService goodLogableService;

    @Autowired
    private GoodsAsyncService goodsAsyncService;

    /**
     * Handles every other single stock change, plus the batch and special variants and the
     * order-id update.
     */
    @Autowired
    private GoodStockService goodStockService;

    @Autowired
    private GoodBaseService goodBaseService;

    @Autowired
    private CommunityPickUpService communityPickUpService;

    @Autowired
    private CommunityCommissionService communityCommissionService;

    @Autowired
    private CommunitySalesRulesService communitySalesRulesService;


    @ApiOperation(value = "更新商品基本信息")
    @PostMapping(value = "/addOrUpdate")
    @Deprecated
    public JsonResult<String> addOrUpdate(@Validated @RequestBody GoodsSaveDTO req){
        goodBaseService.addOrUpdate(req);
        return JsonResult.ok();
    }


    @ApiModelProperty("添加/更改商品基本信息")
    @PostMapping("/base/edit")
    public JsonResult<GoodsVO> addOrEditBase(@RequestBody GoodsSaveDTO dto) {
        // Unlike /addOrUpdate, this body carries no @Validated, so no constraint check runs before
        // the service call.
        return JsonResult.ok(goodBaseService.addOrEditBase(dto));
    }
    @ApiModelProperty("添加/更改商品富文本")
    @PostMapping("/oss/edit")
    public JsonResult<String> addOrEditDetailOss(@RequestBody GoodDetailOssDTO dto) {
        // The service takes the good id as a string, so the DTO's id is converted with
        // String.valueOf before the call.
        return JsonResult.ok(goodBaseService.addOrEditDetailOss(dto.getGoodsDetailOss(), String.valueOf(dto.getGoodId())));
    }
    @ApiOperation("获取商品的富文本相关信息")
    @PostMapping("/oss/get")
    public JsonResult<String> getDetailOss(@RequestBody GetOssDTO dto) {
        return JsonResult.ok(goodBaseService.getOssDetailHtml(dto.getHtml()));
    }

    @ApiModelProperty("添加/更改商品提货信息")
    @PostMapping("/pickUp/edit")
    public JsonResult<CommunityPickUpVO> addOrEditPickUp(@RequestBody CommunityPickUpDTO dto) {
        return JsonResult.ok(communityPickUpService.addOrEditPickUp(dto));
    }

    @ApiModelProperty("添加/更改商品佣金信息")
    @PostMapping("/commission/edit")
    public JsonResult<CommunityCommissionVO> addOrEditCommission(@RequestBody CommunityCommissionDTO dto) {
        return JsonResult.ok(communityCommissionService.addOrEditCommission(dto));
    }

    @ApiModelProperty("添加/更改商品售卖区域信息")
    @PostMapping("/saleRules/edit")
    public JsonResult<String> addOrEditSaleRules(@RequestBody CommunitySalesRulesDTO dto) {
        // The save result is discarded and the response carries no data.
        communitySalesRulesService.addOrEditSaleRUle(dto);
        return JsonResult.ok();
    }

    @ApiOperation(value = "更新商品库存")
    @PostMapping(value = "/lockUserStock")
    public JsonResult<String> lockUserStock(@Validated @RequestBody LockUserStockDTO req){
        // Only BUSINESS_ADD and BUSINESS_REDUCE are routed through GoodLogableService; every other
        // operation value goes to GoodStockService.
        if (req.getStockOperate() == GoodStockOperateEnum.BUSINESS_ADD || req.getStockOperate() == GoodStockOperateEnum.BUSINESS_REDUCE) {
            goodLogableService.singleChangeStock(req);
        } else {
        goodStockService.singleChangeStock(req);
        }
        return JsonResult.ok();
    }

    @ApiOperation(value = "批量更新商品库存")
    @PostMapping(value = "/lockUserStockByList")
    public JsonResult<String> lockUserStockByList(@Validated @RequestBody LockUserStockByListDTO req){
        // The batch is handed whole to GoodStockService, without the operation-type routing used
        // by the single endpoint.
        goodStockService.batchChangeStock(req);
        return JsonResult.ok();
    }

    @ApiOperation(value = "更新商品库存(特殊操作)")
    @PostMapping(value = "/lockUserStockSpec")
    public JsonResult<String> lockUserStockSpec(@Validated @RequestBody LockUserStockDTO req){
        // Same request shape as /lockUserStock, but always handled by singleChangeStockSpecial
        // whatever the operation type.
        goodStockService.singleChangeStockSpecial(req);
        return JsonResult.ok();
    }

    @ApiOperation(value = "批量更新商品库存(特殊操作)")
    @PostMapping(value = "/lockUserStockByListSpec")
    public JsonResult<String> lockUserStockByListSpec(@Validated @RequestBody LockUserStockByListDTO req){
        goodStockService.batchChangeStockSpecial(req);
        return JsonResult.ok();
    }

    @ApiOperation(value = "更新商品状态")
    @PostMapping(value = "/status/edit")
    public JsonResult<String> editStatus(@RequestBody GoodStatusDTO dto) {
        goodBaseService.updateGoodStatus(dto);
        return JsonResult.ok();
    }

    @ApiOperation(value = "更新商品浏览数或购买记录")
    @PostMapping(value = "/updateGoodCount")
    public JsonResult<String> updateGoodCount(@RequestBody GoodUpdateDTO dto){
        // Sales or view counts are delegated to GoodsAsyncService, and the response is sent once
        // that call returns.
        goodsAsyncService.updateSalesCount(dto);
        return JsonResult.ok();
    }

    @ApiOperation(value = "更新锁定记录订单ID")
    @PostMapping(value = "/updateStockByOrderId")
    public JsonResult<String> updateStockByOrderId(@Validated @RequestBody UpdateStockByOrderIdDTO req){
        goodStockService.updateStockByOrderId(req);
        return JsonResult.ok();
    }

    @ApiOperation(value = "更新商品排序")
    @PostMapping(value = "/updateSort")
    public JsonResult<String> updateSort(@RequestParam("goodId") Long goodId, @RequestParam("sort") Integer sort) {
        goodBaseService.modifySort(goodId, sort);
        return JsonResult.ok("SUCCESS");
    }

    @ApiOperation(value = "更新商品展示销量")
    @PostMapping(value = "/updateShowSaleCount")
    public JsonResult<String> updateShowSaleCount(@RequestParam("goodId") Long goodId, @RequestParam("showSaleCount") Integer showSaleCount) {
        goodBaseService.modifyShowSaleCount(goodId, showSaleCount);
        return JsonResult.ok("SUCCESS");
    }


    @ApiOperation(value = "批量更新商品状态")
    @PostMapping(value = "/batchStatus")
    public JsonResult<String> batchUpdateStatus(@RequestBody GoodBatchStatusDTO dto) {
        String result = goodBaseService.batchUpdateGoods(dto);
        // A blank or null result is treated as success and yields SUCCESS; any other text is
        // returned as the error message with code CONTAINS_ERROR and data DONE.
        return StringUtils.isBlank(result) ? JsonResult.ok("SUCCESS") : JsonResult.build(CodeEnums.CONTAINS_ERROR.getCode(), result, "DONE");
    }

    @ApiOperation(value = "验证供应商下是否有上架的商品")
    @PostMapping(value = "/checkExistGoodUpInSupplier")
    public JsonResult<Boolean> checkExistGoodUpInSupplier(@RequestBody GetByIdDTO dto) {
        return JsonResult.ok(goodBaseService.checkExistGoodUpInSupplier(dto.getId()));
    }

    @ApiOperation(value = "删除商品")
    @PostMapping(value = "/del")
    public JsonResult<String> delete(@RequestBody GoodIdDTO dto) {
        goodBaseService.deleteByEntity(dto);
        // Delete receives the whole GoodIdDTO and answers a fixed SUCCESS once the service
        // returns.
        return JsonResult.ok("SUCCESS");
    }

    @ApiOperation(value = "test")
    @PostMapping(value = "/test")
    public JsonResult<String> getGGoods(){
        // Echoes the configured excluded.area.desc value, showing what the current configuration
        // holds.
        return JsonResult.ok(excludedArea);
    }

    @ApiOperation(value = "testUpdate")
    @PostMapping(value = "/testUpdate")
    public JsonResult<String> getGGoodss(){
        // Echoes excluded.area.default the same way.
        return JsonResult.ok(excludedAreaDefaultCode);
    }

    @ApiOperation(value = "area")
    @PostMapping(value = "/area")
    public JsonResult<String> getJson(@RequestParam Integer code){
        // The integer code is turned into its decimal string for the lookup, so 110000 becomes
        // "110000"; a missing code is rejected by Spring because the parameter is required.
        return JsonResult.ok(rulesService.getAreaName(String.valueOf(code)));
    }
    @ApiOperation(value = "重新开团")
    @PostMapping(value = "/resume")
    public JsonResult<String> resume(@RequestBody GoodResumeDTO dto) {
        goodBaseService.resume(dto);
        return JsonResult.ok("SUCCESS");
    }

    @ApiOperation(value = "pick")
    @PostMapping(value = "/pick")
    public JsonResult getPickUpTime(@RequestParam Long goodId, @RequestParam Long storeId) {
        // Calls openGoodSku with the good id and returns a fixed SUCCESS; both parameters are
        // required by Spring.
        goodBaseService.openGoodSku(goodId);
        return JsonResult.ok("SUCCESS");
    }

    @ApiOperation(value = "添加SKU")
    @PostMapping(value = "/addSkus")
    public JsonResult<GoodSpecPageVO> addOrEditSku(@RequestBody SkuSpecSaveDTO dto) {
        return JsonResult.ok(skuService.addSpecAndSku(dto));
}

    @ApiOperation(value = "售后类型")
    @PostMapping(value = "/afterSaleTypes")
    public JsonResult<List<Integer>> afterSaleTypes(@RequestBody GetByIdDTO dto) {
        // Only the id from the body is passed on, and the service's list of after-sale type codes
        // is returned wrapped in JsonResult.
        return JsonResult.ok(goodBaseService.getAfterSaleTypes(dto.getId()));
    }


}
