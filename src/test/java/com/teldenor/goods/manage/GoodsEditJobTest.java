/*
 * Drives the good-editing endpoints under /underline/goods/ over HTTP for the COMMUNITY, SUBJECT
 * and PARCEL goods groups, using the helpers of GoodsManageJobSupport. Most tests make a good
 * first, then post an edit and check both the reply and the rows that jdbc reads back. Those rows
 * cover the good, stock, SKU, commission, pick-up, sales-rule and change-log tables. Accepted
 * replies are read through data or dataText and refusals through message. One test puts a spec
 * value into the remote cache goods:spec:value: and checks that an SKU edit of a sold good removes
 * it.
 */
package com.teldenor.goods.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alicp.jetcache.Cache;
import com.alicp.jetcache.anno.CacheType;
import com.alicp.jetcache.anno.CreateCache;
import com.teldenor.goods.persistence.dao.standard.GoodsSpecValueDao;
import com.teldenor.goods.persistence.po.standard.GGoodsSpecValue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The jobs that save the parts of a good: base data, rich text, pick-up, commission, sale rules,
 * SKUs, and the after-sale types read back from the base data.
 */
public class GoodsEditJobTest extends GoodsManageJobSupport {

    private static final String GOODS = "/underline/goods/";

    /**
     * The remote cache is opened here under this name, with a 10,800-second (three-hour) expiry,
     * so the test can fill and read it.
     */
    @CreateCache(name = "goods:spec:value:", expire = 10800, cacheType = CacheType.REMOTE)
    private Cache<Long, GGoodsSpecValue> specValueCache;

    /**
     * Reads spec values straight from storage, bypassing the cache.
     */
    @Autowired
    private GoodsSpecValueDao specValueDao;

    @Test
    public void addOrUpdateAddsThenEditsAGood() {
        // nanoTime makes the title unique, so the lookup by title below finds one row.
        String title = "old " + System.nanoTime();
        JSONObject add = json("isAdd", true, "storeId", "1001", "supplierId", "7001", "goodGroup", COMMUNITY,
                "title", title, "shortTitle", "old", "price", 10, "originalPrice", 12);
        assertTrue(((JSONObject) post(GOODS + "addOrUpdate", add)).getBooleanValue("success"));
        long goodId = jdbc.queryForObject("select good_id from g_goods where title = ?", Long.class, title);
        assertEquals(1001L, ((Number) goodColumn("store_id", goodId)).longValue());
        // with no stock row the detail is null; commission/edit reads the cached base view the add left
        JSONObject detail = (JSONObject) post(GOODS + "getDetailById", json("id", goodId));
        assertEquals(Arrays.asList(true, null), Arrays.asList(detail.getBoolean("success"), detail.get("data")));
        data(post(GOODS + "commission/edit", json("storeId", "1001", "userId", "tester", "goodId", String.valueOf(goodId), "type", 1,
                "justCommissionStr", "2", "recommendType", 1, "recommendCommissionStr", "1", "operatorType", 1)));

        // The edit sends only goodId, supplierId and title. The title and supplier change in
        // g_goods.
        post(GOODS + "addOrUpdate", json("isAdd", false, "goodId", String.valueOf(goodId), "supplierId", "7009",
                "title", title + " 2"));
        assertEquals(title + " 2", goodColumn("title", goodId));
        assertEquals(7009L, ((Number) goodColumn("supplier_id", goodId)).longValue());
        // An edit without goodId is refused before anything is saved.
        assertEquals("商品ID不能为空", message(post(GOODS + "addOrUpdate", json("isAdd", false, "supplierId", "1"))));
    }

