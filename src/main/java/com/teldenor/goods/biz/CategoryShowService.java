/*
 * Manages show categories, rows that group category ids for display per store. getListByType reads
 * one type's rows for a store and falls back to store 0 when that store has none; getById returns
 * one row or null. saveShowCategory is called by CategoryService.addOrUpdate to create or update a
 * row mirroring one category under the same id, and addOrEdit validates a request, counts the
 * listed ids that exist, and creates or updates a row.
 */
package com.teldenor.goods.biz;

import com.google.common.collect.Lists;
import com.teldenor.common.biz.enumerate.CodeEnums;
import com.teldenor.common.biz.exception.ApiException;
import com.teldenor.common.biz.pojo.request.goods.category.SaveCategoryDTO;
import com.teldenor.common.biz.pojo.request.goods.category.SaveShowCategoryDTO;
import com.teldenor.common.biz.pojo.response.goods.showCategory.ShowCategoryDetailVO;
import com.teldenor.common.biz.utils.IdGenUtil;
import com.teldenor.common.biz.utils.LDateUtils;
import com.teldenor.common.currency.utils.BeanCopyUtils;
import com.teldenor.common.currency.utils.DateUtils;
import com.teldenor.goods.persistence.dao.standard.GoodsCategoryDao;
import com.teldenor.goods.persistence.dao.standard.GoodsCategoryShowDao;
import com.teldenor.goods.persistence.po.standard.GGoodsCategoryShow;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CategoryShowService {

    private static final Logger log = LoggerFactory.getLogger(CategoryShowService.class);

    @Autowired
    private GoodsCategoryShowDao goodsCategoryShowDao;

    /**
     * Used only by addOrEdit, to check whether each listed category id exists in the given goods
     * group.
     */
    @Autowired
    private GoodsCategoryDao goodsCategoryDao;

    /**
     * 按类型获取展示分类列表
     */
    public List<ShowCategoryDetailVO> getListByType(Integer type,Long storeId) {
        // A null store id is treated as store 0, the same store used as the fallback below.
        if (storeId == null){
            storeId = 0L;
        }
        List<GGoodsCategoryShow> categoryShows = goodsCategoryShowDao.getCategoryByType(type,storeId);
        // 兜底的数据
        if (categoryShows.size() == 0){
            // When the store has no rows of this type, store 0's rows are used; for store 0 itself
            // this repeats the same query.
            categoryShows = goodsCategoryShowDao.getCategoryByType(type,0L);
        }
        List<ShowCategoryDetailVO> returnList = Lists.newArrayList();
        ShowCategoryDetailVO showCategoryDetailVO = null;
        if (categoryShows != null && categoryShows.size() > 0) {
            for (GGoodsCategoryShow goodsCategoryShow : categoryShows) {
                showCategoryDetailVO = new ShowCategoryDetailVO();
                BeanCopyUtils.copyProperties(goodsCategoryShow, showCategoryDetailVO);
                returnList.add(showCategoryDetailVO);
            }
        }

        // Logs the store id after the null-to-0 change, not the store the rows came from after a
        // fallback.
        log.info(">>>>>显示分类 type:{},storeId:{},result:{}<<<<<", type,storeId,returnList);
        return returnList;
    }

    /**
     * 按ID获取展示分类详情
     */
    public ShowCategoryDetailVO getById(Long id) {
        ShowCategoryDetailVO showCategoryDetailVO = null;
        GGoodsCategoryShow goodsCategoryShow = goodsCategoryShowDao.findOne(id);
        if (goodsCategoryShow != null) {
            showCategoryDetailVO = new ShowCategoryDetailVO();
            BeanCopyUtils.copyProperties(goodsCategoryShow, showCategoryDetailVO);
        }
        return showCategoryDetailVO;
    }


    /**
     * 保存展示类别
     */
    public void saveShowCategory(SaveCategoryDTO dto, Long categoryId) {
        GGoodsCategoryShow goodsCategoryShow = null;
        // isNumeric rejects null, empty and signed input, leaving the store id null; a digit
        // string too long for a long still passes and makes parseLong throw NumberFormatException.
        Long storeId = StringUtils.isNumeric(dto.getStoreId()) ? Long.parseLong(dto.getStoreId()) : null;
        String userId = StringUtils.isNotBlank(dto.getUserId()) ? dto.getUserId() : "system";
        // Type 1 adds a row that takes the category's id as its own and lists just that id; any
        // other type loads the row with the request's category id through getOne, a JPA reference
        // whose fields are fetched on first access.
        if (1 == dto.getType()) {
            goodsCategoryShow = new GGoodsCategoryShow();
            goodsCategoryShow.setCategoryShowId(categoryId);
            goodsCategoryShow.setCategoryList(String.valueOf(categoryId));
            goodsCategoryShow.setGoodGroup( dto.getGoodGroup());
            goodsCategoryShow.setCreateTime(DateUtils.getDateBYyyymmddhhMMss());
            goodsCategoryShow.setCreateUser(userId);
            goodsCategoryShow.setUpdateTime(DateUtils.getDateBYyyymmddhhMMss());
            goodsCategoryShow.setUpdateUser(userId);
            goodsCategoryShow.setStoreId(storeId);
        } else {
            goodsCategoryShow = goodsCategoryShowDao.getOne(dto.getCategoryId());
            goodsCategoryShow.setUpdateTime(DateUtils.getDateBYyyymmddhhMMss());
            goodsCategoryShow.setUpdateUser(userId);
        }
        // Written in both branches, so an edit overwrites these even when the request leaves them
        // null.
        goodsCategoryShow.setIcon(dto.getIcon());
        goodsCategoryShow.setName(dto.getName());
        goodsCategoryShow.setBigImage(dto.getBigImage());
        goodsCategoryShow.setIsEnable(dto.getIsEnable());
        goodsCategoryShow.setRemark(dto.getRemark());
        goodsCategoryShow.setSort(dto.getSort());
        // Has no transaction of its own; when called from CategoryService.addOrUpdate it runs
        // inside that method's transaction.
        goodsCategoryShowDao.saveAndFlush(goodsCategoryShow);
    }

    /**
     *新增展示分类、编辑展示分类、展示分类的启停用
     */
    @Transactional(rollbackFor = Exception.class)
    public ShowCategoryDetailVO addOrEdit(SaveShowCategoryDTO dto) {
        //参数校验
        if (StringUtils.isBlank(dto.getName())) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(), "展示分类名称不能空哦～");
        }
        if (StringUtils.isBlank(dto.getIcon())) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(), "展示分类图标不能为空哦～");
        }
        if (dto.getSort() == null) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(), "展示分类的排序不能为空哦～");
        }
        if (!StringUtils.isNumeric(dto.getStoreId())) {
            //必须要保证商户ID是数字
            throw new ApiException(CodeEnums.PARA_ERR.getCode(), "商户ID不能为空哦~");
        }
        // Only the count of valid ids is used, so each numeric id that exists in the goods group
        // maps to the byte 1. Example: "12,ab,34" where only 12 exists gives one element; blank
        // input gives an empty list.
        List<Byte> categoryIds = StringUtils.isNotBlank(dto.getCategoryIdStr()) ?
                Arrays.asList(dto.getCategoryIdStr().split(",")).stream()
                        .filter(s -> StringUtils.isNumeric(s))
                        .filter(s -> goodsCategoryDao.checkExist(Long.parseLong(s), dto.getGoodGroup()) > 0)
                        .map(s -> Byte.parseByte("1")).collect(Collectors.toList()) : Lists.newArrayList();
        //如果当前展示分类管理节点是启用的，但是却给到了无效的节点类目
        if (categoryIds.size() == 0 && dto.getIsEnable() != null && dto.getIsEnable() == 1) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(), "启用的展示分类需要选择有效的类目哦～");
        }
        long currentTime = LDateUtils.getCurrentMoment();
        Long categoryShowId;
        GGoodsCategoryShow show;
        if (dto.getCategoryShowId() == null) {
            //新增展示管理分类
            categoryShowId = IdGenUtil.getInstance().getRandomId();
            show = new GGoodsCategoryShow();
            show.setCreateUser(dto.getUserId());
            show.setCreateTime(currentTime);
            show.setStoreId(Long.parseLong(dto.getStoreId()));
        } else {
            //编辑展示管理分类
            show = goodsCategoryShowDao.findOne(dto.getCategoryShowId());
            if (show == null) {
                throw new ApiException(CodeEnums.PARA_ERR.getCode(), "未找到相关的展示分类哦~");
            }
            categoryShowId = show.getCategoryShowId();
        }
        // The copy runs before the fields set below, so the category list, id and update fields
        // come from this method; the raw categoryIdStr is stored, including ids the filter
        // dropped.
        BeanCopyUtils.copyProperties(dto, show);
        show.setCategoryList(dto.getCategoryIdStr());
        show.setCategoryShowId(categoryShowId);
        show.setUpdateUser(dto.getUserId());
        show.setUpdateTime(currentTime);
        goodsCategoryShowDao.save(show);
        ShowCategoryDetailVO resultVO = new ShowCategoryDetailVO();
        BeanCopyUtils.copyProperties(show, resultVO);
        return resultVO;
    }
}
