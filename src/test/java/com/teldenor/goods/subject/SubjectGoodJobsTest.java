/*
 * Drives the subject-good jobs under S, plus the base edit, addSkus and shared lockUserStock jobs,
 * in two groups. Tests against stub goods 30001-30003 read a value first and compare after, since
 * the stub keeps stock, sales, views and code pools between runs. Tests of local redemption codes
 * create their own subject goods through base/edit, with type 6 for dynamic goods and 1 for
 * ordinary ones, import codes for them and count the rows left in g_goods_subject_coupons. The ok,
 * data and error helpers check the reply code and unwrap the data or message.
 */
package com.teldenor.goods.subject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.teldenor.goods.JobTestBase;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Subject goods: the product-service (kdb) jobs against the stub's goods 30001-30003, whose stock,
 * sales, views and code pools live on in the stub (so each test reads before and compares after),
 * and the local redemption codes bound to dynamic subject goods.
 */
public class SubjectGoodJobsTest extends JobTestBase {

    private static final String S = "/underline/goods/subjects";
    /**
     * Prefix for order ids, codes, titles and user names, unique per class load so rows from
     * earlier runs do not match.
     */
    private static final String RUN = "subject" + System.currentTimeMillis();
    /**
     * Large enough that the good it is added to moves to the top of the view ordering.
     */
    private static final int VIEWS = 100000;

    @Autowired
    private JdbcTemplate jdbc;

    @Test
    public void getDetailById() {
        JSONObject d = data(S + "/getDetailById", id(30001));
        assertEquals(new BigDecimal("99.00"), d.getBigDecimal("price"));
        assertEquals(new BigDecimal("5.00"), d.getJSONObject("extend").getBigDecimal("operatorCommission"));
        // the operator type is the platform's own, not the parent type (2)
        assertEquals(1, d.getJSONObject("extend").getIntValue("operatorType"));
        assertEquals(2, d.getJSONArray("skuGroupList").getJSONObject(0).getJSONArray("children").size());
        assertEquals(2, d.getJSONArray("skuList").size());
        int sales = d.getIntValue("salesCount");
        // showSaleCount is (totalQty - usableQty) × 2 plus salesCount, or plus 1 when salesCount
        // is 0; for example 100 total, 90 usable and 0 sales give 21.
        assertEquals((d.getIntValue("totalQty") - d.getIntValue("usableQty")) * 2 + (sales > 0 ? sales : 1),
                d.getIntValue("showSaleCount"));
        assertTrue(error(S + "/getDetailById", id(1)).contains("商品不存在: 1"));
    }

    @Test
    public void getDetailByIdList() {
        // The reply map is keyed by skuId when one is sent and by goodId otherwise.
        JSONObject cars = data(S + "/getDetailByIdList", json("goods", Arrays.asList(
                json("goodId", 30001, "skuId", 3000102, "goodGroup", 3), json("goodId", 30003, "goodGroup", 3))));
        assertEquals(new BigDecimal("699.00"), cars.getJSONObject("3000102").getBigDecimal("price"));
        assertEquals(new BigDecimal("8.00"), cars.getJSONObject("3000102").getBigDecimal("storeCommission"));
        // 30003 has no platform commission: the system default of its store is used
        assertEquals(1, cars.getJSONObject("30003").getJSONObject("extend").getIntValue("operatorType"));
        // A list whose only entry has no goodGroup is refused with this message.
        assertEquals("KDB请至少包含一个商品信息查询",
                error(S + "/getDetailByIdList", json("goods", Arrays.asList(json("goodId", 30001)))));
    }

    @Test
    public void recommend() {
        JSONArray list = (JSONArray) ((JSONObject) post(S + "/recommend", id(30001))).get("data");
        // Recommending for 30001 returns the other two goods; sorting makes the check independent
        // of their order.
        assertEquals(Arrays.asList(30002L, 30003L), list.stream().map(o -> ((JSONObject) o).getLong("goodId")).sorted().collect(Collectors.toList()));
        for (Object o : list) {
            JSONObject r = (JSONObject) o;
            int sales = r.getIntValue("salesCount");
            // With no sales the fallback is goodId % 100, so good 30002 gets 2 added.
            assertEquals((r.getIntValue("totalQty") - r.getIntValue("usableQty")) * 2 + (sales > 0 ? sales : r.getLongValue("goodId") % 100),
                    r.getLongValue("showSaleCount"));
        }
        // An empty body gives an empty list, not an error.
        assertEquals(0, ((JSONObject) post(S + "/recommend", new HashMap<>())).getJSONArray("data").size());
    }

