/*
 * Integration tests that build goods through the management endpoints, then check the query
 * endpoints and the platform page against them. A @Before method creates goods A, B and C once,
 * keeping their ids in static fields, so every test sees the same store. Each test posts JSON
 * bodies through the inherited post helper, unwraps the data of a 200 reply with ok or okArray,
 * and compares goods as sets of ids. The recommend test also checks the Redis cache entry through
 * the injected Jedis pool.
 */
package com.teldenor.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import redis.clients.jedis.Jedis;
import redis.clients.util.Pool;

/**
 * The community goods queries and the platform page, over goods made through the management jobs
 * in a store and under a supplier of their own: A (money commission 2, tag 1), B (no commission
 * row, so the stub's default; sold only in province 440000) and C with two SKUs (10 percent
 * commission each).
 */
public class CommunityGoodQueryJobTest extends JobTestBase {

    /**
     * The millisecond clock modulo 10^8: 1700000012345 gives 12345, so STORE is 7000012345. The
     * value keys the store, the supplier and the title prefix, keeping goods from earlier runs out
     * of the counts.
     */
    private static final long RUN = System.currentTimeMillis() % 100_000_000L;
    private static final long STORE = 7_000_000_000L + RUN;
    /**
     * Static so the goods built for the first test survive JUnit creating a new instance for each
     * test; a > 0 marks them as built.
     */
    private static long a, b, c, c1, c2;

    @Autowired
    private Pool<Jedis> defaultPool;

    @Before
    public void goods() {
        // Builds the goods only once, so no test may change A, B or C in a way the other tests'
        // assertions depend on.
        if (a > 0) {
            return;
        }
        a = good("A", 20, "1");
        // Type 1 with "2" gives A the money commission of 2.00 that the listing tests expect; A's
        // own id stands in the SKU position.
        commission(a, a, 1, "2");
        b = good("B", 30, null);
        // Limits B's sale to province 440000, which is why the 330000 query later leaves B out.
        ok("/underline/goods/saleRules/edit", new JSONObject().fluentPut("goodId", "" + b).fluentPut("userId", "t")
                .fluentPut("cityValues", JSONArray.parseArray("[{id:440000,parentId:0}]")).fluentPut("isWhite", 1));
        c = good("C", 20, null);
        // Adds two SKUs to C with stock 5 and 7, priced 18 and 19.
        JSONArray skus = ok("/underline/goods/addSkus", new JSONObject().fluentPut("goodId", c).fluentPut("goodGroup", 1)
                .fluentPut("storeId", STORE).fluentPut("userId", "t").fluentPut("skuInfos", JSONArray.parseArray(
                        "[{price:18,originalPrice:40,costPrice:8,groupPrice:0,totalQty:5,specExtends:[{name:'size',needImg:0,value:'L'}]},"
                                + "{price:19,originalPrice:40,costPrice:8,groupPrice:0,totalQty:7,specExtends:[{name:'size',needImg:0,value:'XL'}]}]")))
                .getJSONArray("skus");
        c1 = skus.getJSONObject(0).getLongValue("skuId");
        c2 = skus.getJSONObject(1).getLongValue("skuId");
        // Each SKU gets a 10 percent commission and status 1, giving 18.00 x 0.10 = 1.80 and 19.00
        // x 0.10 = 1.90 in the cart tests.
        for (long sku : new long[] {c1, c2}) {
            commission(c, sku, 2, "10");
            ok("/underline/goods/status/edit", new JSONObject().fluentPut("goodId", "" + c).fluentPut("skuId", "" + sku).fluentPut("status", 1));
        }
        // Status 1 puts all three goods up, so the on-shelf queries return them.
        for (long g : new long[] {a, b, c}) {
            ok("/underline/goods/status/edit", new JSONObject().fluentPut("goodId", "" + g).fluentPut("status", 1));
        }
    }

    @Test
    public void listByPagePagesAndFilters() {
        JSONObject page = page(new JSONObject());
        assertEquals(3, page.getIntValue("total"));
        JSONObject goodA = find(page.getJSONArray("content"), a);
        assertEquals(new BigDecimal("2.00"), goodA.getBigDecimal("commission"));
        assertEquals(100, goodA.getIntValue("usableQty"));
        // no commission row: the system service's default commission setting (money 0.10) applies
        assertEquals(new BigDecimal("0.10"), find(page.getJSONArray("content"), b).getBigDecimal("commission"));

        // Page 2 of size 2 over three goods holds only the one left over.
        JSONObject second = page(new JSONObject().fluentPut("currentPage", 2).fluentPut("pageSize", 2));
        assertEquals(1, second.getJSONArray("content").size());
        assertEquals(2, second.getIntValue("currentPage"));

        assertEquals(ids(b), ids(page(new JSONObject().fluentPut("goodName", "query" + RUN + "B")).getJSONArray("content")));
        // Province 330000 excludes B, which is sold only in 440000.
        assertEquals(ids(c, a), ids(page(new JSONObject().fluentPut("province", "330000")).getJSONArray("content")));
        // a page without a type lists the ordinary goods
        assertEquals(3, ok("/underline/goods/getListByPage", new JSONObject().fluentPut("storeId", STORE).fluentPut("group", 1)
                .fluentPut("pageSize", 10).fluentPut("province", "440000")).getIntValue("total"));
    }

