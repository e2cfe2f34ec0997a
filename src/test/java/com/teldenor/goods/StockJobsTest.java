package com.teldenor.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import redis.clients.jedis.Jedis;
import redis.clients.util.Pool;

/**
 * The stock jobs: locks, releases and payments by order, merchant changes with their change log,
 * the special (unchecked) changes, linking lock records to an order and the good counters.
 */
public class StockJobsTest extends JobTestBase {

    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private Pool<Jedis> defaultPool;

    private static String order() {
        // A random order id keeps lock records and Redis marks apart from earlier runs.
        return "order-" + UUID.randomUUID();
    }

    /** A fresh community good without specs (one stock row with skuId = goodId) holding qty. */
    private long newGood(int qty, int group, int type) {
        // The sale window starts now and lasts a day.
        long now = System.currentTimeMillis();
        JSONObject dto = new JSONObject();
        dto.put("isAdd", true);
        dto.put("storeId", "7301");
        dto.put("supplierId", "0");
        dto.put("group", group);
        dto.put("goodGroup", group);
        dto.put("type", type);
        dto.put("userId", "tester");
        dto.put("title", "stock " + UUID.randomUUID());
        dto.put("shortTitle", "stock");
        dto.put("goodsCategoryId", "1");
        dto.put("goodsCategoryParentId", "1");
        dto.put("detailImages", Arrays.asList("http://img/stock.png"));
        dto.put("price", 10);
        dto.put("originalPrice", 12);
        dto.put("costPrice", 5);
        dto.put("groupPrice", 8);
        dto.put("totalCommission", 1);
        dto.put("qty", qty);
        dto.put("goodsSalesTimes", Arrays.asList(now, now + 86400000L));
        JSONObject reply = (JSONObject) post("/underline/goods/base/edit", dto);
        return reply.getJSONObject("data").getLongValue("goodId");
    }

    private static JSONObject change(long goodId, long skuId, int num, String orderId, String op) {
        JSONObject dto = new JSONObject();
        dto.put("goodId", goodId);
        dto.put("skuId", skuId);
        dto.put("num", num);
        dto.put("orderId", orderId);
        dto.put("stockOperate", op);
        return dto;
    }

    private static JSONObject batch(String orderId, JSONObject... list) {
        JSONObject dto = new JSONObject();
        dto.put("orderId", orderId);
        dto.put("list", Arrays.asList(list));
        return dto;
    }

    private Object lock(long goodId, int num, String orderId, String op) {
        // Goods without specs have skuId equal to goodId.
        return post("/underline/goods/lockUserStock", change(goodId, goodId, num, orderId, op));
    }

    private static String message(Object reply) {
        return ((JSONObject) reply).getString("message");
    }

    /** total, current, usable, order quantities of a stock row. */
    private String qty(long skuId) {
        // queryForMap throws unless the sku has exactly one stock row.
        Map<String, Object> s = jdbc.queryForMap("select * from g_goods_stock where sku_id = ?", skuId);
        // For example, locking 3 of 10 gives "10,10,7,3": total and current stay, usable drops by
        // 3 and order rises by 3.
        return s.get("total_qty") + "," + s.get("current_qty") + "," + s.get("usable_qty") + "," + s.get("order_qty");
    }

    /** business_no:current before>after:usable before>after:order before>after of the records of an order. */
    private String records(String orderId) {
        // Sorting by current-before descending lists successive decreases under one business
        // number in the order they happened.
        return String.join(" ", jdbc.queryForList("select concat(business_no, ':', current_qty_before, '>', current_qty_after,"
                + " ':', usable_qty_before, '>', usable_qty_after, ':', order_qty_before, '>', order_qty_after)"
                + " from g_goods_stock_record where order_id = ? order by business_no, current_qty_before desc", String.class, orderId));
    }

    private boolean marked(String key) {
        try (Jedis jedis = defaultPool.getResource()) {
            return jedis.exists("goods:stock:filter" + key);
        }
    }

