/*
 * Copies group-level goods (those with store ID 0) into individual stores, and keeps those store
 * copies in step with their group good. copyGood writes or overwrites a linked copy of the goods
 * row for each requested store, along with its commission, pick-up, sales-rule, image and stock
 * rows. getCopyStores lists the stores with their copy status and prices, using the store
 * service's list. refresh pushes the group title and sales window to the copies, and
 * editOutputPrice changes one copy's cost price. The link that ties a copy to its group good is
 * its relationGoodId; all writes in one call share one epoch-millisecond timestamp.
 */
package com.teldenor.goods.biz;

import com.google.common.collect.Lists;
import com.teldenor.common.biz.enumerate.CodeEnums;
import com.teldenor.common.biz.enumerate.IdGenBizCode;
import com.teldenor.common.biz.enumerate.goods.GoodShareStockEnum;
import com.teldenor.common.biz.enumerate.goods.GoodStatusEnum;
import com.teldenor.common.biz.exception.ApiException;
import com.teldenor.common.biz.feginclient.stores.StoreInfoFeignClient;
import com.teldenor.common.biz.pojo.JsonResult;
import com.teldenor.common.biz.pojo.request.GetByIdDTO;
import com.teldenor.common.biz.pojo.request.goods.query.GoodIdDTO;
import com.teldenor.common.biz.pojo.request.goods.query.GoodIdStoresDTO;
import com.teldenor.common.biz.pojo.request.goods.save.GoodCopyDTO;
import com.teldenor.common.biz.pojo.request.goods.save.GoodIDCopyStoreDTO;
import com.teldenor.common.biz.pojo.response.goods.query.CopyStoreVO;
import com.teldenor.common.biz.pojo.response.goods.query.GoodCopyStoreVO;
import com.teldenor.common.biz.pojo.response.store.StoreInfoSlimVO;
import com.teldenor.common.biz.pojo.response.store.StoreInfoVO;
import com.teldenor.common.biz.service.CommissionCommonService;
import com.teldenor.common.biz.utils.IdGenUtil;
import com.teldenor.common.biz.utils.LDateUtils;
import com.teldenor.common.currency.utils.BeanCopyUtils;
import com.teldenor.goods.persistence.dao.community.GoodsCommunityCommissionDao;
import com.teldenor.goods.persistence.dao.community.GoodsCommunityPickUpDao;
import com.teldenor.goods.persistence.dao.community.GoodsCommunitySalesRulesDao;
import com.teldenor.goods.persistence.dao.standard.GoodsDao;
import com.teldenor.goods.persistence.dao.standard.GoodsImageDao;
import com.teldenor.goods.persistence.dao.standard.GoodsStockDao;
import com.teldenor.goods.persistence.po.community.GGoodsCommunityCommission;
import com.teldenor.goods.persistence.po.community.GGoodsCommunityPickUp;
import com.teldenor.goods.persistence.po.community.GGoodsCommunitySalesRules;
import com.teldenor.goods.persistence.po.standard.GGoods;
import com.teldenor.goods.persistence.po.standard.GGoodsImage;
import com.teldenor.goods.persistence.po.standard.GGoodsStock;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 复制商品到各商户
 *
 */
@Service
public class GoodCopyService {
    private static final Logger log = LoggerFactory.getLogger(GoodCopyService.class);

    @Autowired
    private GoodsDao goodsDao;

    @Autowired
    private GoodsCommunityCommissionDao commissionDao;

    @Autowired
    private GoodsCommunityPickUpDao goodsCommunityPickUpDao;

    @Autowired
    private GoodsCommunitySalesRulesDao goodsCommunitySalesRulesDao;

    @Autowired
    private GoodsImageDao goodsImageDao;

    /**
     * Remote store service. copyGood uses it to confirm each target store exists, and
     * getCopyStores uses it to list every store.
     */
    @Autowired
    private StoreInfoFeignClient storeInfoFeignClient;