    @Test
    public void baseEditAddsAndEditsGoodsOfBothLinesWithChangeLogs() {
        for (int group : new int[]{COMMUNITY, SUBJECT}) {
            JSONObject dto = goodBody(group, freshSupplier());
            // base/edit with the body from goodBody adds a new good.
            JSONObject added = data(post(GOODS + "base/edit", dto));
            long goodId = added.getLongValue("goodId");
            // A new good starts at status 2, and the 30 units in the reply match its stock row.
            assertEquals(2, added.getIntValue("status"));
            assertEquals(30, added.getIntValue("qty"));
            assertEquals(30, jdbc.queryForObject("select usable_qty from g_goods_stock where sku_id = ?", Integer.class, goodId).intValue());
            assertEquals(group, ((Number) goodColumn("good_group", goodId)).intValue());

            dto.put("isAdd", false);
            dto.put("goodId", String.valueOf(goodId));
            dto.put("title", "edited " + goodId);
            dto.put("price", 45);
            // Same body with isAdd false and the good's id, so this request edits instead of
            // adding.
            JSONObject edited = data(post(GOODS + "base/edit", dto));
            // compareTo ignores scale, so 45 and 45.00 count as equal.
            assertEquals(0, new BigDecimal("45.00").compareTo(edited.getBigDecimal("price")));
            assertEquals("edited " + goodId, goodColumn("title", goodId));
            // Each changed field gets a change-log row. The price is logged at two decimals, as
            // "45.00".
            assertEquals("edited " + goodId, loggedValue(goodId, "title"));
            assertEquals("45.00", loggedValue(goodId, "price"));
        }
    }

    @Test
    public void baseEditChecksPricesLinesAndState() {
        JSONObject subject = goodBody(SUBJECT, freshSupplier());
        subject.remove("totalCommission");
        // A SUBJECT good without totalCommission is refused.
        assertEquals("课代表商品，总佣金不能为空或者小于等于0～", message(post(GOODS + "base/edit", subject)));
        JSONObject community = goodBody(COMMUNITY, freshSupplier());
        community.remove("costPrice");
        // A COMMUNITY good without costPrice is refused, unlike the SUBJECT case below.
        assertEquals("成本价不能为空或0", message(post(GOODS + "base/edit", community)));
        // a subject good without a cost price costs 0.01
        subject.put("totalCommission", 5);
        subject.remove("costPrice");
        assertEquals("0.01", data(post(GOODS + "base/edit", subject)).getBigDecimal("costPrice").toPlainString());
        JSONObject parcel = goodBody(PARCEL, freshSupplier());
        // A group price of 41 is refused as larger than the sale price.
        parcel.put("groupPrice", 41);
        assertEquals("推广费不能大于售价", message(post(GOODS + "base/edit", parcel)));
        JSONObject group = goodBody(COMMUNITY, freshSupplier());
        group.put("storeId", "0");
        // A store-0 group good priced at 50 is refused, because its group price may not reach the
        // original price.
        group.put("groupPrice", 50);
        assertEquals("集团商品售价不能高于或等于原价", message(post(GOODS + "base/edit", group)));
        group.put("groupPrice", 20);
        group.remove("price"); // a group good sells at its group price and may have no price
        assertEquals(0, new BigDecimal("20.00").compareTo(data(post(GOODS + "base/edit", group)).getBigDecimal("groupPrice")));
        // Goods group 9 is not a known line, so it is refused.
        JSONObject noLine = goodBody(9, freshSupplier());
        assertEquals("产品线类型设置有误", message(post(GOODS + "base/edit", noLine)));

        long goodId = newGood(COMMUNITY);
        // Status 1 puts the good on sale.
        post(GOODS + "status/edit", json("goodId", String.valueOf(goodId), "status", 1));
        JSONObject edit = goodBody(COMMUNITY, freshSupplier());
        edit.put("isAdd", false);
        edit.put("goodId", String.valueOf(goodId));
        // Goods on sale cannot be edited.
        assertEquals("上架中的商品不能编辑", message(post(GOODS + "base/edit", edit)));
        edit.remove("goodId");
        // Without goodId the edit is refused.
        assertEquals("商品ID不能为空", message(post(GOODS + "base/edit", edit)));
    }

