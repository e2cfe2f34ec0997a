/*
 * Gives a failure reply for every GoodSubjectPlatformFeign call, in the same way as the hszy
 * fallback. The request is ignored, and a new response carrying only
 * CodeEnums.PLATFORM_SERVICE_DOWN's code and message is returned. The seven interface methods map
 * one-to-one onto the overrides here, so a method added to the interface needs a matching override
 * before this class compiles.
 */
package com.teldenor.goods.platform.feign;

import com.hs.productservice.api.kdb.proto.getdetailbyid.ProductServiceApiKdbGetDetailById;
import com.hs.productservice.api.kdb.proto.getdetailbyidlist.ProductServiceApiKdbGetDetailByIdList;
import com.hs.productservice.api.kdb.proto.getsubjectcode.ProductServiceApiKdbSubjectCode;
import com.hs.productservice.api.proto.getrecommends.ProductServiceApiGetRecommends;
import com.hs.productservice.api.proto.getstockbyid.ProductServiceApiGetStockById;
import com.hs.productservice.api.proto.lockuserstock.ProductServiceApiStockService;
import com.hs.productservice.api.proto.updategoodsviewcount.ProductServiceApiUpdateGoodsViewCount;
import com.teldenor.common.biz.enumerate.CodeEnums;

import org.springframework.stereotype.Component;

@Component
public class GoodSubjectPlatformFeignHystrix implements GoodSubjectPlatformFeign {

    @Override
    public ProductServiceApiKdbGetDetailById.GetDetailByIdResponse getDetailById(
            ProductServiceApiKdbGetDetailById.GetDetailByIdRequest dto) {
        // Detail fields are left unset, so any detail read from this reply holds its protobuf
        // default rather than catalogue data. Check status first.
        return ProductServiceApiKdbGetDetailById.GetDetailByIdResponse.newBuilder()
                .setStatus(CodeEnums.PLATFORM_SERVICE_DOWN.getCode())
                .setMsg(CodeEnums.PLATFORM_SERVICE_DOWN.getMsg())
                .build();
    }

    @Override
    public ProductServiceApiKdbGetDetailByIdList.GetDetailByIdListResponse getDetailByIdList(
            ProductServiceApiKdbGetDetailByIdList.GetDetailByIdListRequest dto) {
        return ProductServiceApiKdbGetDetailByIdList.GetDetailByIdListResponse.newBuilder()
                .setStatus(CodeEnums.PLATFORM_SERVICE_DOWN.getCode())
                .setMsg(CodeEnums.PLATFORM_SERVICE_DOWN.getMsg())
                .build();
    }

    @Override
    public ProductServiceApiStockService.LockStockByListResponseJsonResult lockUserStockByList(
            ProductServiceApiStockService.LockStockByListRequestDto dto) {
        // Returns the same down status as the hszy lock fallback. This reply cannot show whether
        // the kdb service acted on the lock before the failure.
        return ProductServiceApiStockService.LockStockByListResponseJsonResult.newBuilder()
                .setStatus(CodeEnums.PLATFORM_SERVICE_DOWN.getCode())
                .setMsg(CodeEnums.PLATFORM_SERVICE_DOWN.getMsg())
                .build();
    }

    @Override
    public ProductServiceApiGetStockById.GetStockByIdResponseJsonResult getStockById(
            ProductServiceApiGetStockById.GetStockByIdRequestDTO dto) {
        // Stock counts here are defaults, so a zero does not mean the item has no stock.
        return ProductServiceApiGetStockById.GetStockByIdResponseJsonResult.newBuilder()
                .setStatus(CodeEnums.PLATFORM_SERVICE_DOWN.getCode())
                .setMsg(CodeEnums.PLATFORM_SERVICE_DOWN.getMsg())
                .build();
    }

    @Override
    public ProductServiceApiGetRecommends.GetRecommendsResponse getRecommends(
            ProductServiceApiGetRecommends.GetRecommendsByIdRequest dto) {
        // An empty recommendation list under this status means the service call failed, not that
        // nothing was recommended.
        return ProductServiceApiGetRecommends.GetRecommendsResponse.newBuilder()
                .setStatus(CodeEnums.PLATFORM_SERVICE_DOWN.getCode())
                .setMsg(CodeEnums.PLATFORM_SERVICE_DOWN.getMsg())
                .build();
    }

    @Override
    public ProductServiceApiKdbSubjectCode.GetSubjectCodeResponse getSubjectCodes(
            ProductServiceApiKdbSubjectCode.GetSubjectCodeRequest dto) {
        // Subject codes are left empty. The status, not the list size, tells a failed lookup apart
        // from a real empty result.
        return ProductServiceApiKdbSubjectCode.GetSubjectCodeResponse.newBuilder()
                .setStatus(CodeEnums.PLATFORM_SERVICE_DOWN.getCode())
                .setMsg(CodeEnums.PLATFORM_SERVICE_DOWN.getMsg())
                .build();
    }

    @Override
    public ProductServiceApiUpdateGoodsViewCount.UpdateGoodsViewCountResponseJsonResult updateGoodViewCount(
            ProductServiceApiUpdateGoodsViewCount.UpdateGoodsViewCountDTO dto) {
        // This is the fallback for updateGoodViewCount (singular Good, unlike the hszy client).
        // The count change is dropped, not retried.
        return ProductServiceApiUpdateGoodsViewCount.UpdateGoodsViewCountResponseJsonResult.newBuilder()
                .setStatus(CodeEnums.PLATFORM_SERVICE_DOWN.getCode())
                .setMsg(CodeEnums.PLATFORM_SERVICE_DOWN.getMsg())
                .build();
    }

}
