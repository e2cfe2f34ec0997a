/*
 * Runs the service with good.platform.enable set, so that getHomeListByType for goods group 2
 * lists the product service stub's categories. For any other group it still returns show rows
 * saved in the local table. The second half saves a category and a show row in a random group,
 * then reads that row back through the same endpoint.
 */
package com.teldenor.goods.category;

import static com.teldenor.goods.category.CategoryJobsTest.names;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.teldenor.goods.JobTestBase;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.TestPropertySource;

/**
 * getHomeListByType with good.platform.enable on: the parcel group reads the product service (the
 * stub's catalogue), every other group still reads the local table.
 */
@TestPropertySource(properties = "good.platform.enable=true")
public class CategoryShowPlatformTest extends JobTestBase {

    private static final String S = "/underline/goods/categoryShow/";

    @Autowired
    private JdbcTemplate jdbc;

    @Test
    public void onlyTheParcelGroupComesFromTheProductService() {
        // Group 2 in store 1 gives the stub's two categories in this order, with no local rows
        // mixed in.
        List<String> parcel = names(((JSONObject) post(S + "getHomeListByType", json("goodGroup", 2, "storeId", 1))).get("data"));
        assertEquals(Arrays.asList("粮油", "水果"), parcel);

        // The random group and the nanoTime name keep this row apart from other rows in the shared
        // tables.
        int group = ThreadLocalRandom.current().nextInt(1000, 1000000);
        String name = "show-" + System.nanoTime();
        post("/underline/goods/category/cmt/addOrUpdate", json("pid", 0, "goodGroup", group, "name", name, "isEnable", 1));
        long cat = jdbc.queryForObject("select category_id from g_goods_category where name = ?", Long.class, name);
        post(S + "edit", json("goodGroup", group, "storeId", "5", "name", name, "icon", "i", "sort", 1, "categoryIdStr", String.valueOf(cat), "isEnable", 1));
        // Store 5 of the random group lists exactly the row just saved, so groups other than 2
        // still read the local table.
        assertEquals(Arrays.asList(name), names(((JSONObject) post(S + "getHomeListByType", json("goodGroup", group, "storeId", 5))).get("data")));
    }
}
