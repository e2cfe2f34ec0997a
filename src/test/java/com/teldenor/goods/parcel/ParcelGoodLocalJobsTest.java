/*
 * Checks the parcel goods jobs against the local database. Before each test, two new parcel goods
 * with one shared unique title and 10 and 20 in stock are made through /base/edit and put up
 * through batchStatus. Stock is then read back through getDetailById, so lock and manager changes
 * can be checked as plain subtractions and additions. Rows written in the background or to the
 * change log are read through JdbcTemplate.
 */
package com.teldenor.goods.parcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.teldenor.goods.JobTestBase;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The parcel goods jobs with good.platform.enable false: served from the local database. Each
 * test makes two fresh parcel goods (10 and 20 in stock) and puts them up.
 */
public class ParcelGoodLocalJobsTest extends JobTestBase {

    private static final String PARCEL = "/underline/goods/parcel/";

    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Shared prefix of both titles, unique per test, so a name search finds exactly these two
     * goods.
     */
    private String title;
    private long goodA;
    private long goodB;

    @Before
    public void twoParcelGoodsUp() {
        title = "parcel " + System.nanoTime();
        goodA = newParcelGood(title + " A", 10);
        goodB = newParcelGood(title + " B", 20);
        // status/edit asks the product service for a parcel good's stock; batchStatus checks the
        // local stock row, which is where these goods keep theirs.
        JSONObject up = (JSONObject) post("/underline/goods/batchStatus",
                new JSONObject().fluentPut("goodIds", Arrays.asList(goodA, goodB)).fluentPut("status", 1));
        assertEquals("SUCCESS", up.getString("data"));
    }

    @Test
    public void getListByPageFindsBothGoodsByName() {
        // group 2 selects parcel goods, and goodName filters by the title prefix.
        JSONObject page = data(post(PARCEL + "getListByPage", new JSONObject().fluentPut("currentPage", 1)
                .fluentPut("pageSize", 10).fluentPut("group", 2).fluentPut("type", 1).fluentPut("goodName", title)));
        assertEquals(2, page.getIntValue("total"));
        // Keyed by goodId because the page does not promise an order.
        Map<Long, JSONObject> byId = page.getJSONArray("content").stream().map(o -> (JSONObject) o)
                .collect(Collectors.toMap(o -> o.getLong("goodId"), o -> o));
        assertEquals(10, byId.get(goodA).getIntValue("usableQty"));
        assertEquals(20, byId.get(goodB).getIntValue("usableQty"));
    }

    @Test
    public void getDetailByIdGivesStockAndExcludedAreas() {
        JSONObject detail = detail(goodA);
        assertEquals(title + " A", detail.getString("title"));
        assertEquals(10, detail.getIntValue("usableQty"));
        // The excluded areas come from settings, the same codes and names the settings jobs echo.
        assertEquals("650000,540000,630000,150000", detail.getString("shopNotArea"));
        assertEquals("新疆、西藏、青海、内蒙古", detail.getString("excludedAreaDesc"));
    }

    @Test
    public void getDetailByIdListMapsBothGoodsBySku() {
        // Answers a map keyed by the good id as text, one entry per cart line.
        JSONObject map = data(post(PARCEL + "getDetailByIdList", cart(goodA, goodB)));
        assertEquals(2, map.size());
        assertEquals(20, map.getJSONObject(String.valueOf(goodB)).getIntValue("usableQty"));
        // 8.00 is the same figure as the groupPrice set in newParcelGood.
        assertEquals("8.00", map.getJSONObject(String.valueOf(goodA)).getBigDecimal("extensionFee").toPlainString());
    }

    @Test
    public void lockUserStockByListLocksBothAndRefusesMoreThanTheStock() {
        // Locks 3 of A and 2 of B, leaving 10 − 3 = 7 and 20 − 2 = 18 usable.
        post(PARCEL + "lockUserStockByList", lock("USER_LOCK_ADD", 3, 2));
        assertEquals(7, detail(goodA).getIntValue("usableQty"));
        assertEquals(18, detail(goodB).getIntValue("usableQty"));

        // B has 18 left: the whole order is refused, A's part of it rolled back too.
        JSONObject refused = (JSONObject) post(PARCEL + "lockUserStockByList", lock("USER_LOCK_ADD", 1, 19));
        // A lock that asks for more than the usable stock updates no stock row, and the job
        // reports that count of 0.
        assertEquals("库存更新记录为0", refused.getString("message"));
        assertEquals(7, detail(goodA).getIntValue("usableQty"));
        assertEquals(18, detail(goodB).getIntValue("usableQty"));
    }