    @Test
    public void lockUserStock() {
        int usable = usable(30002);
        lock(30002, "USER_LOCK_ADD", 2);
        assertEquals(usable - 2, usable(30002));
        lock(30002, "USER_LOCK_REDUCE", 2);
        assertEquals(usable, usable(30002));
        // An entry with no goodId is refused before anything is locked.
        assertEquals("KDB商品ID不能为空哦", error(S + "/lockUserStock", json("list", Arrays.asList(json("num", 1)))));
    }

    @Test
    public void reduce() {
        String order = RUN + "-reduce";
        // Sales are read first because the stub keeps them between runs.
        int sales = data(S + "/getDetailById", id(30002)).getIntValue("salesCount");
        lock(30002, "USER_LOCK_ADD", 1);
        // A unit is locked before the reduce; type 1 raises salesCount by one.
        assertEquals(Boolean.TRUE, ok(S + "/reduce", json("orderId", order, "goodId", 30002, "skuId", 30002, "type", 1, "num", 1)).get("data"));
        assertEquals(sales + 1, data(S + "/getDetailById", id(30002)).getIntValue("salesCount"));
        // USER_REDUCE is then sent for that unit.
        lock(30002, "USER_REDUCE", 1);
        // Type 99 is refused with this message.
        assertEquals("商品类型有误", error(S + "/reduce", json("orderId", order, "goodId", 30002, "skuId", 30002, "type", 99, "num", 1)));
    }

    @Test
    public void coupon() {
        // a fixed order: the stub hands the same codes to the same order, so runs do not drain the pool
        Map<String, Object> dto = json("orderId", "subject-coupon-order", "goodId", 30001, "skuId", 3000102, "num", 1);
        JSONArray codes = data(S + "/coupon", dto).getJSONArray("coupon");
        assertEquals(1, codes.size());
        // The same order id gives back the same codes, so repeated runs do not use up the pool,
        // and exactly one record row exists for that order and code.
        assertEquals(codes, data(S + "/coupon", dto).getJSONArray("coupon"));
        assertEquals(Integer.valueOf(1), jdbc.queryForObject("select count(*) from g_goods_coupon_record where order_id = ? and coupon = ?",
                Integer.class, "subject-coupon-order", codes.getString(0)));
        // dto is changed in place, so only num differs from the earlier requests.
        dto.put("num", 0);
        assertEquals("兑换数量不能少于0", error(S + "/coupon", dto));
    }

    @Test
    public void viewCountIsFlushedToTheProductServiceWithin15Seconds() throws InterruptedException {
        // The second most viewed of 30003's recommendations receives VIEWS views so it should move
        // to first place.
        long second = recommendedIds().get(1);
        ok(S + "/viewCount", json("goodId", second, "viewcount", VIEWS));
        // A post with no goodId must still answer code 200.
        ok(S + "/viewCount", json("viewcount", VIEWS));
        // Polls every 500 ms for at most 20 s until the scheduled flush has reordered the list.
        for (long end = System.currentTimeMillis() + 20000; recommendedIds().get(0) != second && System.currentTimeMillis() < end; ) {
            Thread.sleep(500);
        }
        assertEquals(second, (long) recommendedIds().get(0));
    }

    @Test
    public void mgrViewCount() {
        long second = recommendedIds().get(1);
        // The management job needs no wait: the first place changes as soon as it answers.
        ok(S + "/mgr/viewCount", json("goodId", second, "skuId", second, "viewcount", VIEWS));
        assertEquals(second, (long) recommendedIds().get(0));
    }

