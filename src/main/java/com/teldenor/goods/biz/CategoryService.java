/*
 * Maintains a two-level category tree, where roots have pid 0, stored through GoodsCategoryDao and
 * fronted by three remote caches: one entry per category id, one child list per parent id, and the
 * whole tree under one key. Reads look in the cache first and, on a miss, load from the DAO and
 * put the result. Each write saves the entity and then calls refreshCategory, which replaces the
 * detail entry and evicts the parent's list and the tree; the two add-or-edit methods also evict
 * the previous parent's list. addOrUpdate also writes a show category for non-root categories
 * through CategoryShowService.
 */
package com.teldenor.goods.biz;

import com.alicp.jetcache.Cache;
import com.alicp.jetcache.anno.CachePenetrationProtect;
import com.alicp.jetcache.anno.CacheType;
import com.alicp.jetcache.anno.CreateCache;
import com.google.common.collect.Lists;
import com.teldenor.common.biz.enumerate.CodeEnums;
import com.teldenor.common.biz.exception.ApiException;
import com.teldenor.common.biz.pojo.request.goods.category.GetCategoryByPidDTO;
import com.teldenor.common.biz.pojo.request.goods.category.SaveCategoryDTO;
import com.teldenor.common.biz.pojo.request.goods.category.UpdateCategoryEnableDTO;
import com.teldenor.common.biz.pojo.response.goods.category.CategoryDetailVO;
import com.teldenor.common.biz.pojo.response.goods.category.CategoryParentVO;
import com.teldenor.common.biz.utils.IdGenUtil;
import com.teldenor.common.currency.utils.BeanCopyUtils;
import com.teldenor.common.currency.utils.DateUtils;
import com.teldenor.goods.persistence.dao.standard.GoodsCategoryDao;
import com.teldenor.goods.persistence.po.standard.GGoodsCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 类目业务逻辑：新增，编辑，详情，上下架
 */

@Service
public class CategoryService {


    /**
     * 远程缓存，一小时过期
     */
    @CreateCache(name = "goods:category:detail:", expire = 60 * 60, cacheType = CacheType.REMOTE)
    @CachePenetrationProtect
    private Cache<Long, CategoryDetailVO> categoryDetailCache;

    /**
     * Child lists keyed by parent id, kept for one hour. refreshCategory evicts the parent's entry
     * on any write; an edit also evicts the entry of the parent it had before.
     */
    @CreateCache(name = "goods:category:getListByPid:", expire = 60 * 60, cacheType = CacheType.REMOTE)
    @CachePenetrationProtect
    private Cache<Long, List<CategoryDetailVO>> categoryPidListCache;

    /**
     * Holds the tree built by getList under the one fixed key goods:category:getList;
     * refreshCategory drops it on every write, so the next getList rebuilds it from the table.
     */
    @CreateCache(name = "goods:category:", expire = 60 * 60, cacheType = CacheType.REMOTE)
    @CachePenetrationProtect
    private Cache<String, List<CategoryParentVO>> categoryListCache;

    @Autowired
    private GoodsCategoryDao goodsCategoryDao;

    @Autowired
    private CategoryShowService categoryShowService;


    /**
     * Type 2 edits an existing row; any other type creates a new one with a generated id. Rolls
     * back on any exception, so a failure in the show-category save also undoes the category save.
     */
    @Transactional(rollbackFor = {Exception.class})
    public void addOrUpdate(SaveCategoryDTO req) {
        GGoodsCategory category = new GGoodsCategory();
        Long categoryId = req.getCategoryId();
        // 编辑时
        if (req.getType() == 2) {
            category = goodsCategoryDao.findOne(req.getCategoryId());
            if (category == null) {
                throw ApiException.getInstance(CodeEnums.SYS_BIZ_ERR.getCode(), "分类不存在");
            }
        } else {
            categoryId = IdGenUtil.getInstance().getRandomId();
            category.setGoodGroup( req.getGoodGroup());
            category.setCategoryId(categoryId);
            category.setCreateTime(DateUtils.getDateBYyyymmddhhMMss());
            category.setCreateUser("system");
            // The request's id is cleared before the property copy below; the generated id stays
            // in categoryId and is what saveShowCategory receives.
            req.setCategoryId(null);
        }
        // Read before the copy because the copy may move the category to another parent; after the
        // save, both the new parent's list, evicted in refreshCategory, and this old one must
        // leave the cache.
        long oldPid = category.getPid();
        BeanCopyUtils.copyProperties(req, category);
        category.setUpdateTime(DateUtils.getDateBYyyymmddhhMMss());
        category.setUpdateUser("system");
        goodsCategoryDao.saveAndFlush(category);
        // 保存展示类别
        if (category.getPid() > 0) {
            categoryShowService.saveShowCategory(req, categoryId);
        }
        refreshCategory(category);
        categoryPidListCache.remove(oldPid);
    }

    /**
     * 编辑/保存一级分类
     */
    @Transactional(rollbackFor = {Exception.class})
    public void addOrUpdteCmt(SaveCategoryDTO req) {
        // Unlike addOrUpdate, add versus edit is decided by whether the request carries a category
        // id, and no show category is written.
        GGoodsCategory category = null;
        Long categoryId = req.getCategoryId();
        if (categoryId == null) {
            //不存在categoryId，认为是新增一级分类的入参
            category = new GGoodsCategory();
            categoryId = IdGenUtil.getInstance().getRandomId();
            category.setCategoryId(categoryId);
            category.setGoodGroup( req.getGoodGroup());
            category.setCreateTime(DateUtils.getDateBYyyymmddhhMMss());
            category.setCreateUser("system");
        } else {
            category = goodsCategoryDao.findOne(categoryId);
            if (category == null) {
                throw ApiException.getInstance(CodeEnums.SYS_BIZ_ERR.getCode(), "分类不存在");
            }
        }
        // Captured before the copy, as in addOrUpdate, so the old parent's child list can be
        // evicted after a move.
        long oldPid = category.getPid();
        BeanCopyUtils.copyProperties(req, category);
        category.setUpdateTime(DateUtils.getDateBYyyymmddhhMMss());
        category.setUpdateUser("system");
        goodsCategoryDao.saveAndFlush(category);
        refreshCategory(category);
        categoryPidListCache.remove(oldPid);
    }


