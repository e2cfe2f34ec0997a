/*
 * Exposes one back-office endpoint that changes a single good's locked stock. The validated
 * LockUserStockDTO goes to ParcelGoodMgrService when good.platform.enable is on and to
 * GoodLogableService.singleChangeStock otherwise.
 */
package com.teldenor.goods.controller.parcel;

import com.teldenor.common.biz.pojo.JsonResult;
import com.teldenor.common.biz.pojo.request.manager.goods.LockUserStockDTO;
import com.teldenor.goods.biz.GoodLogableService;
import com.teldenor.goods.biz.parcel.ParcelGoodMgrService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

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
@RequestMapping("/underline/goods/parcel/mgr")
@Api(value = "直邮商品-管理", tags = "直邮商品-管理")
public class ParcelMgrGoodController {

    @Autowired
    private GoodLogableService goodLogableService;

    @Autowired
    private ParcelGoodMgrService parcelGoodMgrService;

    @Value(value = "${good.platform.enable}")
    private boolean platformEnable;

    @ApiOperation(value = "后台更新更新商品库存")
    @PostMapping("/lockUserStock")
    public JsonResult<String> lockUserStock(@Validated @RequestBody LockUserStockDTO req) {

        if (platformEnable) {
            parcelGoodMgrService.mgrLockStock(req);
        } else {
            goodLogableService.singleChangeStock(req);
        }


        // Success is returned once either branch completes. A service exception propagates
        // instead.
        return JsonResult.ok();
    }
}
