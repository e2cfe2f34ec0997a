/*
 * Drives the category endpoints under C and the show-category endpoints under S over HTTP,
 * checking both the replies and the g_goods_category rows. JUnit builds a new instance for each
 * test, so the run prefix and the random goods group are fresh per test. They keep names and show
 * lists apart from other rows in the shared tables. Because the save endpoints return no id, save
 * finds each new category by its prefixed name. Categories saved through addOrUpdate get a show
 * row that S getById can read, while cmt/addOrUpdate ones get none. Some tests read a list first
 * so that a later write has to evict the cached copy.
 */
package com.teldenor.goods.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.teldenor.goods.JobTestBase;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The category jobs (/underline/goods/category) and the show-category jobs
 * (/underline/goods/categoryShow) on the local tables.
 */
public class CategoryJobsTest extends JobTestBase {

    /**
     * Base path of the category endpoints. The endpoint names are appended to it.
     */
    private static final String C = "/underline/goods/category/";
    /**
     * Base path of the show-category endpoints.
     */
    private static final String S = "/underline/goods/categoryShow/";

    @Autowired
    private JdbcTemplate jdbc;

    /**
     * nanoTime makes the prefix differ between test instances, which keeps the name lookup in save
     * down to one row.
     */
    private final String run = "run-" + System.nanoTime() + "-";

    /**
     * Expects a JSON array of objects and returns their names in reply order.
     * CategoryShowPlatformTest reuses it, which is why it is public and static.
     */
    public static List<String> names(Object list) {
        return ((JSONArray) list).stream().map(o -> ((JSONObject) o).getString("name")).collect(Collectors.toList());
    }

    private String name(String s) {
        return run + s;
    }

    /** Saves a category through the given endpoint; it returns no id, so the category is found by its fresh name. */
    private long save(String endpoint, Object... kv) {
        // json keeps the keys in the order they were given.
        JSONObject body = json(kv);
        assertEquals(Integer.valueOf(200), ((JSONObject) post(C + endpoint, body)).getInteger("code"));
        // A 200 code is asserted first, so a refused save fails here rather than in the lookup.
        return jdbc.queryForObject("select category_id from g_goods_category where name = ?", Long.class, body.get("name"));
    }

    /**
     * Reads the child categories under one parent, in the order the endpoint returns them.
     */
    private List<String> childNames(long pid) {
        return names(post(C + "getListByPid", json("pid", pid)));
    }

    /**
     * Reads one category by id.
     */
    private JSONObject detail(long id) {
        return (JSONObject) post(C + "getListById", json("id", id));
    }

    /**
     * Returns the refusal text from Spring's error body.
     */
    private String error(String path, JSONObject body) {
        return ((JSONObject) post(path, body)).getString("message");
    }

    @Test
    public void addOrUpdateSavesChildrenWithTheirShowRowsAndEditsBoth() {
        // A pid of 0 makes a root category. It starts with no children, as the next assertion
        // checks.
        long root = save("cmt/addOrUpdate", "pid", 0, "goodGroup", 2, "name", name("root"), "isEnable", 1);
        assertEquals(Arrays.asList(), childNames(root));
        // On addOrUpdate, type 1 adds and type 2 edits by categoryId.
        long a = save("addOrUpdate", "type", 1, "pid", root, "goodGroup", 2, "storeId", "7", "name", name("a"), "icon", "i", "isEnable", 1, "sort", 1);
        save("addOrUpdate", "type", 1, "pid", root, "goodGroup", 2, "storeId", "7", "name", name("b"), "icon", "i", "isEnable", 1, "sort", 2);
        // each write evicts the parent's cached child list
        assertEquals(new HashSet<>(Arrays.asList(name("a"), name("b"))), new HashSet<>(childNames(root)));

        // The edit renames a and changes its icon. The child list shows only the new name, so no
        // second row is created.
        post(C + "addOrUpdate", json("type", 2, "categoryId", a, "pid", root, "storeId", "7", "name", name("a2"), "icon", "i2", "isEnable", 1, "sort", 3));
        assertEquals(new HashSet<>(Arrays.asList(name("a2"), name("b"))), new HashSet<>(childNames(root)));
        assertEquals("i2", detail(a).getString("icon"));
        JSONObject show = (JSONObject) post(S + "getById", json("id", a));
        // The show row mirrors the edited name and icon, keeps storeId 7, and stores the
        // category's own id as text in categoryList.
        assertEquals(Arrays.asList(name("a2"), "i2", "7", String.valueOf(a)),
                Arrays.asList(show.getString("name"), show.getString("icon"), show.getString("storeId"), show.getString("categoryList")));
    }

