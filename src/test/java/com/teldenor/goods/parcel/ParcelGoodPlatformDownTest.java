package com.teldenor.goods.parcel;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.teldenor.goods.JobTestBase;

import org.junit.Test;
import org.springframework.test.context.TestPropertySource;

/**
 * The parcel goods jobs in platform mode with the product service down (pointed at a closed
 * port): the Hystrix fallbacks answer, and the jobs turn their status into a refusal.
 */
@TestPropertySource(properties = {"good.platform.enable=true", "appcenter.product.service=http://127.0.0.1:1"})
public class ParcelGoodPlatformDownTest extends JobTestBase {

    @Test
    public void jobsReportThePlatformServiceDown() {
        JSONObject detail = (JSONObject) post("/underline/goods/parcel/getDetailById", "{\"id\":20001}");
        assertEquals("查询详情遇到点小问题哦【平台服务不可用】，请稍后再试~", detail.getString("message"));

        // The lock fallback uses a different message prefix from detail, but the same service-down
        // text inside the brackets.
        JSONObject lock = (JSONObject) post("/underline/goods/parcel/lockUserStockByList",
                "{\"orderId\":\"down-order\",\"list\":[{\"goodId\":20001,\"num\":1,\"stockOperate\":\"USER_LOCK_ADD\"}]}");
        assertEquals("操作遇到点小问题哦【平台服务不可用】，请稍后再试~", lock.getString("message"));
    }
}
