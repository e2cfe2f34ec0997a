/*
 * Stores and reads a good's media rows, with images as type 1 and videos as type 3. Reads go
 * through a remote cache keyed as goodId_type, for example "42_1". Both replace methods delete the
 * stored rows of that type and insert the new list in request order. Each then evicts the matching
 * cache key so the next read reloads it.
 */
package com.teldenor.goods.biz;

import com.alicp.jetcache.Cache;
import com.alicp.jetcache.anno.CachePenetrationProtect;
import com.alicp.jetcache.anno.CacheType;
import com.alicp.jetcache.anno.CreateCache;
import com.google.common.collect.Lists;
import com.teldenor.common.biz.utils.IdGenUtil;
import com.teldenor.goods.persistence.dao.standard.GoodsImageDao;
import com.teldenor.goods.persistence.po.standard.GGoodsImage;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * desp: 商品图片服务
 */
@Service
public class GoodsImageService {


    @CreateCache(name = "goods:image:", expire = 3 * 60 * 60, cacheType = CacheType.REMOTE)
    @CachePenetrationProtect
    private Cache<String, List<GGoodsImage>> goodsImageCache;

    @Autowired
    private GoodsImageDao goodsImageDao;

    /**
     * @param type (1 商品图片，3 商品视频）
     * @return
     * Description 根据商品ID和商品资源类型获取相关资源列表
     */
    public List<GGoodsImage> getListByType(Integer type, Long goodId) {

        String redisKey = goodId+"_"+type;

        List<GGoodsImage> images = goodsImageCache.get(redisKey);

        // Only null is a miss here, so an empty list from the database is cached and served for
        // three hours.
        if (images == null) {
            images = goodsImageDao.getListByType(type, goodId);
            goodsImageCache.put(redisKey, images);
        }

        return images;
    }

    /**
     * @param goodId
     * @param images
     * @return Description 保存商品图片信息,返回保存的资源列表
     */

    public List<GGoodsImage> addOrReplaceGoodImages(Long goodId, List<String> images) {

        if (images == null || images.size() <= 0) {
            // Empty or null input returns at once, leaving the stored images and the cache
            // untouched.
            return Lists.newArrayListWithCapacity(0);
        }
        String redisKey = goodId+"_1";
        goodsImageDao.removeGoodResources(goodId, 1);
        List<GGoodsImage> imageLst = images.stream().map(i -> {
            GGoodsImage image = new GGoodsImage();
            image.setId(IdGenUtil.getInstance().getRandomId());
            image.setGoodId(goodId);
            image.setType(1);
            image.setImage(i);
            // The sort value is the first index of that string in the list, so duplicates share a
            // position, e.g. [a, b, a] gives sorts 0, 1, 0.
            image.setSort(images.indexOf(i));
            return image;
        }).collect(Collectors.toList());
        goodsImageDao.save(imageLst);
        // Eviction comes after the save, so the next read of this good's images reloads the new
        // rows.
        goodsImageCache.remove(redisKey);
        return imageLst;

    }

    /**
     * @param vedio
     * Description 保存商品视频信息
     */
    public List<GGoodsImage> addOrReplaceVedios(Long goodId, List<String> vedio) {

        // Unlike images, videos are deleted before the empty check, so a null or empty list clears
        // all of the good's videos.
        goodsImageDao.removeGoodResources(goodId, 3);

        String redisKey = goodId+"_3";


        if (vedio != null && vedio.size() > 0) {
            List<GGoodsImage> imageLst = vedio.stream().map(i -> {
                GGoodsImage image = new GGoodsImage();
                image.setId(IdGenUtil.getInstance().getRandomId());
                image.setGoodId(goodId);
                image.setType(3);
                image.setSort(vedio.indexOf(i));
                image.setImage(i);
                return image;
            }).collect(Collectors.toList());
            // 把最新的PO作为返回结果
            goodsImageDao.save(imageLst);
            goodsImageCache.remove(redisKey);


            return imageLst;
        } else {
            // The cache is evicted on the empty path too, so reads do not keep serving the deleted
            // videos.
            goodsImageCache.remove(redisKey);
            return Lists.newArrayList();
        }
    }

}