    @Test
    public void subjectEditKeepsThePromotionFeeAboveTheCommissionTotal() {
        JSONObject dto = goodBody(SUBJECT, freshSupplier());
        long goodId = newGood(dto);
        // Fixed amounts of 8 for the operator and 4 for the store add up to 12 in commission.
        data(post(GOODS + "commission/edit", json("storeId", "1001", "userId", "tester", "goodId", String.valueOf(goodId),
                "type", 1, "recommendType", 1, "operatorType", 1, "operatorCommissionStr", "8", "storeCmmType", 1,
                "storeCommissionStr", "4")));
        dto.put("isAdd", false);
        dto.put("goodId", String.valueOf(goodId));
        dto.put("groupPrice", 11);
        // A group price of 11 is below the commission total of 12, so it is refused. 12 equals the
        // total and is accepted.
        assertEquals("更改的推广费不能低于佣金设置总和", message(post(GOODS + "base/edit", dto)));
        dto.put("groupPrice", 12);
        assertEquals("12.00", data(post(GOODS + "base/edit", dto)).getBigDecimal("groupPrice").toPlainString());
    }

    @Test
    public void ossEditThenOssGetRoundTripsTheDetailText() {
        for (int group : new int[]{COMMUNITY, SUBJECT}) {
            long goodId = newGood(group);
            String html = "<p>详情 " + goodId + "</p>";
            // The URL returned ends with the file name stored in goods_detail_oss, for SUBJECT
            // goods as well, under the community html path.
            String url = dataText(post(GOODS + "oss/edit", json("goodId", goodId, "goodsDetailOss", html)));
            String fileName = (String) goodColumn("goods_detail_oss", goodId);
            assertTrue(url.endsWith("/underline/goods/community/html/" + fileName));
            // oss/get with that file name returns the posted HTML unchanged.
            assertEquals(html, dataText(post(GOODS + "oss/get", json("html", fileName))));
        }
        // Without goodId the detail text is refused.
        assertEquals("商品ID有误", message(post(GOODS + "oss/edit", json("goodsDetailOss", "<p>x</p>"))));
        // An unknown file name returns an empty string rather than a refusal.
        assertEquals("", dataText(post(GOODS + "oss/get", json("html", "missing.html"))));
    }

    @Test
    public void pickUpEditSavesTheRuleTheDetailThenShows() {
        long community = newGood(COMMUNITY);
        // Pick-up type 1 takes a number of days as value. Type 2 takes a millisecond time.
        JSONObject fixed = data(post(GOODS + "pickUp/edit", json("goodId", String.valueOf(community), "type", 1, "value", "3", "userId", "tester")));
        assertEquals("固定天数", fixed.getString("pickUpTypeDesc"));
        long subject = newGood(SUBJECT);
        JSONObject custom = data(post(GOODS + "pickUp/edit", json("goodId", String.valueOf(subject), "type", 2, "value", "1800000000000")));
        assertEquals("指定日期", custom.getString("pickUpTypeDesc"));
        // Each good keeps one pick-up row, holding the type and value as sent.
        assertEquals("3", jdbc.queryForObject("select value from g_goods_community_pick_up where good_id = ?", String.class, community));
        assertEquals(2, jdbc.queryForObject("select type from g_goods_community_pick_up where good_id = ?", Integer.class, subject).intValue());

        // The detail builds an arrival notice text from the pick-up rule.
        String notice = data(post(GOODS + "getDetailById", json("id", community))).getJSONObject("extend").getString("arrivalNotice");
        assertTrue(notice, notice.startsWith("今天下单，预计") && notice.endsWith("提货。"));
        // Pick-up type 9 is refused.
        assertEquals("未支持的提货时间类型", message(post(GOODS + "pickUp/edit", json("goodId", String.valueOf(community), "type", 9))));
    }

    @Test
    public void commissionEditTwiceWritesChangeRows() {
        long goodId = newGood(COMMUNITY);
        JSONObject money = json("storeId", "1001", "userId", "first", "goodId", String.valueOf(goodId), "type", 1,
                "justCommissionStr", "2", "recommendType", 1, "recommendCommissionStr", "1", "operatorType", 1);
        // Type 1 saves the amount as given, to four decimals: 2 becomes 2.0000.
        assertEquals("2.0000", data(post(GOODS + "commission/edit", money)).getBigDecimal("justCommission").toPlainString());
        money.put("userId", "second");
        money.put("type", 2);
        money.put("justCommissionStr", "10");
        JSONObject percent = data(post(GOODS + "commission/edit", money));
        // Type 2 turns the 10 into 0.1000, a fraction of one.
        assertEquals("0.1000", percent.getBigDecimal("justCommission").toPlainString());

        // The log stores the commission row's id as a string, so it is converted before the
        // lookup.
        Object id = jdbc.queryForObject("select id from g_goods_community_commission where good_id = ?", Long.class, goodId);
        List<String> rows = jdbc.queryForList("select concat(field, ':', previous_val_desc, '>', current_val_desc, ':', update_user, ':', store_id)"
                + " from s_entity_modify_logs where entity = 'GGoodsCommunityCommission' and entity_id = ?", String.class, String.valueOf(id));
        // Only type and justCommission changed, so only two log rows exist. Both carry the second
        // user and store 1001.
        assertEquals(2, rows.size());
        assertTrue(rows.toString(), rows.contains("type:固定金额>百分比:second:1001"));
        assertTrue(rows.toString(), rows.contains("justCommission:2.0000>0.1000:second:1001"));
    }

