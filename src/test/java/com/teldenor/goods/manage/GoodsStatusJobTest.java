/*
 * Checks the jobs that change a good's state, each against the g_goods or g_goods_sku row and, for
 * status and deletion, against the newest s_entity_modify_logs row. Every test makes its own goods
 * through newGood, so no test depends on rows left by another. Status 1 puts a good up and 2 takes
 * it down. Most tests also send one bad request and compare the reply's message text.
 */
package com.teldenor.goods.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;

import org.junit.Test;

/**
 * The jobs that change a good's state: status (single and batch), sort, shown sales, deletion,
 * resuming a sale, opening specs, and the supplier check that reads the status.
 */
public class GoodsStatusJobTest extends GoodsManageJobSupport {

    private static final String GOODS = "/underline/goods/";

    /**
     * The status column may come back as any Number type, so it is read through Number.
     */
    private int status(long goodId) {
        return ((Number) goodColumn("status", goodId)).intValue();
    }

    /**
     * A null skuId asks for a status change of the whole good; the good id is sent as text.
     */
    private Object editStatus(long goodId, Object skuId, int status) {
        return post(GOODS + "status/edit", json("goodId", String.valueOf(goodId), "skuId", skuId, "status", status));
    }

    @Test
    public void statusEditPutsGoodsOfBothLinesUpAndDownWithChangeLogs() {
        long community = newGood(COMMUNITY);
        data(editStatus(community, null, 1));
        assertEquals(1, status(community));
        // Each accepted status change leaves a change-log row whose current_val is the new status
        // as text.
        assertEquals("1", loggedValue(community, "status"));

        // subject stock lives on the product platform, which does not hold this good
        long subject = newGood(SUBJECT);
        assertTrue(message(editStatus(subject, null, 1)).startsWith("KDB库存查询遇到点小问题哦"));
        // batchStatus checks the local stock row instead of the product platform, so it puts up
        // the same subject good that status/edit refused.
        assertEquals("SUCCESS", dataText(post(GOODS + "batchStatus", json("goodIds", new long[]{subject}, "status", 1))));
        // Taking a good down passes where putting it up failed, which shows the stock lookup is
        // made only when a good goes up.
        data(editStatus(subject, null, 2));
        assertEquals(2, status(subject));
        assertEquals("2", loggedValue(subject, "status"));

        // Only status values the job knows are accepted; 7 is refused.
        assertEquals("未支持的状态类型", message(editStatus(community, null, 7)));
        assertEquals("商品ID不能为空", message(post(GOODS + "status/edit", json("status", 1))));
    }

    @Test
    public void statusEditOfSpecGoodsFollowsTheSkus() {
        long goodId = newGood(COMMUNITY);
        // Adds two skus: L with 5 in stock and XL with none, so that one can go up and the other
        // can't.
        JSONArray skus = data(post(GOODS + "addSkus", json("goodId", goodId, "goodGroup", COMMUNITY, "storeId", 1001, "userId", "tester", "skuInfos",
                JSONArray.parse("[{price:20,originalPrice:30,costPrice:8,groupPrice:0,totalQty:5,specExtends:[{name:'尺寸',value:'L',needImg:0}]},"
                        + "{price:22,originalPrice:30,costPrice:8,groupPrice:0,totalQty:0,specExtends:[{name:'尺寸',value:'XL',needImg:0}]}]"))))
                .getJSONArray("skus");
        String stocked = skus.getJSONObject(0).getString("skuId");
        String empty = skus.getJSONObject(1).getString("skuId");

        // A spec good can't go up as a whole while none of its skus are up.
        assertEquals("当前商品没有规格上架，上架失败", message(editStatus(goodId, null, 1)));
        // A sku with 0 in stock is refused on its own.
        assertEquals("规格库存不足，该商品无法上架", message(editStatus(goodId, empty, 1)));
        data(editStatus(goodId, stocked, 1));
        // Once one stocked sku is up, the whole good can go up.
        data(editStatus(goodId, null, 1));
        assertEquals(1, status(goodId));
        // taking down the last sku on sale takes the good down too
        data(editStatus(goodId, stocked, 2));
        assertEquals(2, status(goodId));
        // The sku row is taken down together with the good.
        assertEquals(2, jdbc.queryForObject("select status from g_goods_sku where sku_id = ?", Integer.class, Long.parseLong(stocked)).intValue());
    }

    @Test
    public void batchStatusUpdatesTheGoodsThatPassAndListsTheRest() {
        long community = newGood(COMMUNITY);
        long subject = newGood(SUBJECT);
        // Same body as a normal good but with qty 0, so only this good fails the stock check.
        JSONObject noStock = goodBody(COMMUNITY, freshSupplier());
        noStock.put("qty", 0);
        long empty = newGood(noStock);

        // The ids mix two stocked goods, one empty good and 1, an id this test never made.
        JSONObject reply = (JSONObject) post(GOODS + "batchStatus", json("goodIds", new long[]{community, subject, empty, 1L}, "status", 1));
        // A partly refused batch answers with code 503 and data "DONE" instead of "SUCCESS", and
        // msg names the refused ids, for example 【1】.
        assertEquals(503, reply.getIntValue("code"));
        assertEquals("DONE", reply.getString("data"));
        assertTrue(reply.getString("msg"), reply.getString("msg").contains("库存不足") && reply.getString("msg").contains("【1】"));
        // The two stocked goods went up even though others in the same batch were refused, and the
        // empty good kept status 2.
        assertEquals(Arrays.asList(1, 1, 2), Arrays.asList(status(community), status(subject), status(empty)));

        assertEquals("SUCCESS", dataText(post(GOODS + "batchStatus", json("goodIds", new long[]{community, subject}, "status", 2))));
        assertEquals(2, status(subject));
        // An empty id list is refused before any status is checked.
        assertEquals("请至少选择一个商品", message(post(GOODS + "batchStatus", json("goodIds", new long[0], "status", 1))));
        assertEquals("未知的变更状态:5", message(post(GOODS + "batchStatus", json("goodIds", new long[]{community}, "status", 5))));
    }