    @Test
    public void lockUserStockLocksThenReleasesByOrder() {
        long good = newGood(10, 1, 1);
        String o = order();
        assertTrue(((JSONObject) lock(good, 3, o, "USER_LOCK_ADD")).getBooleanValue("success"));
        assertEquals("10,10,7,3", qty(good));
        // A successful lock leaves a Redis mark for its order.
        assertTrue(marked(o + "_LA"));

        lock(good, 3, o, "USER_LOCK_REDUCE");
        assertEquals("10,10,10,0", qty(good));
        // The lock writes one record, and the release writes a second that reverses it.
        assertEquals("3:10>10:10>7:0>3 4:10>10:7>10:3>0", records(o));
    }

    @Test
    public void lockRulesRepeatPastStockAndUnmatchedRelease() {
        long good = newGood(10, 1, 1);
        String o = order();
        lock(good, 3, o, "USER_LOCK_ADD");
        // a repeated order id is skipped (reply ok), not locked twice
        lock(good, 3, o, "USER_LOCK_ADD");
        assertEquals("10,10,7,3", qty(good));

        String past = order();
        // Locking 8 with only 7 usable fails, leaving no mark and no change.
        assertEquals("库存更新记录为0", message(lock(good, 8, past, "USER_LOCK_ADD")));
        assertFalse(marked(past + "_LA"));
        assertEquals("10,10,7,3", qty(good));

        // paying or releasing an order that locked nothing, and timeout operations, change nothing
        lock(good, 3, order(), "USER_ADD");
        lock(good, 3, order(), "USER_LOCK_REDUCE");
        lock(good, 3, order(), "TIMEOUT_USER_LOCK_THEN_REDUCE");
        assertEquals("10,10,7,3", qty(good));
    }

    @Test
    public void payRefusedBeforeItsLockGoesThroughAfterTheLock() {
        long good = newGood(10, 1, 1);
        String o = order();
        lock(good, 3, o, "USER_ADD");
        lock(good, 3, o, "USER_LOCK_ADD");
        lock(good, 3, o, "USER_ADD");
        // A pay before any lock does nothing. After the lock, paying moves current from 10 to 7
        // and order from 3 to 0, while usable stays 7.
        assertEquals("10,7,7,0", qty(good));
    }

    @Test
    public void changeRefusedWhileAnotherCallerHoldsTheSkuLock() {
        long good = newGood(10, 1, 1);
        String key = "goods:sku:stock:lock:" + good;
        try (Jedis jedis = defaultPool.getResource()) {
            // Holds the sku lock for ten seconds with another owner's value.
            jedis.set(key, "other", "NX", "PX", 10000);
            assertEquals("库存扣减失败", message(lock(good, 3, order(), "USER_LOCK_ADD")));
            assertEquals("10,10,10,0", qty(good));
            // The failed change leaves the other owner's lock in place.
            assertEquals("other", jedis.get(key));
            jedis.del(key);
        }
    }

    @Test
    public void merchantChangeWithEmptyStoreIdIsLoggedAsStoreZero() {
        long good = newGood(10, 1, 1);
        JSONObject add = change(good, good, 5, null, "BUSINESS_ADD");
        add.put("storeId", "");
        assertTrue(((JSONObject) post("/underline/goods/lockUserStock", add)).getBooleanValue("success"));
        // One log row is written per changed field: current, total and usable.
        assertEquals(3, (int) jdbc.queryForObject("select count(*) from s_entity_modify_logs l join g_goods_stock s"
                + " on l.entity_id = s.id where s.sku_id = ? and l.store_id = 0", Integer.class, good));
    }

