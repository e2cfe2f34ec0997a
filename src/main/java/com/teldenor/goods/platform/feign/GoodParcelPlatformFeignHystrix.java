/*
 * Supplies a substitute for every GoodParcelPlatformFeign call, which Feign's Hystrix support uses
 * when the remote call fails. Each method ignores its request and builds the matching response
 * message with only status and msg set, both taken from CodeEnums.PLATFORM_SERVICE_DOWN. Callers
 * therefore get one recognisable failure code instead of an exception, and they must check status
 * before reading any data.
 */
package com.teldenor.goods.platform.feign;

import com.hs.productservice.api.proto.getcategoryshow.ProductServiceApiCategoryShow;
import com.hs.productservice.api.proto.getdetailbyid.ProductServiceApiGetDetailById;
import com.hs.productservice.api.proto.getdetailbyidlist.ProductServiceApiGetDetailByIdList;
import com.hs.productservice.api.proto.getlistbypage.ProductServiceApiGetListByPage;
import com.hs.productservice.api.proto.getstockbyid.ProductServiceApiGetStockById;
import com.hs.productservice.api.proto.lockuserstock.ProductServiceApiStockService;
import com.hs.productservice.api.proto.updategoodsviewcount.ProductServiceApiUpdateGoodsViewCount;
import com.teldenor.common.biz.enumerate.CodeEnums;

import org.springframework.stereotype.Component;

@Component
public class GoodParcelPlatformFeignHystrix implements GoodParcelPlatformFeign {


    @Override
    public ProductServiceApiGetListByPage.GetListByPageResponseJsonResult getListByPage(
            ProductServiceApiGetListByPage.GetListByPageRequestDTO dto) {
        // Fields other than status and msg stay at their protobuf defaults. A caller that reads
        // the page contents without checking status sees empty or zero values, not an error.
        return ProductServiceApiGetListByPage.GetListByPageResponseJsonResult.newBuilder()
                .setStatus(CodeEnums.PLATFORM_SERVICE_DOWN.getCode())
                .setMsg(CodeEnums.PLATFORM_SERVICE_DOWN.getMsg())
                .build();
    }

    @Override
    public ProductServiceApiGetDetailById.GetDetailByIdResponseJsonResult getDetailById(
            ProductServiceApiGetDetailById.GetDetailByIdRequestDTO dto) {
        return ProductServiceApiGetDetailById.GetDetailByIdResponseJsonResult.newBuilder()
                .setStatus(CodeEnums.PLATFORM_SERVICE_DOWN.getCode())
                .setMsg(CodeEnums.PLATFORM_SERVICE_DOWN.getMsg())
                .build();
    }

    @Override
    public ProductServiceApiGetDetailByIdList.GetDetailByIdListResponseJsonResult getDetailByIdList(
            ProductServiceApiGetDetailByIdList.GetDetailByIdListRequestDTO dto) {
        // The id-list variant works like the single-id one: no partial results are returned,
        // whatever ids the request held.
        return ProductServiceApiGetDetailByIdList.GetDetailByIdListResponseJsonResult.newBuilder()
                .setStatus(CodeEnums.PLATFORM_SERVICE_DOWN.getCode())
                .setMsg(CodeEnums.PLATFORM_SERVICE_DOWN.getMsg())
                .build();
    }

    @Override
    public ProductServiceApiStockService.LockStockByListResponseJsonResult lockUserStockByList(
            ProductServiceApiStockService.LockStockByListRequestDto dto) {
        // Lock requests get the same down status. Nothing in this method touches stock, so this
        // reply cannot show whether the remote side acted before the failure.
        return ProductServiceApiStockService.LockStockByListResponseJsonResult.newBuilder()
                .setStatus(CodeEnums.PLATFORM_SERVICE_DOWN.getCode())
                .setMsg(CodeEnums.PLATFORM_SERVICE_DOWN.getMsg())
                .build();
    }

    @Override
    public ProductServiceApiUpdateGoodsViewCount.UpdateGoodsViewCountResponseJsonResult updateGoodsViewCount(
            ProductServiceApiUpdateGoodsViewCount.UpdateGoodsViewCountDTO dto) {
        // The view-count update only reports PLATFORM_SERVICE_DOWN; the count change is not
        // retried or queued here.
        return ProductServiceApiUpdateGoodsViewCount.UpdateGoodsViewCountResponseJsonResult.newBuilder()
                .setStatus(CodeEnums.PLATFORM_SERVICE_DOWN.getCode())
                .setMsg(CodeEnums.PLATFORM_SERVICE_DOWN.getMsg())
                .build();
    }

    @Override
    public ProductServiceApiGetStockById.GetStockByIdResponseJsonResult getStockInfo(
            ProductServiceApiGetStockById.GetStockByIdRequestDTO dto) {
        // This is the fallback for getStockInfo, whose remote path is getStockById. Stock numbers
        // in this reply are protobuf defaults, so a zero here does not mean no stock.
        return ProductServiceApiGetStockById.GetStockByIdResponseJsonResult.newBuilder()
                .setStatus(CodeEnums.PLATFORM_SERVICE_DOWN.getCode())
                .setMsg(CodeEnums.PLATFORM_SERVICE_DOWN.getMsg())
                .build();
    }

    @Override
    public ProductServiceApiCategoryShow.GetCategoryShowListResponseJsonResult getCategoryShowListById(
            ProductServiceApiCategoryShow.GetCategoryShowListRequestDTO dto) {
        // Under the down status the category list comes back empty, as in the other fallbacks.
        return ProductServiceApiCategoryShow.GetCategoryShowListResponseJsonResult.newBuilder()
                .setStatus(CodeEnums.PLATFORM_SERVICE_DOWN.getCode())
                .setMsg(CodeEnums.PLATFORM_SERVICE_DOWN.getMsg())
                .build();
    }

}
