/*
 * Feign client for the system service, with its base URL from the appcenter.sys.service property:
 * it looks up one parameter from a SysParameterQueryDTO and resolves an area id to its full name,
 * each reply wrapped in JsonResult.
 */
package com.teldenor.common.biz.feginclient.sys.param;

import com.teldenor.common.biz.pojo.JsonResult;
import com.teldenor.common.biz.pojo.request.GetByIdDTO;
import com.teldenor.common.biz.pojo.request.manager.sys.param.SysParameterQueryDTO;
import com.teldenor.common.biz.pojo.response.manager.sys.param.SysParameterVO;

import org.springframework.cloud.netflix.feign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * Calls the system service: a store's parameter by key, and the full name of an area code.
 */
@FeignClient(value = "sys-service", url = "${appcenter.sys.service}")
public interface SysParameterFeignClient {

    @PostMapping("/sys/param/findParamKey")
    JsonResult<SysParameterVO> paramterFindParamKey(@RequestBody SysParameterQueryDTO dto);

    /**
     * The area id is sent as GetByIdDTO.id, and data holds the name.
     */
    @PostMapping("/sys/area/getFullName")
    JsonResult<String> getFullName(@RequestBody GetByIdDTO dto);
}
