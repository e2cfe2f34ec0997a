/*
 * Declares the HTTP client for the product service's hszy goods endpoints: paged listing, detail
 * by one id or a list of ids, stock lookup and locking, view-count update and display categories.
 * Spring Cloud Feign generates the implementation, which POSTs each request DTO to its path under
 * the base URL from the appcenter.product.service property and decodes the reply into the matching
 * response message. When a call fails and fallback is active, GoodParcelPlatformFeignHystrix
 * answers instead, so callers get a status-only result rather than an exception.
 */
package com.teldenor.goods.platform.feign;

import com.hs.productservice.api.proto.getcategoryshow.ProductServiceApiCategoryShow;
import com.hs.productservice.api.proto.getdetailbyid.ProductServiceApiGetDetailById;
import com.hs.productservice.api.proto.getdetailbyidlist.ProductServiceApiGetDetailByIdList;
import com.hs.productservice.api.proto.getlistbypage.ProductServiceApiGetListByPage;
import com.hs.productservice.api.proto.getstockbyid.ProductServiceApiGetStockById;
import com.hs.productservice.api.proto.lockuserstock.ProductServiceApiStockService;
import com.hs.productservice.api.proto.updategoodsviewcount.ProductServiceApiUpdateGoodsViewCount;

import feign.Headers;

import org.springframework.cloud.netflix.feign.FeignClient;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * The fallback class implements this same interface, so each method here has a substitute with the
 * same signature; a method added here also needs a fallback override, or that class will not
 * compile.
 */
@Component
@FeignClient(value = "product-service", url = "${appcenter.product.service}",
        fallback = GoodParcelPlatformFeignHystrix.class)
@Headers({"Content-Type: application/x-protobuf", "Accept: application/x-protobuf"})
public interface GoodParcelPlatformFeign {

    @PostMapping("/productservice/productapi/hszy/goods/getListByPage")
    ProductServiceApiGetListByPage.GetListByPageResponseJsonResult getListByPage(@RequestBody ProductServiceApiGetListByPage.GetListByPageRequestDTO dto);

    @PostMapping("/productservice/productapi/hszy/goods/getDetailById")
    ProductServiceApiGetDetailById.GetDetailByIdResponseJsonResult getDetailById(@RequestBody ProductServiceApiGetDetailById.GetDetailByIdRequestDTO dto);

    @PostMapping("/productservice/productapi/hszy/goods/getDetailByIdList")
    ProductServiceApiGetDetailByIdList.GetDetailByIdListResponseJsonResult getDetailByIdList(@RequestBody ProductServiceApiGetDetailByIdList.GetDetailByIdListRequestDTO dto);

    // ! 锁定库存的方法
    @PostMapping("/productservice/productapi/hszy/goods/lockUserStockByList")
    ProductServiceApiStockService.LockStockByListResponseJsonResult lockUserStockByList(@RequestBody ProductServiceApiStockService.LockStockByListRequestDto dto);

    // ! 更改商品浏览次数
    @PostMapping("/productservice/productapi/hszy/goods/UpdateGoodsViewCount")
    ProductServiceApiUpdateGoodsViewCount.UpdateGoodsViewCountResponseJsonResult updateGoodsViewCount(@RequestBody ProductServiceApiUpdateGoodsViewCount.UpdateGoodsViewCountDTO dto);

    // This method is named getStockInfo in Java but is bound to the getStockById path. The path,
    // not the method name, decides which endpoint is called.
    @PostMapping("/productservice/productapi/hszy/goods/getStockById")
    ProductServiceApiGetStockById.GetStockByIdResponseJsonResult getStockInfo(@RequestBody ProductServiceApiGetStockById.GetStockByIdRequestDTO dto);

    // 获取商品展示类目
    @PostMapping("/productservice/productapi/hszy/goods/getCategoryShowListById")
    ProductServiceApiCategoryShow.GetCategoryShowListResponseJsonResult getCategoryShowListById(@RequestBody ProductServiceApiCategoryShow.GetCategoryShowListRequestDTO dto);

}