    @Test
    public void cmtAddOrUpdateSavesCategoriesWithoutShowRowsAndEditsThem() {
        long x = save("cmt/addOrUpdate", "pid", 0, "goodGroup", 1, "name", name("x"), "icon", "ix", "isEnable", 1, "sort", 4);
        long y = save("cmt/addOrUpdate", "pid", 0, "goodGroup", 1, "name", name("y"), "isEnable", 1);
        // Two root categories are saved in the same goods group, and each is read back by id.
        assertEquals(Arrays.asList(name("x"), name("y")), Arrays.asList(detail(x).getString("name"), detail(y).getString("name")));

        // Only the name is sent, yet the icon and sort of 4 stay unchanged, so fields left out of
        // the body are kept.
        post(C + "cmt/addOrUpdate", json("categoryId", x, "name", name("x2")));
        JSONObject d = detail(x);
        assertEquals(Arrays.asList(name("x2"), "ix", 4), Arrays.asList(d.getString("name"), d.getString("icon"), d.getInteger("sort")));
        // No show row exists, so getById answers with an empty body and post returns null.
        assertNull(post(S + "getById", json("id", x)));
    }

    @Test
    public void updateEnableChangesTheFlagEverywhereItIsRead() {
        long root = save("cmt/addOrUpdate", "pid", 0, "goodGroup", 2, "name", name("r"), "isEnable", 1);
        long c = save("addOrUpdate", "type", 1, "pid", root, "goodGroup", 2, "name", name("c"), "isEnable", 1);
        // The new category starts enabled.
        assertEquals(1, detail(c).getIntValue("isEnable"));
        childNames(root); // cached now; the write below must evict it

        // Disabling the category is accepted.
        assertEquals(Integer.valueOf(200), ((JSONObject) post(C + "updateEnable", json("categoryId", c, "isEnable", 0))).getInteger("code"));
        assertEquals(0, detail(c).getIntValue("isEnable"));
        // Index 0 is c, the only child of root. The cached list now shows the change.
        assertEquals(0, ((JSONArray) post(C + "getListByPid", json("pid", root))).getJSONObject(0).getIntValue("isEnable"));
        // Setting the flag to the value it already has is refused.
        assertEquals("当前状态不能更新", error(C + "updateEnable", json("categoryId", c, "isEnable", 0)));
    }

    @Test
    public void getListGivesRootsWithTheirChildrenBySortDescendingAndSeesNewRows() {
        long r1 = save("cmt/addOrUpdate", "pid", 0, "goodGroup", 2, "name", name("r1"), "isEnable", 1, "sort", 1);
        save("cmt/addOrUpdate", "pid", 0, "goodGroup", 2, "name", name("r2"), "isEnable", 1, "sort", 2);
        save("addOrUpdate", "type", 1, "pid", r1, "goodGroup", 2, "name", name("c1"), "isEnable", 1, "sort", 1);
        // This read fills the cached tree before c2 exists.
        post(C + "getList", "{}");
        save("addOrUpdate", "type", 1, "pid", r1, "goodGroup", 2, "name", name("c2"), "isEnable", 1, "sort", 5);

        JSONArray tree = (JSONArray) post(C + "getList", "{}");
        // Only this run's roots are kept, because the shared table holds roots from other runs. r2
        // has sort 2, so it comes before r1 with sort 1.
        List<String> roots = names(tree).stream().filter(n -> n.startsWith(run)).collect(Collectors.toList());
        assertEquals(Arrays.asList(name("r2"), name("r1")), roots);
        JSONObject parent = tree.stream().map(o -> (JSONObject) o).filter(o -> o.getLongValue("categoryId") == r1).findFirst().get();
        // c2 with sort 5 comes before c1 with sort 1. It appears at all only because adding it
        // evicted the tree cached above.
        assertEquals(Arrays.asList(name("c2"), name("c1")), names(parent.getJSONArray("children")));
    }

    @Test
    public void getListLeavesOutCategoriesBelowTheSecondLevel() {
        long r = save("cmt/addOrUpdate", "pid", 0, "goodGroup", 2, "name", name("r3"), "isEnable", 1);
        long c = save("addOrUpdate", "type", 1, "pid", r, "goodGroup", 2, "name", name("c3"), "isEnable", 1);
        long g = save("addOrUpdate", "type", 1, "pid", c, "goodGroup", 2, "name", name("g3"), "isEnable", 1);
        try {
            Object tree = post(C + "getList", "{}");
            JSONObject root = ((JSONArray) tree).stream().map(o -> (JSONObject) o).filter(o -> o.getLongValue("categoryId") == r).findFirst().get();
            // Root r has only c3 as a child, and the grandchild g3 does not appear at any level
            // the tree returns.
            assertEquals(Arrays.asList(name("c3")), names(root.getJSONArray("children")));
        } finally {
            jdbc.update("delete from g_goods_category where category_id = ?", g); // other runs share the table
        }
    }

    @Test
    public void editingAMissingCategoryIsRefused() {
        // The random id is taken to have no category row.
        long missing = ThreadLocalRandom.current().nextLong(1, 1000000);
        // Both edit endpoints refuse an unknown categoryId with the same message.
        assertEquals("分类不存在", error(C + "addOrUpdate", json("type", 2, "categoryId", missing, "name", name("m"))));
        assertEquals("分类不存在", error(C + "cmt/addOrUpdate", json("categoryId", missing, "name", name("m"))));
    }

