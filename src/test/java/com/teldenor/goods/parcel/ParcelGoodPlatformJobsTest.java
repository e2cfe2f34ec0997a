/*
 * Exercises the parcel goods HTTP jobs with the platform flag on, posting JSON bodies and checking
 * replies against the goods served by the product-service stub. Stock tests read quantities
 * through the service's getStockInfo before changing them and undo each change in a finally block,
 * because the stub keeps stock across runs. The view-count tests unwrap the service bean, replace
 * its goodParcelPlatformFeign field with a JDK proxy that records or fails selected calls, and put
 * the real client back in finally. The lock, mgrLock and data helpers build the request bodies and
 * unwrap successful replies.
 */
package com.teldenor.goods.parcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hs.productservice.api.proto.getdetailbyid.ProductServiceApiGetDetailById;
import com.hs.productservice.api.proto.lockuserstock.ProductServiceApiStockService;
import com.hs.productservice.api.proto.updategoodsviewcount.ProductServiceApiUpdateGoodsViewCount;
import com.teldenor.common.biz.pojo.response.goods.query.GoodsStockVO;
import com.teldenor.goods.JobTestBase;
import com.teldenor.goods.biz.parcel.ParcelGoodPlatformService;
import com.teldenor.goods.platform.feign.GoodParcelPlatformFeign;
import com.teldenor.goods.platform.feign.GoodSubjectPlatformFeign;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The parcel goods jobs with good.platform.enable true: served by the product service stub
 * (parcel goods 20001, one SKU, and 20002, SKUs 2000201/2000202). The stub keeps its stock
 * between runs, so stock is read before a change, and every change is undone.
 */
@TestPropertySource(properties = "good.platform.enable=true")
public class ParcelGoodPlatformJobsTest extends JobTestBase {

    /**
     * Base path of the parcel jobs; each test appends the job name.
     */
    private static final String PARCEL = "/underline/goods/parcel/";

    @Autowired
    private ParcelGoodPlatformService<?, ?> platformService;

    @Autowired
    private GoodParcelPlatformFeign parcelFeign;

    @Autowired
    private GoodSubjectPlatformFeign subjectFeign;

    @Autowired
    private JdbcTemplate jdbc;

    @Test
    public void getListByPageGivesTheStubsParcelGoods() {
        // Page 1 of size 10 in good group 2; data fails the test unless the reply has success
        // true.
        JSONObject page = data(post(PARCEL + "getListByPage", new JSONObject().fluentPut("currentPage", 1)
                .fluentPut("pageSize", 10).fluentPut("group", 2)));
        assertEquals(1, page.getIntValue("currentPage"));
        JSONObject first = page.getJSONArray("content").getJSONObject(0);
        assertEquals(20001L, first.getLongValue("goodId"));
        // toPlainString keeps the scale, so the price must come back as 59.90 and not 59.9.
        assertEquals("59.90", first.getBigDecimal("price").toPlainString());
        assertEquals(20002L, page.getJSONArray("content").getJSONObject(1).getLongValue("goodId"));
    }

    @Test
    public void getDetailByIdGivesTheStubsGoodAndPassesOnItsRefusal() {
        JSONObject detail = data(post(PARCEL + "getDetailById", new JSONObject().fluentPut("id", 20001)));
        assertEquals("55.00", detail.getBigDecimal("groupPrice").toPlainString());
        assertEquals("3.00", detail.getBigDecimal("commission").toPlainString());
        assertEquals("新疆、西藏、青海、内蒙古,新疆,西藏", detail.getString("excludedAreaDesc"));
        assertEquals(2, detail.getJSONArray("detailImages").size());

        // The reply is not passed through data because this call fails; the message wraps the
        // stub's own refusal for the unknown id 1.
        JSONObject refused = (JSONObject) post(PARCEL + "getDetailById", new JSONObject().fluentPut("id", 1));
        assertEquals("查询详情遇到点小问题哦【商品不存在: 1】，请稍后再试~", refused.getString("message"));
    }

