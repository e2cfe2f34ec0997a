/*
 * Declares a second Feign client for the same product service and base URL, this one for the kdb
 * goods paths: detail by id or id list, stock locking and lookup, recommendations, subject codes
 * and view-count update. Requests and replies are protobuf messages. The detail, recommendation
 * and subject-code calls use plain Response types, while the stock and view-count calls reuse the
 * JsonResult types shared with GoodParcelPlatformFeign. Failures are routed to
 * GoodSubjectPlatformFeignHystrix.
 */
package com.teldenor.goods.platform.feign;

import com.hs.productservice.api.kdb.proto.getdetailbyid.ProductServiceApiKdbGetDetailById;
import com.hs.productservice.api.kdb.proto.getdetailbyidlist.ProductServiceApiKdbGetDetailByIdList;
import com.hs.productservice.api.kdb.proto.getsubjectcode.ProductServiceApiKdbSubjectCode;
import com.hs.productservice.api.proto.getrecommends.ProductServiceApiGetRecommends;
import com.hs.productservice.api.proto.getstockbyid.ProductServiceApiGetStockById;
import com.hs.productservice.api.proto.lockuserstock.ProductServiceApiStockService;
import com.hs.productservice.api.proto.updategoodsviewcount.ProductServiceApiUpdateGoodsViewCount;

import feign.Headers;

import org.springframework.cloud.netflix.feign.FeignClient;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * This client shares the client name "product-service" with GoodParcelPlatformFeign. Only the hszy
 * or kdb path segment separates their endpoints.
 */
@Component
@FeignClient(value = "product-service", url = "${appcenter.product.service}",
        fallback = GoodSubjectPlatformFeignHystrix.class)
@Headers({"Content-Type: application/x-protobuf", "Accept: application/x-protobuf"})
public interface GoodSubjectPlatformFeign {

    // ! 获取商品详情
    @PostMapping("/productservice/productapi/kdb/goods/getDetailById")
    ProductServiceApiKdbGetDetailById.GetDetailByIdResponse getDetailById(@RequestBody ProductServiceApiKdbGetDetailById.GetDetailByIdRequest dto);

    @PostMapping("/productservice/productapi/kdb/goods/getDetailByIdList")
    ProductServiceApiKdbGetDetailByIdList.GetDetailByIdListResponse getDetailByIdList(@RequestBody ProductServiceApiKdbGetDetailByIdList.GetDetailByIdListRequest dto);

    // This call uses the same request and response types as the hszy lock call but posts to the
    // kdb path. The two clients are not interchangeable even though their signatures match.
    @PostMapping("/productservice/productapi/kdb/goods/lockUserStockByList")
    ProductServiceApiStockService.LockStockByListResponseJsonResult lockUserStockByList(@RequestBody ProductServiceApiStockService.LockStockByListRequestDto dto);

    @PostMapping("/productservice/productapi/kdb/goods/getStockById")
    ProductServiceApiGetStockById.GetStockByIdResponseJsonResult getStockById(@RequestBody ProductServiceApiGetStockById.GetStockByIdRequestDTO dto);

    // Recommendations take a GetRecommendsByIdRequest from the shared proto package, not a kdb
    // one, and return a plain response without the JsonResult wrapper.
    @PostMapping("/productservice/productapi/kdb/goods/getRecommends")
    ProductServiceApiGetRecommends.GetRecommendsResponse getRecommends(@RequestBody ProductServiceApiGetRecommends.GetRecommendsByIdRequest dto);

    @PostMapping("/productservice/productapi/kdb/goods/getSubjectCodes")
    ProductServiceApiKdbSubjectCode.GetSubjectCodeResponse getSubjectCodes(@RequestBody ProductServiceApiKdbSubjectCode.GetSubjectCodeRequest dto);

    // ! 更新商品浏览次数
    @PostMapping("/productservice/productapi/kdb/goods/UpdateGoodsViewCount")
    ProductServiceApiUpdateGoodsViewCount.UpdateGoodsViewCountResponseJsonResult updateGoodViewCount(@RequestBody ProductServiceApiUpdateGoodsViewCount.UpdateGoodsViewCountDTO dto);

}
