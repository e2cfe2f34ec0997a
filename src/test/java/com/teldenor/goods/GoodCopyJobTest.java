/*
 * Drives the goods-copy endpoints over HTTP the way a client would, then checks both the JSON
 * replies and the rows written to g_goods and g_goods_stock through JdbcTemplate. Each test first
 * creates store-0 group goods with groupGood (built by saveDto) and copies them with copy; only
 * then can the store list, refresh and price endpoints be checked. A copy points back at its
 * source through relation_good_id, which copyOf uses to find the copy in one store. TITLE is fixed
 * per run and prefixes every title, so rows from this run are distinguishable in shared tables.
 */
package com.teldenor.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Copying group goods (store 0) to the stores of the store service stub (1001, 1002, 1003), listing
 * the stores a good can go to, refreshing the copies and setting their output price.
 */
public class GoodCopyJobTest extends JobTestBase {

    /**
     * The time modulo 100,000,000 ms keeps its last eight digits; a time of 1,700,012,345,678 ms
     * gives "copy12345678".
     */
    private static final String TITLE = "copy" + System.currentTimeMillis() % 100_000_000L;

    /**
     * Reads the rows the endpoints wrote, to check state the replies do not show.
     */
    @Autowired
    private JdbcTemplate jdbc;

    @Test
    public void copyPutsEachGoodDownInEachStoreAtItsGroupPrice() {
        // saveDto gives both goods a cost price of 10, so group prices of 20 and 15 are both
        // allowed for the copy.
        long a = groupGood("A", 20);
        long b = groupGood("B", 15);
        JSONObject reply = copy(new long[] {a, b}, 1001, 1002);
        assertEquals("SUCCESS", reply.get("data"));

        // The stock row is joined on sku_id = good_id, so a good without SKUs keys its stock by
        // its own id. Ordering by store_id puts the 1001 copy at index 0 and the 1002 copy at
        // index 1.
        List<Map<String, Object>> copies = jdbc.queryForList("select g.store_id, g.status, g.cost_price, g.price, st.usable_qty"
                + " from g_goods g join g_goods_stock st on st.sku_id = g.good_id where g.relation_good_id = ? order by g.store_id", a);
        assertEquals(2, copies.size());
        assertEquals(1002L, ((Number) copies.get(1).get("store_id")).longValue());
        // A fresh copy gets status 2, takes the source's group price of 20 as its cost price, and
        // takes the source's qty of 100 as stock.
        assertEquals(2, ((Number) copies.get(0).get("status")).intValue());
        assertEquals(new BigDecimal("20.00"), copies.get(0).get("cost_price"));
        assertEquals(100, ((Number) copies.get(0).get("usable_qty")).intValue());
        // The second good is copied into both stores too, so one call handles every pair of good
        // and store.
        assertEquals(2, (int) jdbc.queryForObject("select count(*) from g_goods where relation_good_id = ?", Integer.class, b));
    }

    @Test
    public void copyReportsStoresItCannotServeAndRefusesStoreGoods() {
        long cheap = groupGood("C", 5); // group price 5 under cost 10
        JSONObject reply = copy(new long[] {cheap}, 1001);
        // The refusal comes back as code 503, with a msg that names the store.
        assertEquals(503, reply.getIntValue("code"));
        assertEquals(">>> 商户:【1001】出货价设置过低,无法复制到此商户下 <<<", reply.getString("msg"));

        long good = groupGood("D", 20);
        // 1003 is one of the stub's stores and 99999 is not.
        reply = copy(new long[] {good}, 1003, 99999);
        assertEquals(503, reply.getIntValue("code"));
        assertEquals(">>> 商户:【99999】信息有误,无法复制到此商户下 <<<", reply.getString("msg"));
        // Exactly one copy exists, the one in 1003, so the unknown store fails the reply without
        // undoing the copy to the valid store.
        assertEquals(1, (int) jdbc.queryForObject("select count(*) from g_goods where relation_good_id = ?", Integer.class, good));

        // A copy belongs to a store rather than to store 0, so copying it again is refused. The
        // refusal arrives in Spring's error body under "message".
        long copyId = copyOf(good, 1003);
        assertEquals("非集团商品不能复制～", copy(new long[] {copyId}, 1002).getString("message"));
    }

    @Test
    public void storesShowWhichHoldACopy() {
        long good = groupGood("E", 20);
        copy(new long[] {good}, 1001, 1002);
        // Show model 0 lists all three stub stores, whether or not they hold a copy.
        JSONArray all = stores(good, 0);
        assertEquals(3, all.size());
        JSONObject added = store(all, "1001");
        assertEquals(true, added.get("isAdded"));
        // goodId comes back as a string, so it is compared with the copy's id as text.
        assertEquals("" + copyOf(good, 1001), added.getString("goodId"));
        assertEquals("20.00", added.getString("shipmentPrice"));
        assertEquals(false, store(all, "1003").get("isAdded"));
        // After copying to 1001 and 1002 only, model 2 yields the one store without a copy and
        // model 1 the two stores with copies.
        assertEquals(1, stores(good, 2).size());
        assertEquals(2, stores(good, 1).size());
    }