    @Test
    public void commissionEditChecksTotalsAgainstPriceAndPromotionFee() {
        long community = newGood(COMMUNITY);
        JSONObject dto = json("storeId", "1001", "userId", "tester", "goodId", String.valueOf(community), "type", 1,
                "justCommissionStr", "30", "recommendType", 1, "recommendCommissionStr", "11", "operatorType", 1);
        // Commissions of 30 and 11 add up to 41, which is more than the good's price, so the edit
        // is refused.
        assertEquals("总佣金不能超过商品售价", message(post(GOODS + "commission/edit", dto)));
        dto.put("recommendCommissionStr", "-1");
        // A negative commission is refused.
        assertEquals("推荐团长佣金设置有误", message(post(GOODS + "commission/edit", dto)));
        dto.remove("storeId");
        // Without storeId the edit is refused.
        assertEquals("店铺ID不能为空", message(post(GOODS + "commission/edit", dto)));

        long subject = newGood(SUBJECT);
        JSONObject ad = json("storeId", "1001", "userId", "tester", "goodId", String.valueOf(subject), "type", 1,
                "recommendType", 1, "operatorType", 1, "operatorCommissionStr", "15", "storeCmmType", 1,
                "storeCommissionStr", "3", "vipType", 1, "vipCommissionStr", "2", "parentType", 2, "parentCommissionStr", "5");
        // Operator 15, store 3 and vip 2 add up to 20 in fixed amounts, plus a parent share of 5
        // at type 2. That total is above the promotion fee, so the edit is refused.
        assertEquals("推广费不能低于佣金设置总和", message(post(GOODS + "commission/edit", ad)));
        ad.put("operatorCommissionStr", "5");
        // Lowering the operator amount to 5 brings the total within the fee.
        JSONObject saved = data(post(GOODS + "commission/edit", ad));
        // The parent's type 2 value of 5 is stored as 0.0500. The operator's fixed 5 is stored as
        // 5.0000.
        assertEquals("0.0500", saved.getBigDecimal("parentCommission").toPlainString());
        assertEquals("5.0000", jdbc.queryForObject("select operator_commission from g_goods_community_commission where good_id = ?",
                BigDecimal.class, subject).toPlainString());
    }

    @Test
    public void commissionEditTakesPercentTypesAsSharesOfThePromotionFee() {
        long parcel = newGood(PARCEL);
        JSONObject saved = data(post(GOODS + "commission/edit", json("storeId", "1001", "userId", "tester", "goodId", String.valueOf(parcel),
                "type", 2, "justCommissionStr", "10", "recommendType", 2, "recommendCommissionStr", "5", "operatorType", 1, "operatorCommissionStr", "2")));
        // Both percent types are stored as fractions: 10 becomes 0.1000 and 5 becomes 0.0500.
        assertEquals("0.1000 0.0500", saved.getBigDecimal("justCommission").toPlainString() + " " + saved.getBigDecimal("recommendCommission").toPlainString());

        long subject = newGood(SUBJECT);
        // A store share of 150 percent is one and a half times the promotion fee, so it always
        // exceeds the fee and is refused.
        assertEquals("推广费不能低于佣金设置总和", message(post(GOODS + "commission/edit", json("storeId", "1001", "userId", "tester",
                "goodId", String.valueOf(subject), "type", 1, "recommendType", 1, "operatorType", 1, "storeCmmType", 2, "storeCommissionStr", "150"))));
    }