    @Autowired
    private GoodsStockDao goodsStockDao;

    /**
     * Any ApiException thrown inside the loops (missing, deleted or non-group good) rolls back
     * every copy already written in this call. Per-store problems are only appended to the
     * returned message, so the rest of the work still commits.
     */
    @Transactional(rollbackFor = Exception.class)
    public String copyGood(GoodCopyDTO dto) {
        if (dto.getGoodIds() == null || dto.getGoodIds().size() == 0) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"至少要有一个复制的商品哦～");
        }
        if (dto.getCopyStoreInfos() == null || dto.getCopyStoreInfos().size() == 0) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"需复制的商户信息不能为空～");
        }
        //同步时间
        long currentTime = Instant.now().toEpochMilli();
        StringBuilder errBuilder = new StringBuilder();
        // Null IDs are skipped quietly. Each good is validated before any of its stores is
        // processed, but goods earlier in the list may already have been written when a later one
        // fails.
        dto.getGoodIds().stream().filter(x -> x != null).forEach(goodId -> {
            GGoods good = this.goodsDao.findOne(goodId);
            if (good == null) {
                throw new ApiException(CodeEnums.SYS_BIZ_ERR.getCode(),"未能找到需要复制的商品~");
            }
            if (good.getIsDeleteTime() > 0) {
                throw new ApiException(CodeEnums.SYS_BIZ_ERR.getCode(),"商品已经被删除，不能复制哦～");
            }
            if (good.getStoreId() != 0) {
                throw new ApiException(CodeEnums.SYS_BIZ_ERR.getCode(),"非集团商品不能复制～");
            }
            //遍历复制信息
            dto.getCopyStoreInfos().stream().forEach(copyStore -> {
                if (copyStore.getStoreId() == null) return;
                long storeId = copyStore.getStoreId();
                // A fresh ID and code are drawn for every store, but they are only used when no
                // copy already exists for that store.
                long newCopyGoodId = IdGenUtil.getInstance().getRandomId();
                String newCopyGoodCode = IdGenUtil.getInstance().getBizId(IdGenBizCode.GD);
                //出货价：取商品组价
                BigDecimal outStorePrice = good.getGroupPrice().setScale(2, BigDecimal.ROUND_DOWN);
                if (outStorePrice.compareTo(good.getCostPrice()) < 0) {
                    errBuilder.append(">>> 商户:【"+storeId+"】出货价设置过低,无法复制到此商户下 <<<");
                    return;
                }
                // Only a successful response carrying data lets the copy go ahead. A failed or
                // empty response adds a store error below instead of throwing.
                JsonResult<StoreInfoVO> storeInfoVOJsonResult = storeInfoFeignClient.get(GetByIdDTO.getInstance(storeId));
                if (storeInfoVOJsonResult.isSuccess() && storeInfoVOJsonResult.getData() != null) {
                    List<GGoods> copyGoodLst = this.goodsDao.getChildIncludeDel(good.getGoodId(), storeId);
                    Long copyGoodId = null;
                    String copyGoodCode = null;
                    GGoods copyGood = null;
                    // If a copy already exists for this group good and store, the first one
                    // returned is overwritten in place with its ID and code kept, so repeated
                    // copying updates that row instead of adding another.
                    if (copyGoodLst.size() > 0) {
                        copyGood = copyGoodLst.get(0);
                        copyGoodId = copyGood.getGoodId();
                        copyGoodCode = copyGood.getGoodCode();
                    } else {
                        copyGood = new GGoods();
                        copyGoodId = newCopyGoodId;
                        copyGoodCode = newCopyGoodCode;
                    }
                    //goods
                    BeanCopyUtils.copyProperties(good, copyGood);
                    copyGood.setGoodId(copyGoodId);
                    copyGood.setGoodCode(copyGoodCode);
                    //关联集团商品
                    copyGood.setRelationGoodId(good.getGoodId());
                    // The copy's cost is the truncated group price, while its selling price is the
                    // untruncated group price.
                    copyGood.setCostPrice(outStorePrice);
                    copyGood.setPrice(good.getGroupPrice());
                    copyGood.setStoreId(storeId);
                    //默认商品下架
                    copyGood.setStatus(GoodStatusEnum.DOWN.getCode());
                    // Epoch milliseconds, as in every other write of the goods' create and update
                    // times (refresh included).
                    copyGood.setCreateTime(currentTime);
                    copyGood.setUpdateTime(currentTime);
                    copyGood.setSyncTime(currentTime);
                    this.goodsDao.save(copyGood);

                    //community_commission
                    GGoodsCommunityCommission commission = this.commissionDao.getCommissionByIds(good.getGoodId(), good.getGoodId());
                    if (commission != null) {  //如果为null，则无需复制
                        GGoodsCommunityCommission copyCommission = this.commissionDao.getCommissionByIds(copyGoodId, copyGoodId);
                        // An existing commission row for the copy keeps its ID, so at most one row
                        // per copied good is maintained.
                        long copyCommissionId = copyCommission != null ? copyCommission.getId() : IdGenUtil.getInstance().getRandomId();
                        if (copyCommission == null) {
                            copyCommission = new GGoodsCommunityCommission();
                        }
                        BeanCopyUtils.copyProperties(commission, copyCommission);
                        copyCommission.setId(copyCommissionId);
                        copyCommission.setSkuId(copyGoodId);
                        copyCommission.setGoodId(copyGoodId);
                        this.commissionDao.save(copyCommission);
                    }

                    //goods_community_pick_up
                    GGoodsCommunityPickUp pickUp = this.goodsCommunityPickUpDao.getPickUpByGoodId(good.getGoodId());
                    if (pickUp != null) {
                        GGoodsCommunityPickUp copyPickUp = this.goodsCommunityPickUpDao.getPickUpByGoodId(copyGoodId);
                        long pickUpId = copyPickUp != null ? copyPickUp.getId() : IdGenUtil.getInstance().getRandomId();
                        if (copyPickUp == null) {
                            copyPickUp = new GGoodsCommunityPickUp();
                            // Create time and user are set only on a new record and before the
                            // property copy, so whatever the copy writes for those fields takes
                            // precedence.
                            copyPickUp.setCreateTime(currentTime);
                            copyPickUp.setCreateUser(dto.getUserName());
                        }
                        BeanCopyUtils.copyProperties(pickUp, copyPickUp);
                        copyPickUp.setId(pickUpId);
                        copyPickUp.setGoodId(copyGoodId);
                        copyPickUp.setUpdateTime(currentTime);
                        copyPickUp.setUpdateUser(dto.getUserName());
                        this.goodsCommunityPickUpDao.save(copyPickUp);
                    }

                    //goods_community_sales_rules
                    List<GGoodsCommunitySalesRules> salesRules = this.goodsCommunitySalesRulesDao.getRuleByGoodId(good.getGoodId());
                    if (salesRules.size() > 0) {
                        List<GGoodsCommunitySalesRules> copyRules = Lists.newArrayList();
                        // Copies into effectively final locals so the lambda can capture them.
                        long gid = copyGoodId;
                        String gcode = copyGoodCode;
                        salesRules.stream().forEach(rule -> {
                            GGoodsCommunitySalesRules copyRule = this.goodsCommunitySalesRulesDao.getRule(gid, rule.getType());
                            long copyRuleId = copyRule != null ? copyRule.getId() : IdGenUtil.getInstance().getRandomId();
                            if (copyRule == null) {
                                copyRule = new GGoodsCommunitySalesRules();
                            }
                            BeanCopyUtils.copyProperties(rule, copyRule);
                            copyRule.setId(copyRuleId);
                            copyRule.setGoodId(gid);
                            copyRule.setGoodCode(gcode);
                            copyRules.add(copyRule);
                        });
                        this.goodsCommunitySalesRulesDao.save(copyRules);
                    }

                    //goods_image
                    List<GGoodsImage> resources = this.goodsImageDao.getResourcesByGoodId(good.getGoodId());
                    // Images are replaced rather than matched: the copy's existing images are
                    // removed and each source image gets a new ID. When the group good has no
                    // images, the copy's existing images are left untouched.
                    if (resources.size() > 0) {
                        long gid = copyGoodId;
                        //删除原有的复制过去的资源
                        this.goodsImageDao.removeAllGoodResources(gid);

                        List<GGoodsImage> copyResources = Lists.newArrayList();
                        resources.stream().forEach(resource -> {
                            long copyResourceId = IdGenUtil.getInstance().getRandomId();
                            GGoodsImage copyResource = new GGoodsImage();
                            BeanCopyUtils.copyProperties(resource, copyResource);
                            copyResource.setId(copyResourceId);
                            copyResource.setGoodId(gid);
                            copyResources.add(copyResource);
                        });
                        this.goodsImageDao.save(copyResources);
                    }

                    //goods_stock
                    GGoodsStock stock = this.goodsStockDao.getSingleGoodById(good.getGoodId());
                    if (stock != null) {
                        GGoodsStock copyStock = this.goodsStockDao.getSingleGoodById(copyGoodId);
                        long copyStockId = copyStock != null ? copyStock.getId() : IdGenUtil.getInstance().getRandomId();
                        if (copyStock == null) {
                            copyStock = new GGoodsStock();
                        }
                        BeanCopyUtils.copyProperties(stock, copyStock);
                        copyStock.setId(copyStockId);
                        copyStock.setGoodId(copyGoodId);
                        copyStock.setGoodCode(copyGoodCode);
                        copyStock.setSkuId(copyGoodId);
                        copyStock.setStoreId(storeId);
                        // When the group stock is in shared mode, the copy's total, usable and
                        // ordered quantities are all zeroed instead of taking the group's figures.
                        if (good.getGroupStock() == GoodShareStockEnum.SHARE.getCode()) {
                            copyStock.setTotalQty(0);
                            copyStock.setUsableQty(0);
                            copyStock.setOrderQty(0);
                        }
                        this.goodsStockDao.save(copyStock);
                    }
                } else {
                    errBuilder.append(">>> 商户:【"+storeId+"】信息有误,无法复制到此商户下 <<<");
                }
            });
        });
        // Returns an empty string when every store succeeded; otherwise it returns the
        // concatenated per-store messages.
        return errBuilder.toString();
    }

    /**
     * Builds one row per store from the remote store list, marked by whether it already holds a
     * copy of the given group good. If the store call fails or returns no data, the result has an
     * empty list and no error.
     */
    public CopyStoreVO getCopyStores(GoodIdDTO dto) {
        if (dto.getGoodId() == null) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"商品ID不能为空哦～");
        }
        if (this.goodsDao.checkGood(dto.getGoodId()) == 0) {
            throw new ApiException(CodeEnums.SYS_BIZ_ERR.getCode(),"未找到相关商品的信息哦～");
        }
        CopyStoreVO resultVO = new CopyStoreVO();
        List<GoodCopyStoreVO> vos = Lists.newArrayList();
        GGoods parentGood = this.goodsDao.getById(dto.getGoodId());
        // A sync time of 0 means the good was never synced and is shown as an empty string.
        resultVO.setSyncTimeStr(parentGood.getSyncTime() > 0L ? LDateUtils.convertMillSecToStr(parentGood.getSyncTime(), "yyyy-MM-dd HH:mm:ss") : "");
        // Keyed by store ID. Collectors.toMap throws IllegalStateException if two related goods
        // have the same store ID.
        Map<Long,GGoods> copiedStoreMap = this.goodsDao.getStoreByRelatedGood(dto.getGoodId())
                .stream().collect(Collectors.toMap(GGoods::getStoreId, Function.identity()));
        JsonResult<List<StoreInfoSlimVO>> slimlistJson = this.storeInfoFeignClient.slimlist();
        if (slimlistJson.isSuccess() && slimlistJson.getData() != null) {
            List<StoreInfoSlimVO> storeInfoSlimVOS = slimlistJson.getData();
            // A showModel of 1 keeps only stores that have a copy, 2 keeps only stores without
            // one, and any other value keeps every store. Store IDs arrive as strings and are
            // parsed to long to match the map keys.
            storeInfoSlimVOS.stream().filter(x -> dto.getShowModel().intValue() == 1 ? copiedStoreMap.containsKey(Long.parseLong(x.getId())) : true)
                    .filter(x -> dto.getShowModel().intValue() == 2 ? !copiedStoreMap.containsKey(Long.parseLong(x.getId())) : true).forEach(store -> {
                        GGoods good = copiedStoreMap.get(Long.parseLong(store.getId()));
                        GoodCopyStoreVO vo = new GoodCopyStoreVO();
                        vo.setStoreId(store.getId());
                        vo.setStoreName(store.getStoreName());
                        vo.setIsAdded(good != null);
                        //出货价（为已经新增的商品值，若还没新增，则为集团商品值）
                        vo.setShipmentPrice(CommissionCommonService.nf.format(parentGood.getGroupPrice()));
                        vo.setCostPrice(CommissionCommonService.nf.format(parentGood.getCostPrice()));
                        if (good != null) {
                            vo.setGoodId(String.valueOf(good.getGoodId()));
                            //如果已经新增，取本商品的值
                            vo.setShipmentPrice(good != null ? CommissionCommonService.nf.format(good.getCostPrice()) : CommissionCommonService.nf.format(parentGood.getPrice()));
                            vo.setSyncTimeStr(good.getSyncTime() == 0 ? "" : LDateUtils.convertMillSecToStr(good.getSyncTime(), "yyyy-MM-dd HH:mm:ss"));
                            // Sales begin and end times are stored as numbers in yyyyMMddHHmmss
                            // form and converted to epoch milliseconds for display.
                            vo.setSaleStartTime(LDateUtils.convertStrToMillSec(String.valueOf(good.getGoodsSalesBeginTime()), "yyyyMMddHHmmss"));
                            vo.setSaleEndTime(LDateUtils.convertStrToMillSec(String.valueOf(good.getGoodsSalesEndTime()), "yyyyMMddHHmmss"));
                        }
                        vos.add(vo);
                    });
        }
        resultVO.setCopyStoreInfos(vos);
        return resultVO;
    }

    /**
     * 刷新商品
     * 将集团商品的标题和销售时间同步到指定商户下的复制商品
     * @param dto 集团商品ID及指定商户列表
     */
    @Transactional(rollbackFor = Exception.class)
    public String refresh(GoodIdStoresDTO dto) {
        if (dto.getGoodId() == null) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"商品ID不能为空哦～");
        }
        GGoods groupGood = this.goodsDao.findOne(dto.getGoodId());
        if (groupGood == null) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"未找到相关商品的信息哦～");
        }
        if (groupGood.getIsDeleteTime() > 0) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"该集团商品已被删除，刷新失败～");
        }
        if (dto.getStores() == null || dto.getStores().size() == 0) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"商户列表不能空～");
        }
        long currentTime = Instant.now().toEpochMilli();
        StringBuilder errBuilder = new StringBuilder();
        //集团自身的同步时间改为当前值
        groupGood.setSyncTime(currentTime);
        this.goodsDao.save(groupGood);
        dto.getStores().stream().forEach(store -> {
            // isNumeric accepts only digits, so a negative ID or one with spaces is reported and
            // skipped. An empty string passes isNumeric in commons-lang, so it is reported too.
            if (!StringUtils.isNumeric(store) || store.isEmpty()) {
                errBuilder.append("商户ID有误,store："+store + "\n");
                return;
            }
            long storeId = Long.parseLong(store);
            // A store may hold several copies of the same group good, and each one is checked on
            // its own.
            List<GGoods> children = this.goodsDao.getChildGoods(dto.getGoodId(), storeId);
            children.stream().forEach(c -> {
                //进行销售时间是否匹配判断
                if (c.getGoodsSalesBeginTime() >= groupGood.getGoodsSalesBeginTime()
                        && c.getGoodsSalesEndTime() <= groupGood.getGoodsSalesEndTime()) {
                    c.setTitle(groupGood.getTitle());
                    c.setShortTitle(groupGood.getShortTitle());
                    c.setGoodsSalesBeginTime(groupGood.getGoodsSalesBeginTime());
                    c.setGoodsSalesEndTime(groupGood.getGoodsSalesEndTime());
                    c.setUpdateTime(currentTime);
                    c.setSyncTime(currentTime);
                    this.goodsDao.save(c);
                } else {
                    errBuilder.append("商户：【"+store+"】下，商品：【"+c.getGoodId()+"】的销售时间超出集团设置范围，请先修改子商户商品销售时间" + "\n");
                }
            });
        });
        // Returns the error text if any was collected; otherwise it returns the shared timestamp
        // as a string, which the caller can tell apart from a message.
        return StringUtils.isNotBlank(errBuilder.toString()) ? errBuilder.toString() : String.valueOf(currentTime);
    }

    /**
     * 修改指定商户的商品出货价
     * @param dto
     */
    @Transactional(rollbackFor = Exception.class)
    public void editOutputPrice(GoodIDCopyStoreDTO dto) {
        if (dto.getGoodId() == null) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"商品ID不能空哦～");
        }
        GGoods good = this.goodsDao.findOne(dto.getGoodId());
        if (good == null) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"未找到相关商品的信息哦～");
        }
        // The minimum price comes from the linked group good, not from the copy itself, so the
        // copy must still point to an existing group good.
        GGoods groupGood = this.goodsDao.findOne(good.getRelationGoodId());
        if (groupGood == null) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"未找到相关的集团商品的信息哦～");
        }
        if (dto.getStoreId() == null) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"商户ID不能空哦～");
        }
        if (!validNumberic(dto.getOutStorePrice())) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"出货价设置有误~");
        }
        // The price is truncated, not rounded, to two decimals. For example, "12.349" becomes
        // 12.34, and that value is the one compared with the group cost price.
        BigDecimal outStorePrice = new BigDecimal(dto.getOutStorePrice()).setScale(2, BigDecimal.ROUND_DOWN);
        if (outStorePrice.compareTo(groupGood.getCostPrice()) < 0) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"出货价设置过低，不能低于商品成本价");
        }
        good.setCostPrice(outStorePrice);
        // Only the cost price and sync time change here; the copy's update time is left as it was.
        good.setSyncTime(Instant.now().toEpochMilli());
        this.goodsDao.save(good);
    }


    /**
     * Accepts a positive integer without leading zeros, or a non-negative decimal. For example,
     * "5", "0.5", "3.", "0" and ".0" pass, while "-1", "05", "0." and blank input fail. The
     * patterns are compiled again on every call.
     */
    private boolean validNumberic(String value) {
        if (StringUtils.isNotBlank(value)) {
            String p = "^[1-9]\\d*$";  // 正整数
            if (Pattern.compile(p).matcher(value).find()) {
                return true;
            }
            p = "^([1-9]\\d*\\.\\d*|0\\.\\d*[1-9]\\d*|0?\\.0+|0)$"; //非负浮点数
            if (Pattern.compile(p).matcher(value).find()) {
                return true;
            }
        }
        return false;
    }
}