    /**
     * 更新分类可用状态
     */
    @Transactional(rollbackFor = {Exception.class})
    public void updateEnable(UpdateCategoryEnableDTO dto) {
        GGoodsCategory category = goodsCategoryDao.findOne(dto.getCategoryId());
        if (category == null) {
            throw ApiException.getInstance(CodeEnums.SYS_BIZ_ERR.getCode(), "分类不存在");
        }
        // Setting the status the category already has is rejected: a request with 1 for a category
        // already at 1 throws.
        if (dto.getIsEnable().intValue() == category.getIsEnable()) {
            throw ApiException.getInstance(CodeEnums.SYS_BIZ_ERR.getCode(), "当前状态不能更新");
        }
        category.setIsEnable(dto.getIsEnable());
        goodsCategoryDao.save(category);
        // pid does not change here, so evicting the current parent's list is enough.
        refreshCategory(category);
    }

    /**
     * 获取类别
     */
    public List<CategoryDetailVO> getCategoryByPid(GetCategoryByPidDTO dto) {
        // A null from the cache means a miss. An empty result is stored as an empty list, so a
        // parent without children is not queried again until the hour runs out or a write evicts
        // it.
        List<CategoryDetailVO> returnList = categoryPidListCache.get(dto.getPid());
        if (returnList == null) {
            returnList = Lists.newArrayList();
            List<GGoodsCategory> categoryList = goodsCategoryDao.getCategoryByPid(dto.getPid());
            CategoryDetailVO vo = null;
            for (GGoodsCategory category : categoryList) {
                vo = new CategoryDetailVO();
                BeanCopyUtils.copyProperties(category, vo);
                returnList.add(vo);
            }
            categoryPidListCache.put(dto.getPid(), returnList);
        }
        return returnList;
    }

    /**
     * 获取类别树
     */
    public List<CategoryParentVO> getList() {
        List<CategoryParentVO> returnList = categoryListCache.get("goods:category:getList");
        if (returnList == null) {
            returnList = Lists.newArrayList();
            List<Sort.Order> orders = new ArrayList<>();
            // Ascending pid puts pid 0 rows ahead of rows with a larger pid, so each root's list
            // is in the map before its children are reached; within one parent, children keep
            // descending sort order.
            orders.add(new Sort.Order(Sort.Direction.ASC, "pid"));
            orders.add(new Sort.Order(Sort.Direction.DESC, "sort"));
            List<GGoodsCategory> categoryList = goodsCategoryDao.findAll(new Sort(orders));
            CategoryParentVO vo = null;
            CategoryDetailVO detail = null;
            Map<Long, List<CategoryDetailVO>> map = new HashMap<>();
            List<CategoryDetailVO> categoryDetailVOS = null;
            for (GGoodsCategory category : categoryList) {
                if(category.getPid() == 0){
                    vo = new CategoryParentVO();
                    BeanCopyUtils.copyProperties(category, vo);
                    returnList.add(vo);
                    map.put(category.getCategoryId(), Lists.newArrayList());
                } else {
                    // A child whose parent is not a root has no list in the map, because only pid
                    // 0 rows create one; the tree holds two levels, so such a category is left out.
                    categoryDetailVOS = map.get(category.getPid());
                    if (categoryDetailVOS == null) {
                        continue;
                    }
                    detail = new CategoryDetailVO();
                    BeanCopyUtils.copyProperties(category, detail);
                    categoryDetailVOS.add(detail);
                }
            }
            // Every root put its own list in the map, so each gets one, empty if it had no
            // children.
            returnList.stream().forEach(item -> item.setChildren(map.get(item.getCategoryId())));
            categoryListCache.put("goods:category:getList", returnList);
        }
        return returnList;
    }

    /**
     * 获取类目详情
     */
    public CategoryDetailVO getCategory(long categoryId) {
        CategoryDetailVO categoryDetail = categoryDetailCache.get(categoryId);
        if (categoryDetail == null) {
            GGoodsCategory goodsCategory = goodsCategoryDao.findOne(categoryId);
            categoryDetail = new CategoryDetailVO();
            BeanCopyUtils.copyProperties(goodsCategory, categoryDetail);
            categoryDetailCache.put(categoryId, categoryDetail);
        }
        return categoryDetail;
    }

    /**
     * 刷新缓存
     */
    private void refreshCategory(GGoodsCategory goodsCategory) {
        // The detail entry is overwritten with fresh data rather than removed, so the next
        // getCategory needs no database read; the parent's child list and the tree are only
        // evicted and get rebuilt on their next read.
        CategoryDetailVO categoryDetail = new CategoryDetailVO();
        BeanCopyUtils.copyProperties(goodsCategory, categoryDetail);
        categoryDetailCache.put(categoryDetail.getCategoryId(), categoryDetail);
        categoryPidListCache.remove(goodsCategory.getPid());
        categoryListCache.remove("goods:category:getList");
    }


}