    @Test
    public void updateSortAndShowSaleCountWriteTheirColumns() {
        long community = newGood(COMMUNITY);
        long subject = newGood(SUBJECT);
        // Both jobs take their arguments as query parameters and ignore the JSON body.
        assertEquals("SUCCESS", dataText(post(GOODS + "updateSort?goodId=" + community + "&sort=7", "{}")));
        assertEquals("SUCCESS", dataText(post(GOODS + "updateShowSaleCount?goodId=" + subject + "&showSaleCount=99", "{}")));
        assertEquals(7, ((Number) goodColumn("sort", community)).intValue());
        // showSaleCount is stored in the sales_count column.
        assertEquals(99, ((Number) goodColumn("sales_count", subject)).intValue());
        assertEquals("Required Integer parameter 'sort' is not present", message(post(GOODS + "updateSort?goodId=" + community, "{}")));
    }

    @Test
    public void checkExistGoodUpInSupplierSeesGoodsOnSale() {
        // A fresh supplier owns only the good made below, so the check sees just that good.
        long supplier = freshSupplier();
        long goodId = newGood(goodBody(SUBJECT, supplier));
        assertEquals(Boolean.FALSE, ((JSONObject) post(GOODS + "checkExistGoodUpInSupplier", json("id", supplier))).get("data"));
        assertEquals("SUCCESS", dataText(post(GOODS + "batchStatus", json("goodIds", new long[]{goodId}, "status", 1))));
        assertEquals(Boolean.TRUE, ((JSONObject) post(GOODS + "checkExistGoodUpInSupplier", json("id", supplier))).get("data"));
        // With no supplier id the check answers false.
        assertEquals(Boolean.FALSE, ((JSONObject) post(GOODS + "checkExistGoodUpInSupplier", json())).get("data"));
    }

    @Test
    public void delRemovesGoodsNotOnSaleWithAChangeLog() {
        for (int group : new int[]{COMMUNITY, SUBJECT}) {
            long goodId = newGood(group);
            assertEquals("SUCCESS", dataText(post(GOODS + "del", json("goodId", goodId, "storeId", "1001"))));
            // A soft delete sets is_delete_time to 1 and keeps the row.
            assertEquals(1L, ((Number) goodColumn("is_delete_time", goodId)).longValue());
            assertEquals("1", loggedValue(goodId, "isDeleteTime"));
            // After deletion, status/edit no longer finds the good.
            assertEquals("未找到相关商品的信息", message(editStatus(goodId, null, 2)));
        }
        long onSale = newGood(COMMUNITY);
        data(editStatus(onSale, null, 1));
        // A good that is up must be taken down before it can be deleted.
        assertEquals("上架中的商品不能删除哦～", message(post(GOODS + "del", json("goodId", onSale))));
        assertEquals("商品ID不能空哦～", message(post(GOODS + "del", json())));
    }

    @Test
    public void resumeReopensTheSaleWithNewTimes() {
        // Read once, so the expected end time is worked out from the same instant that was sent.
        long now = System.currentTimeMillis();
        for (int group : new int[]{COMMUNITY, SUBJECT}) {
            long goodId = newGood(group);
            // Raises the shown sales to 40 first, so the reset to 0 by resume can be seen.
            post(GOODS + "updateShowSaleCount?goodId=" + goodId + "&showSaleCount=40", "{}");
            JSONObject dto = json("goodId", goodId, "goodsSalesBeginTime", now, "goodsSalesEndTime", now + 86_400_000L,
                    "goodsShowBeginTime", now, "goodsShowEndTime", now + 86_400_000L, "status", 1);
            assertEquals("SUCCESS", dataText(post(GOODS + "resume", dto)));
            assertEquals(1, status(goodId));
            assertEquals(0, ((Number) goodColumn("sales_count", goodId)).intValue());
            // The end time is stored as a yyyyMMddHHmmss number in the default time zone, so the
            // expected value is that same formatting of now plus one day.
            assertEquals(Long.parseLong(new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date(now + 86_400_000L))),
                    ((Number) goodColumn("goods_sales_end_time", goodId)).longValue());
            // The begin time becomes two days after now, which is after the one-day end time, so
            // resume refuses the times.
            dto.put("goodsSalesBeginTime", now + 2 * 86_400_000L);
            assertEquals("售卖时间设置有误哦～", message(post(GOODS + "resume", dto)));
        }
    }

    @Test
    public void pickOpensTheSpecsOfAGood() {
        for (int group : new int[]{COMMUNITY, SUBJECT}) {
            long goodId = newGood(group);
            assertEquals("SUCCESS", dataText(post(GOODS + "pick?goodId=" + goodId + "&storeId=1001", "{}")));
            // Opening specs sets is_skued to 1.
            assertEquals(1, ((Number) goodColumn("is_skued", goodId)).intValue());
        }
        assertEquals("Required Long parameter 'goodId' is not present", message(post(GOODS + "pick?storeId=1001", "{}")));
    }
}
