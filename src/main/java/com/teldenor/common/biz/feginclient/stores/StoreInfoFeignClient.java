/*
 * Feign client for the store service, whose base URL comes from the appcenter.store.service
 * property; both calls are POSTs and their replies arrive wrapped in JsonResult, so callers check
 * isSuccess before reading data.
 */
package com.teldenor.common.biz.feginclient.stores;

import com.teldenor.common.biz.pojo.JsonResult;
import com.teldenor.common.biz.pojo.request.GetByIdDTO;
import com.teldenor.common.biz.pojo.response.store.StoreInfoSlimVO;
import com.teldenor.common.biz.pojo.response.store.StoreInfoVO;

import java.util.List;

import org.springframework.cloud.netflix.feign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * Calls the store service: one store by id, and the slim list of all stores.
 */
@FeignClient(value = "store-service", url = "${appcenter.store.service}")
public interface StoreInfoFeignClient {

    /**
     * The store id goes in the JSON body as GetByIdDTO.id.
     */
    @PostMapping("/stores/info/get")
    JsonResult<StoreInfoVO> get(@RequestBody GetByIdDTO dto);

    @PostMapping("/stores/info/slimlist")
    JsonResult<List<StoreInfoSlimVO>> slimlist();
}