    @Test
    public void getDetailByIdListMapsBothGoodsBySku() {
        JSONArray goods = new JSONArray();
        // With no skuId this entry is keyed in the reply map by its good id, "20001"; the next
        // entry, which has a skuId, is keyed by "2000202".
        goods.add(new JSONObject().fluentPut("goodId", 20001).fluentPut("goodGroup", 2));
        goods.add(new JSONObject().fluentPut("goodId", 20002).fluentPut("skuId", 2000202).fluentPut("goodGroup", 2));
        JSONObject map = data(post(PARCEL + "getDetailByIdList", new JSONObject().fluentPut("goods", goods)));
        assertEquals(2, map.size());
        assertEquals("59.90", map.getJSONObject("20001").getBigDecimal("price").toPlainString());
        assertEquals("228.00", map.getJSONObject("2000202").getBigDecimal("price").toPlainString());
    }

    @Test
    public void lockUserStockByListLocksBothAndRefusesMoreThanTheStock() {
        // Usable quantities are read first because the stub keeps stock from earlier runs, so the
        // checks compare against these values rather than fixed numbers.
        int usableA = stock(20001L, 20001L).getUsableQty();
        int usableB = stock(20002L, 2000201L).getUsableQty();
        // One order locks 2 units of good 20001 and 1 unit of sku 2000201.
        post(PARCEL + "lockUserStockByList", lock("USER_LOCK_ADD", 2, 1));
        try {
            assertEquals(usableA - 2, (int) stock(20001L, 20001L).getUsableQty());
            assertEquals(usableB - 1, (int) stock(20002L, 2000201L).getUsableQty());

            // After the first lock sku 2000201 has usableB - 1 left, so asking for usableB is
            // short by one and the whole list is refused; the next assertion shows the 1 unit for
            // 20001 in the same list was not locked either.
            JSONObject refused = (JSONObject) post(PARCEL + "lockUserStockByList", lock("USER_LOCK_ADD", 1, usableB));
            assertTrue(refused.getString("message"), refused.getString("message").contains("库存不足: sku 2000201"));
            assertEquals(usableA - 2, (int) stock(20001L, 20001L).getUsableQty());
        } finally {
            // Releases only the first lock, since the refused list locked nothing.
            post(PARCEL + "lockUserStockByList", lock("USER_LOCK_REDUCE", 2, 1));
        }
    }

