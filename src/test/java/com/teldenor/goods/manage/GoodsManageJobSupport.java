package com.teldenor.goods.manage;

import com.alibaba.fastjson.JSONObject;
import com.teldenor.goods.JobTestBase;

import java.util.concurrent.ThreadLocalRandom;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Shared steps of the goods management job tests: fresh goods made through /base/edit and short
 * reads of replies and rows.
 */
public abstract class GoodsManageJobSupport extends JobTestBase {

    /**
     * The goodGroup values of the three product lines.
     */
    static final int COMMUNITY = 1;
    static final int PARCEL = 2;
    static final int SUBJECT = 3;

    @Autowired
    protected JdbcTemplate jdbc;

    /** A supplier id no other run uses. */
    static long freshSupplier() {
        // A random nine-digit id, so supplier rows left by earlier runs rarely clash.
        return ThreadLocalRandom.current().nextLong(100_000_000L, 999_999_999L);
    }

    /** The body of a /base/edit add on store 1001 selling from an hour ago for ten days. */
    static JSONObject goodBody(int group, long supplierId) {
        // The sale window runs from 3,600,000 ms (one hour) ago to 10 × 86,400,000 ms (ten days)
        // ahead, so the good is inside it now.
        long now = System.currentTimeMillis();
        JSONObject dto = new JSONObject();
        dto.put("isAdd", true);
        dto.put("storeId", "1001");
        dto.put("supplierId", String.valueOf(supplierId));
        dto.put("goodGroup", group);
        dto.put("type", 1);
        dto.put("userId", "tester");
        dto.put("title", "good " + System.nanoTime());
        dto.put("shortTitle", "good");
        dto.put("goodsCategoryId", "11");
        dto.put("goodsCategoryParentId", "1");
        dto.put("detailImages", new String[]{"http://img.test/main.png"});
        // The price of 40 is above the groupPrice of 20, and the originalPrice of 50 is above
        // both. These numbers are what the price and commission checks in the tests are worked
        // against.
        dto.put("price", 40);
        dto.put("originalPrice", 50);
        dto.put("costPrice", 10);
        dto.put("groupPrice", 20);
        dto.put("totalCommission", 5);
        dto.put("qty", 30);
        dto.put("goodsSalesTimes", new long[]{now - 3_600_000L, now + 10 * 86_400_000L});
        return dto;
    }

    /** Adds a good of that product line through /base/edit and returns its id. */
    long newGood(int group) {
        return newGood(goodBody(group, freshSupplier()));
    }

    long newGood(JSONObject body) {
        return data(post("/underline/goods/base/edit", body)).getLongValue("goodId");
    }

    static JSONObject data(Object reply) {
        JSONObject json = (JSONObject) reply;
        // A failed job throws with the whole reply, so its message shows in the test output.
        if (!json.getBooleanValue("success")) {
            throw new AssertionError("job failed: " + json);
        }
        return json.getJSONObject("data");
    }

    /** The "data" of a reply as text, whether or not the job succeeded. */
    static String dataText(Object reply) {
        return ((JSONObject) reply).getString("data");
    }

    static String message(Object reply) {
        return ((JSONObject) reply).getString("message");
    }

    Object goodColumn(String column, long goodId) {
        // The column name is spliced into the SQL text; only the good id is bound.
        return jdbc.queryForObject("select " + column + " from g_goods where good_id = ?", Object.class, goodId);
    }

    /** current_val of the newest change-log row of that entity id and field, or null. */
    String loggedValue(Object entityId, String field) {
        // Gives null when there is no row, where queryForObject would throw.
        return jdbc.query("select current_val from s_entity_modify_logs where entity_id = ? and field = ?"
                        + " order by update_time desc limit 1",
                rs -> rs.next() ? rs.getString(1) : null, String.valueOf(entityId), field);
    }
}
