/*
 * Saves goods tags and serves them by id through a remote cache. addOrUpdate writes the tag to the
 * database and then evicts its cache entry. getTagById fills the cache on a miss, so the first
 * read after a save reloads the stored row.
 */
package com.teldenor.goods.biz;

import com.alicp.jetcache.Cache;
import com.alicp.jetcache.anno.CachePenetrationProtect;
import com.alicp.jetcache.anno.CacheType;
import com.alicp.jetcache.anno.CreateCache;
import com.teldenor.common.biz.enumerate.CodeEnums;
import com.teldenor.common.biz.exception.ApiException;
import com.teldenor.common.biz.pojo.request.manager.goods.SaveTagDTO;
import com.teldenor.common.biz.pojo.response.goods.query.GoodTagVO;
import com.teldenor.common.biz.utils.IdGenUtil;
import com.teldenor.common.currency.utils.BeanCopyUtils;
import com.teldenor.common.currency.utils.DateUtils;
import com.teldenor.goods.persistence.dao.standard.GoodsTagDao;
import com.teldenor.goods.persistence.po.standard.GGoodsTag;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GoodsTagService {

    @CreateCache(name = "goods:tag:",expire = 10800,cacheType = CacheType.REMOTE)
    @CachePenetrationProtect
    private Cache<Long, GoodTagVO> goodsTagCache;

    @Autowired
    private GoodsTagDao goodsTagDao;

    /**
     * 保存标签
     * @param req
     */
    public void addOrUpdate(SaveTagDTO req){
        GGoodsTag tag = new GGoodsTag();
        // Type 2 updates an existing tag and fails if its id is not found; any other type creates
        // a tag with a generated id and a "system" creator.
        if (req.getType()==2) {
            tag = goodsTagDao.findOne(req.getId());
            if (tag == null) {
                throw ApiException.getInstance(CodeEnums.SYS_BIZ_ERR.getCode(),"标签不存在");
            }
        } else {
            tag.setId(IdGenUtil.getInstance().getRandomId());
            tag.setCreateTime(DateUtils.getDateBYyyymmddhhMMss());
            tag.setCreateUser("system");
            // This clears the id on the caller's own request object before the copy, on the create
            // path only.
            req.setId(null);
        }
        BeanCopyUtils.copyProperties(req, tag);
        // Update time and user are set after the copy so they are not taken from the request.
        tag.setUpdateTime(DateUtils.getDateBYyyymmddhhMMss());
        tag.setUpdateUser("system");
        goodsTagDao.saveAndFlush(tag);
        // Eviction comes after saveAndFlush, so a later read finds no entry and loads the saved
        // row.
        goodsTagCache.remove(tag.getId());
    }

    public GoodTagVO getTagById(Long tagId){
        GoodTagVO tagVO = goodsTagCache.get(tagId);
        if(tagVO==null){
            tagVO = new GoodTagVO();
            GGoodsTag tag = goodsTagDao.findOne(tagId);
            // A missing tag returns null and nothing is cached, so each lookup of an unknown id
            // queries the database again.
            if(tag==null){
                return null;
            }else {
                BeanCopyUtils.copyProperties(tag,tagVO);
                goodsTagCache.put(tagId,tagVO);
            }
        }
        return tagVO;
    }
}