    @Test
    public void refreshCarriesTitleAndSaleTimeToTheCopies() {
        long good = groupGood("F", 20);
        copy(new long[] {good}, 1001, 1002);
        long now = System.currentTimeMillis();
        // The edit moves the sale window to run from two hours ago (7,200,000 ms) to 48 hours
        // ahead (172,800,000 ms) and gives the source a new title.
        JSONObject edit = (JSONObject) post("/underline/goods/base/edit", saveDto("F", 20).fluentPut("isAdd", false)
                .fluentPut("goodId", "" + good).fluentPut("title", TITLE + "F2")
                .fluentPut("goodsSalesTimes", new long[] {now - 7_200_000, now + 172_800_000}));
        assertEquals(200, edit.getIntValue("code"));

        JSONObject reply = refresh(good, "1001", "1002");
        // The refresh replies with its sync time, formatted as yyyy-MM-dd HH:mm:ss.
        assertTrue(reply.getString("data").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // The join keeps only copies whose sale end time now equals the source's, so two rows
        // prove both copies took the new window.
        List<Map<String, Object>> copies = jdbc.queryForList("select c.title from g_goods c"
                + " join g_goods g on g.good_id = c.relation_good_id where g.good_id = ? and c.goods_sales_end_time = g.goods_sales_end_time", good);
        assertEquals(2, copies.size());
        assertEquals(TITLE + "F2", copies.get(0).get("title"));
        // create and update times of the copies are epoch milliseconds, like the refresh's sync time
        assertEquals(2, (int) jdbc.queryForObject("select count(*) from g_goods where relation_good_id = ?"
                + " and create_time <= update_time and update_time = sync_time", Integer.class, good));

        // A non-numeric store id fails the whole refresh. The msg names the bad id and ends in a
        // line break.
        reply = refresh(good, "1001", "x1");
        assertEquals(503, reply.getIntValue("code"));
        assertEquals("商户ID有误,store：x1\n", reply.getString("msg"));
    }

    @Test
    public void priceSetsTheCopyCostButNotBelowTheGroupCost() {
        long good = groupGood("G", 20);
        copy(new long[] {good}, 1002);
        long copyId = copyOf(good, 1002);
        // 12.345 is stored as 12.34, so the third decimal is cut off rather than rounded half up,
        // which would give 12.35.
        assertEquals("SUCCESS", price(copyId, "12.345").get("data"));
        assertEquals(new BigDecimal("12.34"), jdbc.queryForObject("select cost_price from g_goods where good_id = ?", BigDecimal.class, copyId));
        // The store list reports a copy's own cost price as its shipment price.
        assertEquals("12.34", store(stores(good, 1), "1002").getString("shipmentPrice"));
        // 12.34 is accepted although it is below the group price of 20, while 9.99 falls below the
        // cost price of 10 that saveDto set and is refused.
        assertEquals("出货价设置过低，不能低于商品成本价", price(copyId, "9.99").getString("message"));
    }

    private long groupGood(String name, int groupPrice) {
        // Adding with isAdd true returns the new good's id inside data.
        JSONObject reply = (JSONObject) post("/underline/goods/base/edit", saveDto(name, groupPrice).fluentPut("isAdd", true));
        return reply.getJSONObject("data").getLongValue("goodId");
    }

    private JSONObject saveDto(String name, int groupPrice) {
        long now = System.currentTimeMillis();
        // A storeId of "0" makes the good a group good. The sale window runs from one hour ago to
        // 24 hours ahead, so the good is on sale now.
        return new JSONObject().fluentPut("storeId", "0").fluentPut("supplierId", "78").fluentPut("type", 1)
                .fluentPut("userId", "t").fluentPut("title", TITLE + name).fluentPut("shortTitle", name)
                .fluentPut("goodsCategoryId", "11").fluentPut("goodsCategoryParentId", "1")
                .fluentPut("detailImages", new String[] {"http://img/a.png"}).fluentPut("price", 25)
                .fluentPut("originalPrice", 50).fluentPut("costPrice", 10).fluentPut("groupPrice", groupPrice)
                .fluentPut("qty", 100).fluentPut("goodsSalesTimes", new long[] {now - 3_600_000, now + 86_400_000});
    }

    /**
     * Each store id becomes its own entry in copyStoreInfos. Every good in goodIds is sent to
     * every listed store.
     */
    private JSONObject copy(long[] goodIds, long... stores) {
        JSONArray infos = new JSONArray();
        for (long store : stores) {
            infos.add(new JSONObject().fluentPut("storeId", store));
        }
        return (JSONObject) post("/underline/goods/copy/do", new JSONObject().fluentPut("goodIds", goodIds)
                .fluentPut("copyStoreInfos", infos).fluentPut("userName", "t"));
    }

    private long copyOf(long good, long store) {
        // queryForObject throws unless exactly one row matches, so the good must have exactly one
        // copy in that store.
        return jdbc.queryForObject("select good_id from g_goods where relation_good_id = ? and store_id = ?", Long.class, good, store);
    }

    private JSONArray stores(long good, int showModel) {
        JSONObject reply = (JSONObject) post("/underline/goods/copy/stores", new JSONObject().fluentPut("goodId", good).fluentPut("showModel", showModel));
        return reply.getJSONObject("data").getJSONArray("copyStoreInfos");
    }

    private static JSONObject store(JSONArray stores, String storeId) {
        // Asserts that exactly one entry has this storeId, so a missing or repeated store fails
        // the test here.
        List<JSONObject> found = stores.stream().map(s -> (JSONObject) s).filter(s -> storeId.equals(s.getString("storeId"))).collect(Collectors.toList());
        assertEquals(1, found.size());
        return found.get(0);
    }

    private JSONObject refresh(long good, String... stores) {
        // Store ids are sent as strings, so a malformed id such as "x1" can reach the endpoint.
        return (JSONObject) post("/underline/goods/copy/refresh", new JSONObject().fluentPut("goodId", good).fluentPut("stores", stores));
    }

    private JSONObject price(long copyId, String outStorePrice) {
        // The store is fixed at 1002, so the copy passed in must be the one in store 1002.
        return (JSONObject) post("/underline/goods/copy/price", new JSONObject().fluentPut("goodId", copyId)
                .fluentPut("storeId", 1002).fluentPut("outStorePrice", outStorePrice));
    }
}