    @Test
    public void saleRulesEditStoresCityAndMemberRulesOfCommunityGoodsOnly() {
        long community = newGood(COMMUNITY);
        // 440100 names 440000 as its parent, and 440000 is also selected. 330100 names a parent
        // that is not selected. Member id 5 is sent twice.
        JSONObject dto = json("goodId", String.valueOf(community), "userId", "tester",
                "cityValues", JSONArray.parse("[{id:440000,parentId:0},{id:440100,parentId:440000},{id:330100,parentId:330000}]"),
                "memberValue", JSONArray.parse("[{id:5},{id:5},{id:7}]"));
        data(post(GOODS + "saleRules/edit", dto));
        String sql = "select group_concat(concat(type, '=', value) order by type) from g_goods_community_sales_rules where good_id = ?";
        // Type 1 keeps 440000 and 330100 but drops 440100, since its parent is already there. Type
        // 2 keeps 5 and 7, each once.
        assertEquals("1=440000,330100,2=5,7", jdbc.queryForObject(sql, String.class, community));
        // An empty cityValues list clears the type 1 rows. memberValue is left out, so the type 2
        // rows stay.
        data(post(GOODS + "saleRules/edit", json("goodId", String.valueOf(community), "cityValues", new JSONArray())));
        assertEquals("2=5,7", jdbc.queryForObject(sql, String.class, community));

        long subject = newGood(SUBJECT);
        dto.put("goodId", String.valueOf(subject));
        data(post(GOODS + "saleRules/edit", dto));
        // The accepted edit saves no rows for a SUBJECT good, so group_concat returns null.
        assertNull(jdbc.queryForObject(sql, String.class, subject));
        // A goodId that is not a number is refused.
        assertEquals("商品ID有误", message(post(GOODS + "saleRules/edit", json("goodId", "abc"))));
    }

    @Test
    public void saleRulesEditThatEmptiesTheExcludedAreasShowsInTheParcelDetail() {
        long parcel = newGood(PARCEL);
        data(post(GOODS + "saleRules/edit", json("goodId", String.valueOf(parcel), "excludedAreas", JSONArray.parse("[{id:440000,parentId:0}]"))));
        // The posted excluded area is added after four ids that appear in the parcel detail
        // anyway.
        assertEquals("650000,540000,630000,150000,440000", data(post(GOODS + "getDetailById", json("id", parcel))).getString("shopNotArea"));
        data(post(GOODS + "saleRules/edit", json("goodId", String.valueOf(parcel), "excludedAreas", new JSONArray())));
        // Emptying excludedAreas removes the added id and leaves the four fixed ids.
        assertEquals("650000,540000,630000,150000", data(post(GOODS + "getDetailById", json("id", parcel))).getString("shopNotArea"));
    }

    @Test
    public void addSkusSavesSkusWithStockAndOpensSpecs() {
        for (int group : new int[]{COMMUNITY, SUBJECT}) {
            long goodId = newGood(group);
            JSONObject dto = json("goodId", goodId, "goodGroup", group, "storeId", 1001, "userId", "tester", "skuInfos",
                    JSONArray.parse("[{price:20,originalPrice:30,costPrice:8,groupPrice:5,totalCommission:1,totalQty:5,specExtends:[{name:'尺寸',value:'L',needImg:0}]},"
                            + "{price:22,originalPrice:30,costPrice:8,groupPrice:5,totalCommission:1,totalQty:0,specExtends:[{name:'尺寸',value:'XL',needImg:0}]}]"));
            // One spec value in parentheses becomes the SKU name, for example "(L)".
            JSONArray skus = data(post(GOODS + "addSkus", dto)).getJSONArray("skus");
            assertEquals("(L)", skus.getJSONObject(0).getString("skuName"));
            // Saving SKUs marks the good with is_skued 1.
            assertEquals(1, ((Number) goodColumn("is_skued", goodId)).intValue());
            // Each SKU gets its own stock row, even the one with a qty of 0.
            assertEquals("(L)=5,(XL)=0", jdbc.queryForObject("select group_concat(concat(k.sku_name, '=', s.usable_qty) order by k.sku_name)"
                    + " from g_goods_sku k join g_goods_stock s on s.sku_id = k.sku_id where k.good_id = ?", String.class, goodId));
        }
        long goodId = newGood(COMMUNITY);
        // A request without skuInfos is refused.
        assertEquals("sku信息不能为空哦～", message(post(GOODS + "addSkus", json("goodId", goodId, "goodGroup", 1))));

        // SKUs sharing a spec type and value list each type once, and each value once under it
        JSONArray rules = data(post(GOODS + "addSkus", json("goodId", goodId, "goodGroup", 1, "storeId", 1001, "userId", "tester", "skuInfos",
                JSONArray.parse("[{price:20,originalPrice:30,costPrice:8,groupPrice:5,totalQty:1,specExtends:[{name:'色',value:'红',needImg:0},{name:'码',value:'L',needImg:0}]},"
                        + "{price:20,originalPrice:30,costPrice:8,groupPrice:5,totalQty:1,specExtends:[{name:'色',value:'红',needImg:0},{name:'码',value:'XL',needImg:0}]}]")))).getJSONArray("rules");
        // Two rules for the two spec types: the first lists one value, red, and the second lists
        // two, L and XL.
        assertEquals(Arrays.asList(2, 1, 2), Arrays.asList(rules.size(), rules.getJSONObject(0).getJSONArray("items").size(),
                rules.getJSONObject(1).getJSONArray("items").size()));
    }