    @Test
    public void viewCountsAddUpInTheCacheAndReachTheStubOnFlush() throws Exception {
        // Records what the flushes (ours and the 10 s schedule's) send for the key, and the replies.
        Object service = AopTestUtils.getUltimateTargetObject(platformService);
        AtomicInteger sent = new AtomicInteger();
        AtomicInteger refusals = new AtomicInteger();
        // Every call is forwarded to the real client; only view-count replies for sku 2000202 are
        // counted, adding the views sent and one refusal for each status other than 200.
        GoodParcelPlatformFeign recorder = (GoodParcelPlatformFeign) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {GoodParcelPlatformFeign.class}, (proxy, method, args) -> {
                    Object reply = method.invoke(parcelFeign, args);
                    if (reply instanceof ProductServiceApiUpdateGoodsViewCount.UpdateGoodsViewCountResponseJsonResult
                            && ((ProductServiceApiUpdateGoodsViewCount.UpdateGoodsViewCountDTO) args[0]).getSkuId() == 2000202L) {
                        sent.addAndGet(((ProductServiceApiUpdateGoodsViewCount.UpdateGoodsViewCountDTO) args[0]).getViewcount());
                        refusals.addAndGet(((ProductServiceApiUpdateGoodsViewCount.UpdateGoodsViewCountResponseJsonResult) reply).getStatus() == 200 ? 0 : 1);
                    }
                    return reply;
                });
        // From here on both this test's flush and the scheduled flush go through the recorder.
        ReflectionTestUtils.setField(service, "goodParcelPlatformFeign", recorder);
        try {
            // fluentPut returns the same object, so the second post sends this body with viewcount
            // overwritten to 3.
            JSONObject view = new JSONObject().fluentPut("goodId", 20002).fluentPut("skuId", 2000202);
            post(PARCEL + "viewCount", view.fluentPut("viewcount", 2));
            post(PARCEL + "viewCount", view.fluentPut("viewcount", 3));
            // A scheduled flush can run between the posts, so the 2 + 3 = 5 views may be split
            // between the cache and what was already sent, but together they must make 5.
            assertEquals(5, cachedViews() + sent.get());

            post(PARCEL + "viewCountCache", "{}");
            // Waits at most 50 × 100 ms = 5 s for all 5 views to reach the stub.
            for (int i = 0; i < 50 && sent.get() < 5; i++) {
                Thread.sleep(100);
            }
            assertEquals(5, sent.get());
            assertEquals(0, refusals.get());
            assertEquals(0, cachedViews());
        } finally {
            // Restored even on failure so later tests use the real client.
            ReflectionTestUtils.setField(service, "goodParcelPlatformFeign", parcelFeign);
        }
    }

    @Test
    public void scheduledViewCountFlushGoesOnAfterACallThrows() throws Exception {
        // The schedule's first view-count call throws; its later runs must still send new views.
        Object service = AopTestUtils.getUltimateTargetObject(platformService);
        AtomicInteger calls = new AtomicInteger();
        AtomicInteger sent = new AtomicInteger();
        // The first view-count call for sku 2000201 throws before reaching the stub and adds
        // nothing to sent; every later call adds its count and is forwarded.
        GoodParcelPlatformFeign throwsOnce = (GoodParcelPlatformFeign) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {GoodParcelPlatformFeign.class}, (proxy, method, args) -> {
                    if (args != null && args[0] instanceof ProductServiceApiUpdateGoodsViewCount.UpdateGoodsViewCountDTO
                            && ((ProductServiceApiUpdateGoodsViewCount.UpdateGoodsViewCountDTO) args[0]).getSkuId() == 2000201L) {
                        if (calls.getAndIncrement() == 0) {
                            throw new IllegalStateException("read timed out");
                        }
                        sent.addAndGet(((ProductServiceApiUpdateGoodsViewCount.UpdateGoodsViewCountDTO) args[0]).getViewcount());
                    }
                    return method.invoke(parcelFeign, args);
                });
        ReflectionTestUtils.setField(service, "goodParcelPlatformFeign", throwsOnce);
        try {
            JSONObject view = new JSONObject().fluentPut("goodId", 20002).fluentPut("skuId", 2000201);
            post(PARCEL + "viewCount", view.fluentPut("viewcount", 2));
            // Waits up to 120 × 100 ms = 12 s for the schedule to make its first, failing call
            // before sending new views.
            for (int i = 0; i < 120 && calls.get() == 0; i++) {
                Thread.sleep(100);
            }
            post(PARCEL + "viewCount", view.fluentPut("viewcount", 3));
            // sent must end at exactly 3: the scheduled call after the failure is expected to
            // carry only the new 3 views, and a call carrying 5 would fail the assertion.
            for (int i = 0; i < 120 && sent.get() < 3; i++) {
                Thread.sleep(100);
            }
            assertEquals(3, sent.get());
        } finally {
            ReflectionTestUtils.setField(service, "goodParcelPlatformFeign", parcelFeign);
        }
    }

    @Test
    public void mgrLockUserStockChangesStockAndLogsIt() {
        // A unique user name lets the log query below find only this run's rows.
        String user = "mgr" + System.nanoTime();
        // Reads the current quantity, the field the management change and its log entry are about.
        int current = stock(20002L, 2000202L).getCurrentQty();
        post(PARCEL + "mgr/lockUserStock", mgrLock("BUSINESS_ADD", user));
        try {
            assertEquals(current + 1, (int) stock(20002L, 2000202L).getCurrentQty());
            // Each log row is rendered as "entity field previous>current" so the whole list can be
            // compared as one string.
            List<String> logged = jdbc.queryForList("select concat(entity_id, ' ', field, ' ', previous_val, '>', current_val)"
                    + " from s_entity_modify_logs where update_user = ? and store_id = 1001", String.class, user);
            // Exactly one row is expected; with a current quantity of 7 the list reads "[2000202
            // currentQty 7>8]".
            assertEquals("[2000202 currentQty " + current + ">" + (current + 1) + "]", logged.toString());
        } finally {
            // BUSINESS_REDUCE takes back the added unit.
            post(PARCEL + "mgr/lockUserStock", mgrLock("BUSINESS_REDUCE", user));
        }
    }

    /** Both product-service clients reach the stub and their protobuf replies decode. */
    @Test
    public void feignClientsReachTheStubAndDecodeItsReplies() {
        // Calls the client directly, without the service, to check the stub's reply decodes into
        // the protobuf result.
        ProductServiceApiGetDetailById.GetDetailByIdResponseJsonResult detail = parcelFeign.getDetailById(
                ProductServiceApiGetDetailById.GetDetailByIdRequestDTO.newBuilder().setId(20001L).build());
        assertEquals(200, detail.getStatus());
        assertEquals("59.90", detail.getData().getPrice());

        // A lock past any stock is refused by the stub without changing anything.
        ProductServiceApiStockService.LockStockByListResponseJsonResult lock = subjectFeign.lockUserStockByList(
                ProductServiceApiStockService.LockStockByListRequestDto.newBuilder().setOrderId("kdb-order-" + System.nanoTime())
                        .addLockUserStockDtos(ProductServiceApiStockService.LockUserStockDTO.newBuilder().setGoodId(30003L)
                                .setSkuId(30003L).setNum(1000000)
                                .setStockOperate(ProductServiceApiStockService.GoodStockOperateEnum.USER_LOCK_ADD))
                        .build());
        assertEquals(501, lock.getStatus());
        assertTrue(lock.getMsg(), lock.getMsg().startsWith("库存不足: sku 30003 "));
    }

    private GoodsStockVO stock(long goodId, long skuId) {
        // Stock is read through the service, the same path the jobs use.
        return platformService.getStockInfo(goodId, skuId);
    }

    /** The count localViewCounts shows for 20002:2000202 ("goodId:skuId:count"), 0 when none. */
    private int cachedViews() {
        // Entries look like "20002:2000202:5"; the text after the key is parsed (5 here) and all
        // matching entries are summed, giving 0 when none match.
        String key = "20002:2000202:";
        return ((JSONObject) post(PARCEL + "localViewCounts", "{}")).getJSONArray("data").stream().map(String::valueOf)
                .filter(v -> v.startsWith(key)).mapToInt(v -> Integer.parseInt(v.substring(key.length()))).sum();
    }

    /**
     * numA goes to good 20001 with no skuId and numB to sku 2000201 of good 20002, both with the
     * same operation; each call gets a new order id.
     */
    private static JSONObject lock(String operate, int numA, int numB) {
        JSONArray list = new JSONArray();
        list.add(new JSONObject().fluentPut("goodId", 20001).fluentPut("num", numA).fluentPut("stockOperate", operate));
        list.add(new JSONObject().fluentPut("goodId", 20002).fluentPut("skuId", 2000201).fluentPut("num", numB).fluentPut("stockOperate", operate));
        return new JSONObject().fluentPut("orderId", "order-" + System.nanoTime()).fluentPut("list", list);
    }

    /**
     * One unit of sku 2000202 for store 1001, the store the log query above filters on.
     */
    private static JSONObject mgrLock(String operate, String user) {
        return new JSONObject().fluentPut("goodId", 20002).fluentPut("skuId", 2000202).fluentPut("num", 1)
                .fluentPut("stockOperate", operate).fluentPut("storeId", "1001").fluentPut("userName", user);
    }

    private static JSONObject data(Object reply) {
        JSONObject result = (JSONObject) reply;
        // On failure the assertion message is the whole reply.
        assertTrue(String.valueOf(result), result.getBooleanValue("success"));
        return result.getJSONObject("data");
    }
}