    @Test
    public void detailByIdCarriesStockCommissionAndSkus() {
        JSONObject goodA = ok("/underline/goods/getDetailById", new JSONObject().fluentPut("id", a));
        assertEquals(new BigDecimal("2.00"), goodA.getBigDecimal("commission"));
        assertEquals(100, goodA.getIntValue("usableQty"));

        JSONObject goodC = ok("/underline/goods/getDetailById", new JSONObject().fluentPut("id", c));
        // 5 + 7 from C's two SKUs.
        assertEquals(12, goodC.getIntValue("usableQty"));
        JSONArray skuList = goodC.getJSONArray("skuList");
        assertEquals(2, skuList.size());
        // justCommission holds the stored fraction 0.1000, not an amount.
        assertEquals(new BigDecimal("0.1000"), skuList.getJSONObject(0).getJSONObject("extend").getBigDecimal("justCommission"));

        // An unknown id is not an error: the reply carries code 200 and null data.
        JSONObject unknown = (JSONObject) post("/underline/goods/getDetailById", new JSONObject().fluentPut("id", 1L));
        assertEquals(200, unknown.getIntValue("code"));
        assertNull(unknown.get("data"));
    }

    @Test
    public void detailByIdListGivesPriceStockAndCommissionPerSku() {
        // Pairs (A,A), (B,B), (C,C1) and (C,1). SKU id 1 matches nothing, so the map has three
        // entries, keyed by good id for A and B and by SKU id for C1.
        JSONObject map = ok("/underline/goods/getDetailByIdList", cart(a, a, b, b, c, c1, c, 1L).fluentPut("province", "440000"));
        assertEquals(3, map.size());
        assertEquals(new BigDecimal("0.10"), map.getJSONObject("" + b).getBigDecimal("commission"));
        JSONObject sku = map.getJSONObject("" + c1);
        assertEquals(new BigDecimal("18.00"), sku.getBigDecimal("price"));
        assertEquals(5, sku.getIntValue("usableQty"));
        // 10 percent of 18.00
        assertEquals(new BigDecimal("1.80"), sku.getBigDecimal("commission"));
    }

    @Test
    public void detailByIdList1GivesPricesAndCommissionOfGoodsAndSkus() {
        JSONObject map = ok("/underline/goods/getDetailByIdList1", cart(a, a, c, c2));
        assertEquals(new BigDecimal("20.00"), map.getJSONObject("" + a).getBigDecimal("price"));
        assertEquals(new BigDecimal("2.00"), map.getJSONObject("" + a).getBigDecimal("commission"));
        JSONObject sku = map.getJSONObject("" + c2);
        assertEquals(new BigDecimal("19.00"), sku.getBigDecimal("price"));
        assertEquals(new BigDecimal("1.90"), sku.getBigDecimal("commission"));
        // This endpoint reports 0 usable stock for C2, which was added with 7.
        assertEquals(0, sku.getIntValue("usableQty"));
    }

    @Test
    public void spikeGoodsAreTheTaggedOnes() {
        // A is the only good given a tag, so it is the only spike good.
        JSONArray list = okArray("/underline/goods/getSpikeGoods", new JSONObject().fluentPut("storeId", STORE));
        assertEquals(ids(a), ids(list));
        assertEquals(new BigDecimal("2.00"), list.getJSONObject(0).getBigDecimal("commission"));
    }

    @Test
    public void recommendGivesTheSupplierOtherGoodsAndCachesThem() {
        // The result holds A's fellow goods under the same supplier, without A itself.
        Set<Long> ids = ids(okArray("/underline/goods/recommend", new JSONObject().fluentPut("id", a)));
        assertTrue(ids.contains(b) && ids.contains(c));
        assertFalse(ids.contains(a));
        // try-with-resources hands the connection back to the pool.
        try (Jedis jedis = defaultPool.getResource()) {
            assertTrue(jedis.exists("goods:recommend:" + a));
        }
    }

