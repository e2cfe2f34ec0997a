/*
 * Posts to the spec jobs and the tag job and checks their effect by reading rows back through the
 * spec DAOs, the tag service, JdbcTemplate and two remote caches. JUnit builds a new instance for
 * each test, so every test gets its own random goodId and only sees spec rows it created when it
 * queries by that good in group 2. Tag names carry the per-instance run prefix for the same
 * reason. Edit cases post an id and a subset of fields, and checks confirm which fields changed
 * and which were kept; refusals are checked by their message.
 */
package com.teldenor.goods.spec;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.alicp.jetcache.Cache;
import com.alicp.jetcache.anno.CacheType;
import com.alicp.jetcache.anno.CreateCache;
import com.teldenor.goods.JobTestBase;
import com.teldenor.goods.biz.GoodsTagService;
import com.teldenor.goods.persistence.dao.standard.GoodsSpecTypeDao;
import com.teldenor.goods.persistence.dao.standard.GoodsSpecValueDao;
import com.teldenor.goods.persistence.po.standard.GGoodsSpecType;
import com.teldenor.goods.persistence.po.standard.GGoodsSpecValue;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The spec jobs (/underline/goods/spec) and the tag job (/underline/goods/tag), read back through
 * their DAOs and the tag cache.
 */
public class SpecAndTagJobsTest extends JobTestBase {

    /**
     * Base path shared by the spec and tag jobs.
     */
    private static final String P = "/underline/goods/";

    @Autowired
    private GoodsSpecTypeDao typeDao;

    @Autowired
    private GoodsSpecValueDao valueDao;

    @Autowired
    private GoodsTagService tagService;

    @Autowired
    private JdbcTemplate jdbc;

    /** The spec caches the service reads and evicts, by the same names. */
    @CreateCache(name = "goods:spec:type:", expire = 10800, cacheType = CacheType.REMOTE)
    private Cache<Long, GGoodsSpecType> typeCache;

    /**
     * The value rows' cache, keyed by value id, with the same expiry and remote type as typeCache.
     */
    @CreateCache(name = "goods:spec:value:", expire = 10800, cacheType = CacheType.REMOTE)
    private Cache<Long, GGoodsSpecValue> valueCache;

    /** A good of its own, so the spec rows read here are only this run's. */
    private final long goodId = ThreadLocalRandom.current().nextLong(1000000, Long.MAX_VALUE);

    /**
     * Tag names start with this prefix, so the LIKE query below finds only the tags this test
     * added.
     */
    private final String run = "run-" + System.nanoTime() + "-";

    /**
     * kv alternates keys and values for json; any code other than 200 fails the test.
     */
    private void ok(String path, Object... kv) {
        assertEquals(Integer.valueOf(200), ((JSONObject) post(P + path, json(kv))).getInteger("code"));
    }

    private List<GGoodsSpecType> types() {
        // 2 is the good group every request here sends.
        return typeDao.getSpecTypesByGoodId(goodId, 2);
    }

    private List<String> values() {
        // Sorted so the comparison does not depend on row order.
        return valueDao.getListByGoodId(goodId, 2).stream().map(GGoodsSpecValue::getValue).sorted().collect(Collectors.toList());
    }

    @Test
    public void addSpecTypeAddsAndEditsTypes() {
        ok("spec/addSpecType", "name", "a", "needImage", 1, "goodId", goodId, "goodGroup", 2, "userId", "u1");
        ok("spec/addSpecType", "name", "b", "needImage", 0, "goodId", goodId, "goodGroup", 2, "userId", "u1");
        assertEquals(Arrays.asList("a", "b"), types().stream().map(GGoodsSpecType::getName).sorted().collect(Collectors.toList()));

        // A posted id turns addSpecType into an edit of that row.
        long a = types().stream().filter(t -> t.getName().equals("a")).findFirst().get().getId();
        ok("spec/addSpecType", "id", a, "name", "a2");
        GGoodsSpecType edited = typeDao.findOne(a);
        // The edit sent only a name, yet needImage stays 1 and goodId unchanged, so fields missing
        // from the request keep their values.
        assertEquals(Arrays.asList("a2", 1, goodId), Arrays.asList(edited.getName(), edited.getNeedImage(), edited.getGoodId()));
        // Id 1 is not a type this test created and the request is refused with this message.
        assertEquals("属性类型不存在", ((JSONObject) post(P + "spec/addSpecType", json("id", 1, "name", "x", "needImage", 0))).getString("message"));
    }