    @Test
    public void viewCountAddsToTheGoodsAccessCount() throws InterruptedException {
        // Sends viewcount 3, but the assertions below expect access_count to rise by 1 only.
        post(PARCEL + "viewCount", new JSONObject().fluentPut("goodId", goodA).fluentPut("viewcount", 3));
        // The count is written asynchronously.
        for (int i = 0; i < 50 && accessCount(goodA) == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(1, accessCount(goodA));
        // B is checked too, to show the write touched only the named good.
        assertEquals(0, accessCount(goodB));
    }

    @Test
    public void mgrLockUserStockChangesStockAndLogsIt() {
        String user = "mgr" + System.nanoTime();
        // BUSINESS_ADD of 3 on A takes current stock from 10 to 13.
        post(PARCEL + "mgr/lockUserStock", new JSONObject().fluentPut("goodId", goodA).fluentPut("num", 3)
                .fluentPut("stockOperate", "BUSINESS_ADD").fluentPut("storeId", "1001").fluentPut("userName", user));
        assertEquals(13, detail(goodA).getIntValue("currentQty"));
        // The user name is unique per run, so only this change's log rows are picked, one per
        // stock field.
        Map<String, String> logged = jdbc.queryForList("select field, previous_val, current_val from s_entity_modify_logs"
                + " where update_user = ? and entity = 'GGoodsStock' and store_id = 1001", user).stream()
                .collect(Collectors.toMap(r -> (String) r.get("field"), r -> r.get("previous_val") + ">" + r.get("current_val")));
        assertEquals("10>13", logged.get("currentQty"));
        assertEquals("10>13", logged.get("usableQty"));
        assertEquals("10>13", logged.get("totalQty"));
    }

    /**
     * Every parcel good uses supplier 77 and sells from an hour ago for 30 days. Prices are sent
     * as decimal text.
     */
    private long newParcelGood(String goodTitle, int qty) {
        long now = System.currentTimeMillis();
        JSONObject dto = new JSONObject().fluentPut("isAdd", true).fluentPut("storeId", "1001").fluentPut("supplierId", "77")
                .fluentPut("group", 2).fluentPut("goodGroup", 2).fluentPut("type", 1).fluentPut("userId", "tester")
                .fluentPut("title", goodTitle).fluentPut("shortTitle", "parcel").fluentPut("goodsCategoryId", "11")
                .fluentPut("goodsCategoryParentId", "1").fluentPut("detailImages", Arrays.asList("http://img.test/parcel.jpg"))
                .fluentPut("price", "9.90").fluentPut("originalPrice", "12.00").fluentPut("costPrice", "5.00")
                .fluentPut("groupPrice", "8.00").fluentPut("qty", qty)
                .fluentPut("goodsSalesTimes", Arrays.asList(now - 3600000L, now + 30 * 86400000L));
        return data(post("/underline/goods/base/edit", dto)).getLongValue("goodId");
    }

    private JSONObject detail(long goodId) {
        return data(post(PARCEL + "getDetailById", new JSONObject().fluentPut("id", goodId)));
    }

    /**
     * These goods have no specs, so each cart line uses the good id as its sku id.
     */
    private JSONObject cart(long... goodIds) {
        JSONArray goods = new JSONArray();
        for (long id : goodIds) {
            goods.add(new JSONObject().fluentPut("goodId", id).fluentPut("skuId", id).fluentPut("goodGroup", 2));
        }
        return new JSONObject().fluentPut("goods", goods);
    }

    /**
     * Builds one order locking numA of A and numB of B. A new orderId on each call keeps one order
     * from being taken for an earlier one.
     */
    private JSONObject lock(String operate, int numA, int numB) {
        JSONArray list = new JSONArray();
        list.add(new JSONObject().fluentPut("goodId", goodA).fluentPut("skuId", goodA).fluentPut("num", numA).fluentPut("stockOperate", operate));
        list.add(new JSONObject().fluentPut("goodId", goodB).fluentPut("skuId", goodB).fluentPut("num", numB).fluentPut("stockOperate", operate));
        return new JSONObject().fluentPut("orderId", "order-" + System.nanoTime()).fluentPut("list", list);
    }

    private int accessCount(long goodId) {
        return jdbc.queryForObject("select access_count from g_goods where good_id = ?", Integer.class, goodId);
    }

    /**
     * Unlike the shared helper, this one fails with a JUnit assertion whose message is the whole
     * reply.
     */
    private static JSONObject data(Object reply) {
        JSONObject result = (JSONObject) reply;
        assertTrue(String.valueOf(result), result.getBooleanValue("success"));
        return result.getJSONObject("data");
    }
}