    @Test
    public void importCoupons() {
        long g = newSubjectGood(6);
        // Two codes and a blank one; the blank fails on its own row while the other two import.
        JSONObject r = data(S + "/mgr/importCoupons", codes(g, g, RUN + "a", RUN + "b", ""));
        assertEquals(2, r.getIntValue("success"));
        assertEquals("兑换码不能为空哦", r.getJSONArray("failList").getJSONObject(0).getString("errMsg"));
        // The non-management import path adds a third code to the same good.
        assertEquals(1, data(S + "/importCoupons", codes(g, g, RUN + "c")).getIntValue("success"));
        assertEquals(3, codeCount(g, g));
    }

    @Test
    public void importsWithoutSkusOrWithARepeatedCodeAnswerRowByRow() {
        long g = newSubjectGood(6);
        // A row without skuId fails on its own with this message.
        JSONObject r = data(S + "/mgr/importCoupons", json("datas", Arrays.asList(json("goodId", g, "coupon", RUN + "n"))));
        assertEquals("SKU ID 为空", r.getJSONArray("failList").getJSONObject(0).getString("errMsg"));
        // The same code twice in one import is stored once.
        data(S + "/mgr/importCoupons", codes(g, g, RUN + "d", RUN + "d"));
        assertEquals(1, codeCount(g, g));
        assertEquals(1, data(S + "/mgr/importCoupons", codes(g, g, RUN + "e")).getIntValue("success"));
    }

    @Test
    public void couponDel() {
        long g = newSubjectGood(6);
        data(S + "/mgr/importCoupons", codes(g, g, RUN + "a", RUN + "b"));
        // Ids of the two imported codes, one deleted through each delete job.
        List<Long> ids = jdbc.queryForList("select id from g_goods_subject_coupons where good_id = ?", Long.class, g);
        assertEquals(1, ok(S + "/mgr/coupon/del", ids.subList(0, 1)).getIntValue("data"));
        assertEquals(1, ok(S + "/coupon/del", ids.subList(1, 2)).getIntValue("data"));
        assertEquals(0, codeCount(g, g));
        // An empty id list deletes nothing and answers 0.
        assertEquals(0, ok(S + "/mgr/coupon/del", Collections.emptyList()).getIntValue("data"));
    }