    @Test
    public void businessChangesAreLoggedAndRefusedWhereTheRulesSay() {
        long good = newGood(10, 1, 1);
        JSONObject add = change(good, good, 5, null, "BUSINESS_ADD");
        add.put("storeId", "7301");
        add.put("userName", "stock-user");
        post("/underline/goods/lockUserStock", add);
        // A merchant add raises total, current and usable together: 10 plus 5 gives 15.
        assertEquals("15,15,15,0", qty(good));
        assertEquals("currentQty:10>15 totalQty:10>15 usableQty:10>15", String.join(" ", jdbc.queryForList(
                "select concat(field, ':', previous_val, '>', current_val) from s_entity_modify_logs l join g_goods_stock s"
                        + " on l.entity_id = s.id where s.sku_id = ? and l.update_user = 'stock-user' and l.store_id = 7301"
                        + " order by field", String.class, good)));

        // Merchant changes need no order id.
        lock(good, 4, null, "BUSINESS_REDUCE");
        assertEquals("11,11,11,0", qty(good));
        // Taking 12 from 11 is refused and changes nothing.
        assertEquals("库存更新记录为0", message(lock(good, 12, null, "BUSINESS_REDUCE")));

        // Only shared group stock blocks the change. Once group_stock is cleared, the same add
        // goes through.
        jdbc.update("update g_goods set relation_good_id = 1, group_stock = 1 where good_id = ?", good);
        assertEquals("共享库存类型的集团商品不能更改库存", message(lock(good, 1, null, "BUSINESS_ADD")));
        jdbc.update("update g_goods set group_stock = 0 where good_id = ?", good);
        lock(good, 1, null, "BUSINESS_ADD");
        assertEquals("12,12,12,0", qty(good));

        long subject = newGood(10, 3, 6);
        assertEquals("商品兑换码不足，更改库存失败", message(lock(subject, 1, null, "BUSINESS_REDUCE")));
    }

    @Test
    public void lockUserStockByListLocksPaysAndRefundsSkus() {
        long good = newGood(10, 1, 1);
        JSONObject dto = new JSONObject();
        dto.put("goodId", good);
        dto.put("goodGroup", 1);
        dto.put("storeId", 7301);
        dto.put("userId", "tester");
        JSONArray skus = new JSONArray();
        for (String color : new String[] {"red", "blue"}) {
            JSONObject spec = new JSONObject();
            spec.put("name", "color");
            spec.put("needImg", 0);
            spec.put("value", color);
            JSONObject sku = new JSONObject();
            sku.put("price", 9);
            sku.put("originalPrice", 12);
            sku.put("costPrice", 5);
            sku.put("groupPrice", 1);
            sku.put("totalQty", 6);
            sku.put("specExtends", Arrays.asList(spec));
            skus.add(sku);
        }
        dto.put("skuInfos", skus);
        JSONArray made = ((JSONObject) post("/underline/goods/addSkus", dto)).getJSONObject("data").getJSONArray("skus");
        long s1 = made.getJSONObject(0).getLongValue("skuId");
        long s2 = made.getJSONObject(1).getLongValue("skuId");

        String o = order();
        // Locks 2 of s1 and 1 of s2 under one order in a single call.
        post("/underline/goods/lockUserStockByList", batch(o, change(good, s1, 2, o, "USER_LOCK_ADD"), change(good, s2, 1, o, "USER_LOCK_ADD")));
        assertEquals("6,6,4,2 6,6,5,1", qty(s1) + " " + qty(s2));
        // Paying drops current by the locked amounts and returns the order quantities to 0.
        post("/underline/goods/lockUserStockByList", batch(o, change(good, s1, 2, o, "USER_ADD"), change(good, s2, 1, o, "USER_ADD")));
        assertEquals("6,4,4,0 6,5,5,0", qty(s1) + " " + qty(s2));
        // Refunding s1 raises current and usable back to 6.
        post("/underline/goods/lockUserStockByList", batch(o, change(good, s1, 2, o, "USER_REDUCE")));
        assertEquals("6,6,6,0", qty(s1));
    }