    // ---------------------------------------------------------------- categoryShow

    /** A goods group of its own, so the show lists read here hold only this run's rows. */
    private final int group = ThreadLocalRandom.current().nextInt(1000, 1000000);

    /**
     * Defaults come first. putAll lets the caller's keys replace any of them, for example to pass
     * a categoryShowId and edit an existing row. The reply's data carries the id of the show row.
     */
    private long show(String store, Object... kv) {
        JSONObject body = json("goodGroup", group, "storeId", store, "icon", "si", "userId", "u1");
        body.putAll(json(kv));
        return ((JSONObject) post(S + "edit", body)).getJSONObject("data").getLongValue("categoryShowId");
    }

    /**
     * storeId may be null. It is sent as given so the fallback to store 0 can be tested.
     */
    private List<String> home(Object storeId) {
        return names(((JSONObject) post(S + "getHomeListByType", json("goodGroup", group, "storeId", storeId))).get("data"));
    }

    @Test
    public void editSavesShowCategoriesThatTheHomeListAndGetByIdRead() {
        long cat = save("cmt/addOrUpdate", "pid", 0, "goodGroup", group, "name", name("cat"), "isEnable", 1);
        // A random store id of at least 1,000,000 has no show rows in the shared table yet, so the
        // home list holds only this test's rows.
        String store = String.valueOf(ThreadLocalRandom.current().nextLong(1000000, Long.MAX_VALUE));
        long s1 = show(store, "name", name("s1"), "sort", 1, "categoryIdStr", String.valueOf(cat), "isEnable", 1);
        // The entry "x" in the list is not a category id, yet the show is saved while it also
        // names a real category.
        show(store, "name", name("s2"), "sort", 2, "categoryIdStr", "x," + cat, "isEnable", 1);
        // The home list is ordered by sort descending, so s2 with sort 2 comes before s1 with sort
        // 1.
        assertEquals(Arrays.asList(name("s2"), name("s1")), home(Long.valueOf(store)));

        // The same row is edited, renamed to s1b and disabled.
        show(store, "categoryShowId", s1, "name", name("s1b"), "sort", 1, "isEnable", 0);
        assertEquals(name("s1b"), ((JSONObject) post(S + "getById", json("id", s1))).getString("name"));
        // The disabled row drops out of the home list, yet getById still returns it.
        assertEquals(Arrays.asList(name("s2")), home(Long.valueOf(store)));
    }

    @Test
    public void aStoreWithoutShowCategoriesGetsThoseOfStoreZero() {
        long cat = save("cmt/addOrUpdate", "pid", 0, "goodGroup", group, "name", name("cat"), "isEnable", 1);
        show("0", "name", name("z"), "sort", 1, "categoryIdStr", String.valueOf(cat), "isEnable", 1);
        // Store 424242 has no show rows in this group, so the list falls back to store 0's rows. A
        // null store id gets the same result.
        assertEquals(Arrays.asList(name("z")), home(424242L));
        assertEquals(Arrays.asList(name("z")), home(null));
    }

    @Test
    public void editRefusesMissingFieldsAndUnknownRows() {
        // The category lives in another goods group (group + 1), so it is not valid for shows in
        // this group.
        long otherGroupCat = save("cmt/addOrUpdate", "pid", 0, "goodGroup", group + 1, "name", name("o"), "isEnable", 1);
        JSONObject ok = json("goodGroup", group, "storeId", "1", "name", name("e"), "icon", "si", "sort", 1);
        // A name of only spaces counts as missing.
        assertEquals("展示分类名称不能空哦～", error(S + "edit", json("storeId", "1", "name", " ", "icon", "si", "sort", 1)));
        // Each request lacks one required field. The icon, sort and store id are refused in turn,
        // each with its own message.
        assertEquals("展示分类图标不能为空哦～", error(S + "edit", json("storeId", "1", "name", "n", "sort", 1)));
        assertEquals("展示分类的排序不能为空哦～", error(S + "edit", json("storeId", "1", "name", "n", "icon", "si")));
        assertEquals("商户ID不能为空哦~", error(S + "edit", json("name", "n", "icon", "si", "sort", 1)));
        ok.putAll(json("isEnable", 1, "categoryIdStr", String.valueOf(otherGroupCat)));
        // An enabled show whose categories all lie in another group is refused.
        assertEquals("启用的展示分类需要选择有效的类目哦～", error(S + "edit", ok));
        ok.putAll(json("isEnable", 0, "categoryShowId", ThreadLocalRandom.current().nextLong(1, 1000000)));
        // A categoryShowId with no row is refused.
        assertEquals("未找到相关的展示分类哦~", error(S + "edit", ok));
    }
}