    @Test
    public void addSkusOfASoldGoodEvictsTheCachedSpecValueWhoseImageItChanges() {
        long goodId = newGood(COMMUNITY);
        String sku = "[{price:20,originalPrice:30,costPrice:8,groupPrice:5,totalQty:1,specExtends:[{name:'色',value:'红',needImg:1,image:'a.png'}]}]";
        JSONObject dto = json("goodId", goodId, "goodGroup", COMMUNITY, "storeId", 1001, "userId", "tester", "skuInfos", JSONArray.parse(sku));
        long skuId = data(post(GOODS + "addSkus", dto)).getJSONArray("skus").getJSONObject(0).getLongValue("skuId");
        // Reads the ids of the spec type and spec value that the first save created.
        Map<String, Object> spec = jdbc.queryForMap("select spec_type_id t, id v from g_goods_spec_value where good_id = ?", goodId);
        long value = ((Number) spec.get("v")).longValue();
        // Puts the value into the remote cache, so the test can check that the next save evicts
        // it.
        specValueCache.put(value, specValueDao.findOne(value));
        // The stock record makes the good count as sold before the second save.
        jdbc.update("insert into g_goods_stock_record (id, good_id, sku_id, business_no) values (?, ?, ?, 1)", skuId, goodId, skuId);

        // The SKU is sent again with its own skuId, status 2, the saved spec ids and a new image,
        // so this save edits the existing SKU and spec value.
        dto.put("skuInfos", JSONArray.parse(sku.replace("{name", "{specTypeId:" + spec.get("t") + ",specValueId:" + value + ",name")
                .replace("a.png", "b.png").replace("{price", "{skuId:" + skuId + ",status:2,price")));
        data(post(GOODS + "addSkus", dto));
        assertEquals("b.png", specValueDao.findOne(value).getImage());
        // The spec value now holds the new image, and its cache entry is gone.
        assertNull(specValueCache.get(value));
    }

    @Test
    public void afterSaleTypesReadsTheParcelSetting() {
        JSONObject parcel = goodBody(PARCEL, freshSupplier());
        parcel.put("afterSaleType", new int[]{1, 3});
        long parcelId = newGood(parcel);
        // A PARCEL good returns the after-sale types it was saved with.
        assertEquals("[1,3]", dataText(post(GOODS + "afterSaleTypes", json("id", parcelId))));
        JSONObject community = goodBody(COMMUNITY, freshSupplier());
        community.put("afterSaleType", new int[]{1, 3});
        long communityId = newGood(community);
        // A COMMUNITY good returns an empty list even though types were posted. A request without
        // an id returns an empty list too.
        assertEquals("[]", dataText(post(GOODS + "afterSaleTypes", json("id", communityId))));
        assertEquals("[]", dataText(post(GOODS + "afterSaleTypes", json())));
    }
}