    @Test
    public void lockUserStockSpecChangesWithoutOrderChecks() {
        long good = newGood(10, 1, 1);
        String o = order();
        // The spec endpoint skips order checks, so the repeated call applies again: current and
        // usable go 10, 8, 6 while total stays.
        post("/underline/goods/lockUserStockSpec", change(good, good, 2, o, "TIMEOUT_USER_LOCK_THEN_ADD"));
        post("/underline/goods/lockUserStockSpec", change(good, good, 2, o, "TIMEOUT_USER_LOCK_THEN_ADD"));
        assertEquals("10,6,6,0", qty(good));
        post("/underline/goods/lockUserStockSpec", change(good, good, 1, o, "TIMEOUT_USER_LOCK_THEN_REDUCE"));
        assertEquals("10,7,7,0", qty(good));
        assertEquals("7:10>8:10>8:0>0 7:8>6:8>6:0>0 8:6>7:6>7:0>0", records(o));
        // 8 cannot come out of 6. The message carries the "spec" prefix.
        assertEquals("spec库存更新记录为0", message(post("/underline/goods/lockUserStockSpec",
                change(good, good, 8, o, "TIMEOUT_USER_LOCK_THEN_ADD"))));
    }

    @Test
    public void lockUserStockByListSpecRollsBackTheWholeBatch() {
        long a = newGood(10, 1, 1);
        long b = newGood(10, 1, 1);
        String o = order();
        // b asks for 11 of 10. The whole batch fails, including a's 2, and the message begins with
        // a space.
        assertEquals(" spec库存更新记录为0", message(post("/underline/goods/lockUserStockByListSpec",
                batch(o, change(a, a, 2, null, "USER_LOCK_ADD"), change(b, b, 11, null, "USER_LOCK_ADD")))));
        assertEquals("10,10,10,0 10,10,10,0", qty(a) + " " + qty(b));
        post("/underline/goods/lockUserStockByListSpec", batch(o, change(a, a, 2, null, "USER_LOCK_ADD"), change(b, b, 1, null, "USER_LOCK_ADD")));
        assertEquals("10,10,8,2 10,10,9,1", qty(a) + " " + qty(b));
    }

    @Test
    public void updateStockByOrderIdLinksLockRecordsToTheOrder() {
        long good = newGood(10, 1, 1);
        String seq = order();
        lock(good, 1, seq, "USER_LOCK_ADD");
        JSONObject dto = new JSONObject();
        dto.put("orderId", seq + "-order");
        dto.put("seq", seq);
        // Moves the lock records written under seq to the order id.
        assertTrue(((JSONObject) post("/underline/goods/updateStockByOrderId", dto)).getBooleanValue("success"));
        assertEquals("3:10>10:10>9:0>1", records(seq + "-order"));
        // A second call finds no records under seq and is refused.
        assertEquals("锁定记录更新订单ID失败", message(post("/underline/goods/updateStockByOrderId", dto)));
    }

    @Test
    public void updateGoodCountAddsSalesAndAccesses() throws InterruptedException {
        long good = newGood(10, 1, 1);
        JSONObject sales = new JSONObject();
        sales.put("goodUpdateEnum", "SALES");
        sales.put("id", good);
        sales.put("count", 3);
        post("/underline/goods/updateGoodCount", sales);
        // The access count rises by 1 per call, not by the count sent, so the expected pair is 3
        // and 1.
        sales.put("goodUpdateEnum", "ACCESS");
        post("/underline/goods/updateGoodCount", sales);
        String counts = "";
        // The counters are written after the reply, so this polls for up to 50 times 100 ms, which
        // is 5 seconds.
        for (int i = 0; i < 50 && !"3,1".equals(counts); i++) {
            Thread.sleep(100);
            counts = jdbc.queryForObject("select concat(sales_count, ',', access_count) from g_goods where good_id = ?", String.class, good);
        }
        assertEquals("3,1", counts);
    }
}