    @Test
    public void updateTypeEnableSwitchesTheFlagOnlyToAnotherState() {
        ok("spec/addSpecType", "name", "t", "goodId", goodId, "goodGroup", 2);
        long id = types().get(0).getId();
        // No isEnable was posted, and the new type starts at 0.
        assertEquals(0, typeDao.findOne(id).getIsEnable());

        ok("spec/updateTypeEnable", "id", id, "isEnable", 1);
        assertEquals(1, typeDao.findOne(id).getIsEnable());
        // Asking for the state the type already has is refused.
        assertEquals("当前状态不能更新", ((JSONObject) post(P + "spec/updateTypeEnable", json("id", id, "isEnable", 1))).getString("message"));
    }

    @Test
    public void addSpecValueAddsAndEditsValues() {
        // specTypeId 1 is not tied to any type made in this test; values are found by goodId only.
        ok("spec/addSpecValue", "specTypeId", 1, "value", "red", "image", "r.png", "sort", 1, "goodId", goodId, "goodGroup", 2);
        ok("spec/addSpecValue", "specTypeId", 1, "value", "blue", "sort", 2, "goodId", goodId, "goodGroup", 2);
        assertEquals(Arrays.asList("blue", "red"), values());

        long red = valueDao.getListByGoodId(goodId, 2).stream().filter(v -> v.getValue().equals("red")).findFirst().get().getId();
        // Only value is sent; the image r.png from the original row is kept.
        ok("spec/addSpecValue", "id", red, "value", "green");
        assertEquals(Arrays.asList("blue", "green"), values());
        assertEquals("r.png", valueDao.findOne(red).getImage());

        // With addMode true the id does not select a row to edit; a new value is added, giving
        // three values.
        ok("spec/addSpecValue", "id", red, "addMode", true, "specTypeId", 1, "value", "pink", "goodId", goodId, "goodGroup", 2);
        assertEquals(Arrays.asList("blue", "green", "pink"), values());
        assertEquals("属性值不存在", ((JSONObject) post(P + "spec/addSpecValue", json("id", 1, "specTypeId", 1, "value", "x"))).getString("message"));
    }

    @Test
    public void typeAndValueEditsEvictTheCachedRows() {
        ok("spec/addSpecType", "name", "t", "goodId", goodId, "goodGroup", 2);
        ok("spec/addSpecValue", "specTypeId", 1, "value", "red", "goodId", goodId, "goodGroup", 2);
        long type = types().get(0).getId();
        long value = valueDao.getListByGoodId(goodId, 2).get(0).getId();
        // The current rows are put in the caches first so that the null reads afterwards show the
        // edits evicted them.
        typeCache.put(type, typeDao.findOne(type));
        valueCache.put(value, valueDao.findOne(value));

        ok("spec/updateTypeEnable", "id", type, "isEnable", 1);
        ok("spec/addSpecValue", "id", value, "value", "blue");
        assertEquals(Arrays.asList(null, null), Arrays.asList(typeCache.get(type), valueCache.get(value)));
    }

    @Test
    public void tagAddOrUpdateAddsAndEditsTagsAndTheCachedTagFollows() {
        // Type 1 adds a tag; type 2 with an id edits one.
        ok("tag/addOrUpdate", "type", 1, "name", run + "a", "icon", "i", "describe", "d", "isEnable", 1, "sort", 1);
        ok("tag/addOrUpdate", "type", 1, "name", run + "b", "isEnable", 1, "sort", 2);
        // Ordering by name returns the a tag before the b tag.
        List<Long> ids = jdbc.queryForList("select id from g_goods_tag where name like ? order by name", Long.class, run + "%");
        assertEquals(Arrays.asList(run + "a", run + "b"), ids.stream().map(id -> tagService.getTagById(id).getName()).collect(Collectors.toList()));

        ok("tag/addOrUpdate", "type", 2, "id", ids.get(0), "name", run + "a2");
        // The edit sent only a name, so the describe "d" from the add is kept.
        assertEquals(Arrays.asList(run + "a2", "d"), Arrays.asList(tagService.getTagById(ids.get(0)).getName(), tagService.getTagById(ids.get(0)).getDescribe()));
        // Id 1 is not a tag this test added and the edit is refused.
        assertEquals("标签不存在", ((JSONObject) post(P + "tag/addOrUpdate", json("type", 2, "id", 1, "name", "x"))).getString("message"));
    }
}