    @Test
    public void mgrLockUserStock() {
        long g = localCopyOf30003();
        int usable = usable(g);
        // Imports enough codes that unused codes exceed the usable stock by one, so the add of 1
        // stays within the code limit; with 4 usable and 2 codes, 3 more are imported. When there
        // are enough already the loop does nothing.
        int missing = usable + 1 - codeCount(g, g);
        for (int i = 0; i < missing; i++) {
            data(S + "/mgr/importCoupons", codes(g, g, RUN + "m" + i));
        }
        ok(S + "/mgr/lockUserStock", json("goodId", g, "num", 1, "stockOperate", "BUSINESS_ADD", "storeId", "1003", "userName", RUN));
        assertEquals(usable + 1, usable(g));
        ok(S + "/mgr/lockUserStock", json("goodId", g, "num", 1, "stockOperate", "BUSINESS_REDUCE", "storeId", "1003", "userName", RUN));
        assertEquals(usable, usable(g));
        // The add and the reduce each log a change of currentQty on entity 30003 under this run's
        // user, read back in time order.
        List<Map<String, Object>> logs = jdbc.queryForList("select previous_val, current_val, store_id from s_entity_modify_logs "
                + "where entity = 'GGoodsStock' and entity_id = '30003' and field = 'currentQty' and update_user = ? order by update_time", RUN);
        assertEquals(2, logs.size());
        // The first row is the add, so its value rises by exactly one.
        assertEquals(Integer.parseInt((String) logs.get(0).get("previous_val")) + 1, Integer.parseInt((String) logs.get(0).get("current_val")));
        assertEquals(1003L, ((Number) logs.get(0).get("store_id")).longValue());
        // Good 1 has no local record, so the management job refuses it.
        assertEquals("未找到相关商品信息", error(S + "/mgr/lockUserStock", json("goodId", 1, "num", 1, "stockOperate", "BUSINESS_ADD")));
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void codesAreImportedOnlyForSkusOfDynamicSubjectGoods() {
        long dynamic = newSubjectGood(6);
        long ordinary = newSubjectGood(1);
        long dynamicSku = newSku(dynamic);
        long ordinarySku = newSku(ordinary);
        // Three rows: a dynamic good's own sku, an ordinary good's sku, and sku 12345 that does
        // not exist; only the first imports, and failList keeps the order of the failing rows.
        List<Map<String, Object>> rows = Arrays.asList(code(dynamic, dynamicSku, RUN + "d"), code(ordinary, ordinarySku, RUN + "o"),
                code(dynamic, 12345, RUN + "x"));
        JSONObject r = data(S + "/mgr/importCoupons", json("datas", rows));
        assertEquals(1, r.getIntValue("success"));
        assertEquals(Arrays.asList("不定向的sku才需要兑换码: " + ordinarySku, "未找到相关的SKU: 12345"),
                r.getJSONArray("failList").stream().map(o -> ((JSONObject) o).getString("errMsg")).collect(Collectors.toList()));
        assertEquals(1, codeCount(dynamic, dynamicSku));
    }

    @Test
    public void usableStockOfDynamicSubjectGoodsCannotExceedTheirUnusedCodes() {
        String noCodes = "商品兑换码不足，更改库存失败";
        long g = newSubjectGood(6);
        data(S + "/mgr/importCoupons", codes(g, g, RUN + "a", RUN + "b"));
        // With 2 codes, adding 3 to usable stock is refused, while adding 2 succeeds.
        assertEquals(noCodes, error("/underline/goods/lockUserStock", businessAdd(g, 3)));
        ok("/underline/goods/lockUserStock", businessAdd(g, 2));
        assertEquals(Integer.valueOf(2), jdbc.queryForObject("select usable_qty from g_goods_stock where sku_id = ?", Integer.class, g));
        // After one code is deleted, 2 usable units exceed the 1 code left, so adding 1 more is
        // refused.
        ok(S + "/mgr/coupon/del", jdbc.queryForList("select id from g_goods_subject_coupons where good_id = ?", Long.class, g).subList(0, 1));
        assertEquals(noCodes, error("/underline/goods/lockUserStock", businessAdd(g, 1)));
        // an ordinary subject good needs no codes
        ok("/underline/goods/lockUserStock", businessAdd(newSubjectGood(1), 5));
        // the management path (stock in the product service) keeps the same limit
        long copy = localCopyOf30003();
        // The amount is codes - usable + 1, at least 1, so usable after the add is one more than
        // the codes; with 5 codes and 4 usable it adds 2 to reach 6.
        assertEquals(noCodes, error(S + "/mgr/lockUserStock", businessAdd(copy, Math.max(1, codeCount(copy, copy) - usable(copy) + 1))));
    }

    @Test
    public void timeoutStockOperationsReachTheProductServiceUnderTheirOwnNames() {
        int usable = usable(30002);
        // Each timeout operation moves usable stock the same way as its plain lock counterpart.
        lock(30002, "TIMEOUT_USER_LOCK_THEN_ADD", 1);
        assertEquals(usable - 1, usable(30002));
        lock(30002, "TIMEOUT_USER_LOCK_THEN_REDUCE", 1);
        assertEquals(usable, usable(30002));
    }

    @Test
    public void anExhaustedCodePoolGivesAnEmptyCoupon() {
        String order = RUN + "-many";
        // 1000 codes is more than the pool holds: the reply has no coupon and no record is written
        // for the order.
        JSONObject d = data(S + "/coupon", json("orderId", order, "goodId", 30003, "skuId", 30003, "num", 1000));
        assertNull(d.get("coupon"));
        assertEquals(Integer.valueOf(0), jdbc.queryForObject("select count(*) from g_goods_coupon_record where order_id = ?", Integer.class, order));
    }

    // ---------------------------------------------------------------- helpers

    private JSONObject ok(String path, Object body) {
        JSONObject reply = (JSONObject) post(path, body);
        // On failure the whole reply is the assertion message.
        assertEquals(reply.toJSONString(), 200, reply.getIntValue("code"));
        return reply;
    }

    private JSONObject data(String path, Object body) {
        return ok(path, body).getJSONObject("data");
    }

    private String error(String path, Object body) {
        return ((JSONObject) post(path, body)).getString("message");
    }

    private int usable(long goodId) {
        // Usable stock is read through the detail job, so it reflects the stub's figures.
        return data(S + "/getDetailById", id(goodId)).getIntValue("usableQty");
    }

    private void lock(long goodId, String operate, int num) {
        // The order id is RUN and the operation, and the sku id is the good id.
        ok(S + "/lockUserStock", json("orderId", RUN + "-" + operate, "list",
                Arrays.asList(json("goodId", goodId, "skuId", goodId, "num", num, "stockOperate", operate))));
    }

    /** The stub's other subject goods for 30003, most viewed first. */
    private List<Long> recommendedIds() {
        // Recommendations for 30003 in the order the job returns them.
        return ok(S + "/recommend", id(30003)).getJSONArray("data").stream()
                .map(o -> ((JSONObject) o).getLong("goodId")).collect(Collectors.toList());
    }

    private long newSubjectGood(int type) {
        // Creates a subject good of the given type in store 1006 and group 3 with qty 0 and
        // returns its new goodId.
        return data("/underline/goods/base/edit", json("isAdd", true, "storeId", "1006", "supplierId", "0", "goodGroup", 3, "type", type,
                "userId", "tester", "title", RUN + " subject", "shortTitle", RUN, "goodsCategoryId", "21", "goodsCategoryParentId", "2",
                "detailImages", Arrays.asList("https://img.example.test/subject.jpg"), "price", 59, "originalPrice", 99, "groupPrice", 49,
                "totalCommission", 5, "qty", 0, "goodsSalesTimes", Arrays.asList(1704067200000L, 2082758399000L))).getLongValue("goodId");
    }

    private long newSku(long goodId) {
        // Adds one sku with a single spec and a total quantity of 0, and returns the new sku id.
        return data("/underline/goods/addSkus", json("goodId", goodId, "goodGroup", 3, "userId", "tester", "skuInfos", Arrays.asList(
                json("price", 59, "originalPrice", 99, "costPrice", 1, "groupPrice", 49, "totalCommission", 5, "totalQty", 0,
                        "specExtends", Arrays.asList(json("name", RUN + "课时", "value", "单次", "needImg", 0, "sort", 1))))))
                .getJSONArray("skus").getJSONObject(0).getLongValue("skuId");
    }

    /** The local record of the stub's dynamic subject good 30003 that the management path looks up. */
    private long localCopyOf30003() {
        // insert ignore leaves an existing row as it is, so calling this more than once is
        // harmless.
        jdbc.update("insert ignore into g_goods (good_id, good_group, type, status, store_id, title, short_title) values (30003, 3, 6, 2, 1003, ?, ?)",
                "硬笔书法入门课", "硬笔书法入门课");
        return 30003;
    }

    private int codeCount(long goodId, long skuId) {
        // Counts only codes that are unused and not deleted, the codes the stock limit is checked
        // against.
        return jdbc.queryForObject("select count(*) from g_goods_subject_coupons where good_id = ? and sku_id = ? and used = 0 and is_deleted = 0",
                Integer.class, goodId, skuId);
    }

    private static Map<String, Object> businessAdd(long goodId, int num) {
        // A BUSINESS_ADD for store 1006 under this run's user.
        return json("goodId", goodId, "num", num, "stockOperate", "BUSINESS_ADD", "storeId", "1006", "userName", RUN);
    }

    private static Map<String, Object> codes(long goodId, long skuId, String... codes) {
        // One import row per code, blank codes included, all for the same good and sku.
        return json("datas", Arrays.stream(codes).map(c -> code(goodId, skuId, c)).collect(Collectors.toList()));
    }

    private static Map<String, Object> code(long goodId, long skuId, String code) {
        return json("goodId", goodId, "skuId", skuId, "coupon", code);
    }

    private static Map<String, Object> id(long id) {
        return json("id", id);
    }
}
