/*
 * Checks /underline/goods/ jobs whose answers come from settings or the system-parameter service,
 * and the background update of a good's sales and access counts. Replies are read through dataText
 * and message from GoodsManageJobSupport. Because the count update runs asynchronously, its test
 * polls the g_goods row instead of reading it once.
 */
package com.teldenor.goods.manage;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The jobs that echo settings or the system-parameter service, and the asynchronous count update.
 */
public class GoodsSettingsJobTest extends GoodsManageJobSupport {

    private static final String GOODS = "/underline/goods/";

    @Test
    public void areaNamesComeFromTheSystemServiceLeavingOutExcludedAreas() {
        assertEquals("广东省广州市", dataText(post(GOODS + "area?code=440100", "{}")));
        // 650000 is one of excluded.area.default
        assertEquals("", dataText(post(GOODS + "area?code=650000", "{}")));
        // Leaving out the code parameter fails in request binding, and the reply's message carries
        // the framework's missing-parameter text.
        assertEquals("Required Integer parameter 'code' is not present", message(post(GOODS + "area", "{}")));
    }

    @Test
    public void testAndTestUpdateEchoTheExcludedAreaSettings() {
        assertEquals("新疆、西藏、青海、内蒙古", dataText(post(GOODS + "test", "{}")));
        assertEquals("650000,540000,630000,150000", dataText(post(GOODS + "testUpdate", "{}")));
    }

    @Test
    public void updateGoodCountAddsSalesAndAccessesInTheBackground() throws InterruptedException {
        long community = newGood(COMMUNITY);
        long subject = newGood(SUBJECT);
        // SALES with count 3 should raise sales_count by 3, while ACCESS with no count, on the
        // next line, raises access_count by exactly 1.
        data(post(GOODS + "updateGoodCount", json("goodUpdateEnum", "SALES", "id", community, "count", 3)));
        data(post(GOODS + "updateGoodCount", json("goodUpdateEnum", "ACCESS", "id", subject)));
        // without a kind the background update fails on its own; the reply is still ok
        data(post(GOODS + "updateGoodCount", json("id", community, "count", 5)));
        // Joining both counters into one string lets one comparison check a row, so "3/0" means 3
        // sales and 0 accesses.
        String sql = "select concat(sales_count, '/', access_count) from g_goods where good_id = ?";
        // Polls at most 50 times, 100 ms apart (about 5 s), and stops early once both rows match;
        // "3/0" rather than "8/0" also shows the kind-less update added nothing.
        for (int i = 0; i < 50 && !("0/1".equals(jdbc.queryForObject(sql, String.class, subject))
                && "3/0".equals(jdbc.queryForObject(sql, String.class, community))); i++) {
            Thread.sleep(100);
        }
        assertEquals("0/1", jdbc.queryForObject(sql, String.class, subject));
        assertEquals("3/0", jdbc.queryForObject(sql, String.class, community));
    }
}