    @Test
    public void platformPageListsLiveGoodsByIdGroupAndName() {
        // D is never put up and is deleted at once, so the shared counts of three goods stay
        // valid; del answers with the string SUCCESS as its data.
        long deleted = good("D", 20, null);
        assertEquals("SUCCESS", ((JSONObject) post("/underline/goods/del", new JSONObject().fluentPut("goodId", deleted))).get("data"));
        String goodIds = a + "," + b + "," + deleted;
        JSONObject page = ok("/underline/goods/platform/page", new JSONObject().fluentPut("goodIds", goodIds));
        // Of A, B and the deleted D, two remain.
        assertEquals(2, page.getIntValue("total"));
        assertEquals(2, ok("/underline/goods/platform/page", new JSONObject().fluentPut("goodIds", goodIds)
                .fluentPut("currentPage", 2).fluentPut("pageSize", 1)).getIntValue("currentPage"));
        assertEquals(ids(b), ids(ok("/underline/goods/platform/page", new JSONObject().fluentPut("goodIds", goodIds)
                .fluentPut("goodGroup", 1).fluentPut("goodsName", "query" + RUN + "B")).getJSONArray("content")));
        // With neither a product line type nor good ids the endpoint refuses; the message is
        // compared verbatim, so it must match the server's text exactly.
        assertEquals("请指定产品线类型或相关的商品ID",
                ((JSONObject) post("/underline/goods/platform/page", new JSONObject())).getString("message"));
    }

    /**
     * Creates an ordinary community good in STORE under supplier RUN, with stock 100 and a sale
     * window from one hour ago (3,600,000 ms) to one day ahead (86,400,000 ms), and returns its
     * id; a non-null tag is sent as its single show tag.
     */
    private long good(String name, int price, String tag) {
        long now = System.currentTimeMillis();
        JSONObject dto = new JSONObject().fluentPut("isAdd", true).fluentPut("storeId", "" + STORE)
                .fluentPut("supplierId", "" + RUN).fluentPut("group", 1).fluentPut("goodGroup", 1).fluentPut("type", 1)
                .fluentPut("userId", "t").fluentPut("title", "query" + RUN + name).fluentPut("shortTitle", name)
                .fluentPut("goodsCategoryId", "11").fluentPut("goodsCategoryParentId", "1")
                .fluentPut("detailImages", new String[] {"http://img/a.png"}).fluentPut("price", price)
                .fluentPut("originalPrice", 50).fluentPut("costPrice", 10).fluentPut("qty", 100)
                .fluentPut("goodsSalesTimes", new long[] {now - 3_600_000, now + 86_400_000});
        if (tag != null) {
            dto.put("tagShowVOList", new String[] {tag});
        }
        return ok("/underline/goods/base/edit", dto).getLongValue("goodId");
    }

    /**
     * Posts a commission row for a good or SKU. Type selects how justCommissionStr is read, money
     * or percent, and the recommend commission is fixed at 1.
     */
    private void commission(long goodId, long skuId, int type, String just) {
        ok("/underline/goods/commission/edit", new JSONObject().fluentPut("storeId", "" + STORE).fluentPut("userId", "t")
                .fluentPut("goodId", "" + goodId).fluentPut("skuId", "" + skuId).fluentPut("type", type)
                .fluentPut("justCommissionStr", just).fluentPut("recommendType", 1).fluentPut("recommendCommissionStr", "1")
                .fluentPut("operatorType", 1));
    }

    /** A page of the store's ordinary community goods, seen from province 440000 unless given. */
    private JSONObject page(JSONObject query) {
        // putIfAbsent lets a caller override the page size and province, while storeId, group and
        // type are always forced.
        query.putIfAbsent("pageSize", 10);
        query.putIfAbsent("province", "440000");
        return ok("/underline/goods/getListByPage", query.fluentPut("storeId", STORE).fluentPut("group", 1).fluentPut("type", 1));
    }

    /** Cart of (goodId, skuId) pairs of the community line. */
    private JSONObject cart(long... pairs) {
        JSONArray goods = new JSONArray();
        // Reads the arguments two at a time; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) {
            goods.add(new JSONObject().fluentPut("goodId", pairs[i]).fluentPut("skuId", pairs[i + 1]).fluentPut("goodGroup", 1));
        }
        return new JSONObject().fluentPut("goods", goods);
    }

    private JSONObject ok(String path, Object body) {
        JSONObject reply = (JSONObject) post(path, body);
        // The whole reply serves as the assertion message, so a failing call shows the server's
        // error.
        assertEquals(reply.toJSONString(), 200, reply.getIntValue("code"));
        return reply.getJSONObject("data");
    }

    private JSONArray okArray(String path, Object body) {
        JSONObject reply = (JSONObject) post(path, body);
        assertEquals(reply.toJSONString(), 200, reply.getIntValue("code"));
        return reply.getJSONArray("data");
    }

    private static JSONObject find(JSONArray goods, long goodId) {
        // get() throws NoSuchElementException when the good is absent, which fails the test.
        return goods.stream().map(g -> (JSONObject) g).filter(g -> g.getLongValue("goodId") == goodId).findFirst().get();
    }

    private static Set<Long> ids(JSONArray goods) {
        // Reads goodId as a Long so the result compares equal to ids(long...), which boxes the
        // same way.
        return goods.stream().map(g -> ((JSONObject) g).getLong("goodId")).collect(Collectors.toSet());
    }

    private static Set<Long> ids(long... goodIds) {
        return Arrays.stream(goodIds).boxed().collect(Collectors.toSet());
    }
}
