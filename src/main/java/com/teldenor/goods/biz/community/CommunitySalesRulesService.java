/*
 * Stores per-good sales rules (city, excluded-area and member restrictions) and turns area codes
 * into display names. Reads go through two remote JetCache caches: one holds rules per good id,
 * the other full area names per area code, which is filled from SysParameterFeignClient on a miss.
 * addOrEditSaleRUle loads the good and its existing rules, then creates or updates one rule per
 * type from the request's lists. It deletes each type whose list arrives empty, batch-saves the
 * rest and evicts the good's cached rules after commit. getProvinceCityStr and getIdsByIdLabels
 * build the comma-separated id strings that are stored as rule values.
 */
package com.teldenor.goods.biz.community;

import com.alicp.jetcache.Cache;
import com.alicp.jetcache.anno.CachePenetrationProtect;
import com.alicp.jetcache.anno.CacheType;
import com.alicp.jetcache.anno.CreateCache;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.teldenor.common.biz.enumerate.BizTypeEnum;
import com.teldenor.common.biz.enumerate.goods.GoodSalesRulesEnum;
import com.teldenor.common.biz.enumerate.goods.GoodTypeEnum;
import com.teldenor.common.biz.feginclient.sys.param.SysParameterFeignClient;
import com.teldenor.common.biz.pojo.JsonResult;
import com.teldenor.common.biz.pojo.request.GetByIdDTO;
import com.teldenor.common.biz.pojo.request.IdLabelDTO;
import com.teldenor.common.biz.pojo.request.goods.save.CommunitySalesRulesDTO;
import com.teldenor.common.biz.utils.IdGenUtil;
import com.teldenor.common.biz.utils.LDateUtils;
import com.teldenor.goods.biz.GoodBaseService;
import com.teldenor.goods.persistence.dao.community.GoodsCommunitySalesRulesDao;
import com.teldenor.goods.persistence.dao.standard.GoodsDao;
import com.teldenor.goods.persistence.po.community.GGoodsCommunitySalesRules;
import com.teldenor.goods.persistence.po.standard.GGoods;

import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

@Service
@RefreshScope
public class CommunitySalesRulesService {


    private static final Logger log = LoggerFactory.getLogger(CommunitySalesRulesService.class);

    @Value("${excluded.area.default}")
    private String excludedAreaDefaultCode;

    /**
     * Holds each good's full rule list keyed by good id, kept for 10800 seconds (three hours);
     * addOrEditSaleRUle removes the entry after commit.
     */
    @CreateCache(name = "goods:rules:",expire = 10800, cacheType = CacheType.REMOTE)
    @CachePenetrationProtect
    private Cache<Long, List<GGoodsCommunitySalesRules>> rulesCache;

    /**
     * Maps a numeric area code to its full name as returned by the parameter service, kept for
     * three hours.
     */
    @CreateCache(name = "goods:area:name:",expire = 10800, cacheType = CacheType.REMOTE)
    @CachePenetrationProtect
    private Cache<Long, String> areaCache;

    @Autowired
    private GoodBaseService goodBaseService;

    @Autowired
    private SysParameterFeignClient sysParameterFeignClient;

    @Autowired
    private GoodsDao goodsDao;

    @Autowired
    private GoodsCommunitySalesRulesDao goodsCommunitySalesRulesDao;

    /**
     * Cache-aside read: on a miss the list comes from the DAO and is stored under goodId, so later
     * calls within the expiry skip the database.
     */
    public  List<GGoodsCommunitySalesRules>  getRuleByGoodId(Long goodId){

        List<GGoodsCommunitySalesRules> rules= rulesCache.get(goodId);
        if(rules ==null){
            rules =goodsCommunitySalesRulesDao.getRuleByGoodId(goodId);
            rulesCache.put(goodId,rules);
        }
        return rules;
    }

    /**
     * Reads the cache but never fills it, so a miss or a cached list without this type goes
     * straight to the DAO on every call.
     */
    public GGoodsCommunitySalesRules getRule(Long goodId,Integer type){
        List<GGoodsCommunitySalesRules> rules= rulesCache.get(goodId);

        // Keeps only cached rules of the requested type; with no cached list the empty list sends
        // control to the DAO fallback below.
        List<GGoodsCommunitySalesRules> selectedRules = rules!=null?rules.stream().filter(r->r.getType()==type.intValue()).collect(Collectors.toList()):Lists.newArrayList();


        if(selectedRules.size() ==0){
            // The DAO is queried only when both arguments are present; otherwise a warning is
            // logged and null returned.
            if(goodId !=null && type!=null){
                return goodsCommunitySalesRulesDao.getRule(goodId,type);
            }
            else {
                log.warn(" >>>>> 获取销售规则失败，有参数为空 <<<<<");
                return null;
            }
        }
        // When several cached rules share the type, the first in list order wins.
        return selectedRules.get(0);
    }

    /**
     * For "110000,abc,120000", "abc" is dropped and each remaining code is resolved through the
     * cache or the remote service.
     */
    public String getAreaName(String codeStrs){
        if(StringUtils.isBlank(codeStrs)  )
            return "";

        // Non-numeric tokens are dropped, and so is any code listed whole in
        // excludedAreaDefaultCode.
        List<String> excludedCodes = Arrays.asList(excludedAreaDefaultCode.split(","));
        List<Long> codes = Arrays.asList(codeStrs.split(",")).stream().filter(c->StringUtils.isNumeric(c))
                .filter(c-> !excludedCodes.contains(c))
                .map(c->Long.parseLong(c)).collect(Collectors.toList());

        // A HashSet drops repeated names, so the joined result follows hash order, not input
        // order.
        Set<String> areasNames =Sets.newHashSet();


        codes.stream().forEach(code->{
           String areaName= areaCache.get(code);
            // A blank cached name counts as a miss, so the remote service is asked again.
            if(StringUtils.isBlank(areaName)){
                JsonResult<String> areaJson = sysParameterFeignClient.getFullName(GetByIdDTO.getInstance(code));
                log.info(">>>>> !!!areaJson:{}<<<<<", areaJson);
                // Only a successful, non-blank answer is cached and shown; a failed lookup leaves
                // that code out of the result without an error.
                if(areaJson.isSuccess() && StringUtils.isNotBlank(areaJson.getData())){
                    String result =areaJson.getData();
                    areaCache.put(code,result);
                    areasNames.add(result);
                }
            }
            else
                areasNames.add(areaName);
        });
        return StringUtils.join(areasNames.toArray(),",");
  }

    /**
     * 添加或修改销售规则
     * @param dto
     */
    @Transactional(rollbackFor = Exception.class)
    public void addOrEditSaleRUle(CommunitySalesRulesDTO dto){

        // Fails early when the good does not exist, before the good row is loaded by the same id
        // parsed as a long.
        goodBaseService.validGoodExist(dto.getGoodId());
        GGoods good=goodsDao.findOne(Long.parseLong(dto.getGoodId()));

        List<GGoodsCommunitySalesRules> saveList =Lists.newArrayList();

        // Existing rules keyed by type, so an edit updates the stored row instead of adding a
        // second one; if two rows share a type, the first is kept.
        Map<Integer, GGoodsCommunitySalesRules> rulesMap=goodsCommunitySalesRulesDao.getRuleByGoodId(Long.parseLong(dto.getGoodId()))
                .stream().collect(Collectors.toMap(GGoodsCommunitySalesRules::getType,r->r,(t1,t2)->t1));

        //  社区

        if(good.getGoodGroup() == BizTypeEnum.COMMUNITY.getCode()){

            // A null list leaves this rule untouched, an empty list deletes it and a non-empty
            // list creates or replaces it.
            if(dto.getCityValues() !=null){

                // EXPRESS_HOME goods store their city list as an excluded-area rule; all other
                // community goods store it as a city rule.
                int ruleCode = good.getType()==GoodTypeEnum.EXPRESS_HOME.getCode()?
                        GoodSalesRulesEnum.EXCLUDEDAREA.getCode():GoodSalesRulesEnum.CITY.getCode();
                if(dto.getCityValues().size() >0){
                    GGoodsCommunitySalesRules rule= rulesMap.containsKey(ruleCode)?rulesMap.get(ruleCode):new GGoodsCommunitySalesRules();
                    fillSaleRules(rule,good,ruleCode,dto.getUserId());
                    rule.setValue(getProvinceCityStr(dto.getCityValues()));
                    // A missing isWhite defaults to 1, and the same request flag is applied to
                    // every rule written here.
                    rule.setIsWhite(dto.getIsWhite() !=null?dto.getIsWhite():1);
                    saveList.add(rule);

                }else{
                    // The delete runs at once inside this transaction, so a later failure rolls it
                    // back with the saves.
                    goodsCommunitySalesRulesDao.removeSaleRule(good.getGoodId(),ruleCode);
                }

            }

            if(dto.getMemberValue() !=null){

                if(dto.getMemberValue().size() >0){

                    GGoodsCommunitySalesRules rule= rulesMap.containsKey(GoodSalesRulesEnum.MEMBER.getCode())?rulesMap.get(GoodSalesRulesEnum.MEMBER.getCode()):new GGoodsCommunitySalesRules();
                    fillSaleRules(rule,good,GoodSalesRulesEnum.MEMBER.getCode(),dto.getUserId());
                    rule.setValue(getIdsByIdLabels(dto.getMemberValue()));
                    rule.setIsWhite(dto.getIsWhite() !=null?dto.getIsWhite():1);
                    saveList.add(rule);

                }else{
                    goodsCommunitySalesRulesDao.removeSaleRule(good.getGoodId(),GoodSalesRulesEnum.MEMBER.getCode());
                }

            }

        }

        //  包邮
        if(good.getGoodGroup()== BizTypeEnum.PARCEL.getCode()){
            // Parcel goods use the same null, empty and non-empty handling, but only for the
            // excluded-area rule.
            if(dto.getExcludedAreas() !=null){
                if(dto.getExcludedAreas().size() >0){
                    GGoodsCommunitySalesRules rule= rulesMap.containsKey(GoodSalesRulesEnum.EXCLUDEDAREA.getCode())?rulesMap.get(GoodSalesRulesEnum.EXCLUDEDAREA.getCode()):new GGoodsCommunitySalesRules();
                    fillSaleRules(rule,good,GoodSalesRulesEnum.EXCLUDEDAREA.getCode(),dto.getUserId());
                    rule.setValue(getProvinceCityStr(dto.getExcludedAreas()));
                    rule.setIsWhite(dto.getIsWhite() !=null?dto.getIsWhite():1);
                    saveList.add(rule);
                }else{
                    goodsCommunitySalesRulesDao.removeSaleRule(good.getGoodId(),GoodSalesRulesEnum.EXCLUDEDAREA.getCode());
                }

            }
        }

        // The good's cached rules are evicted once this edit commits, so the next read loads all
        // of its rules as saved, with deleted ones gone.
        if(saveList.size() >0){
            goodsCommunitySalesRulesDao.save(saveList);
        }
        // registerSynchronization needs active transaction synchronization, so this method has to
        // run inside the transaction that @Transactional opens through the Spring proxy.
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter(){
            @Override
            public void afterCommit(){
                rulesCache.remove(good.getGoodId());
            }
        });

    }

    /**
     * Entries with parentId 0 are provinces. A city is kept only when its province is not also
     * selected, so a whole province replaces its cities. For example, input {1/p0, 11/p1, 21/p2}
     * gives "1,21" with provinces listed first. Entries without a parentId are left out.
     */
    public String getProvinceCityStr(List<IdLabelDTO> cityValues) {

        // A null or empty list yields an empty string, which is still stored as the rule value by
        // the caller.
        if(cityValues ==null || cityValues.size() ==0)
            return "";
        // Province ids become the map keys, so a repeated province appears once, and cities can be
        // tested against them by parent id.
        Map<Integer,String> provinces=cityValues.stream().filter(c->c.getId() !=null)
                .filter(c->c.getParentId() !=null && c.getParentId().intValue()==0).collect(Collectors.toMap(IdLabelDTO::getId,c-> String.valueOf(c.getId()),(k1,k2)->k1));

        // Cities keep their input order after duplicates are removed; entries with a null id are
        // skipped here as well.
        List<String> citys= cityValues.stream().filter(c->c.getId() !=null)
                .filter(c->c.getParentId() !=null && c.getParentId().intValue() !=0)
                .filter(c->! provinces.containsKey(c.getParentId()))
                .map(c->String.valueOf(c.getId())).distinct().collect(Collectors.toList());
        List<String> idStrs =Lists.newArrayList();

        // Provinces come from the map's values, so their order among themselves does not follow
        // the input.
        idStrs.addAll(provinces.values());

        idStrs.addAll(citys);

         return idStrs.stream().collect(Collectors.joining(","));
    }

    /**
     * Joins member ids in input order, dropping null ids and repeats: ids 5, 3, 5, null give
     * "5,3".
     */
    public String getIdsByIdLabels(List<IdLabelDTO> idLabels) {

        if(idLabels ==null || idLabels.size() ==0)
            return "";

       return idLabels.stream().filter(c->c.getId() !=null)
                .map(i -> String.valueOf(i.getId())).distinct()
                .collect(Collectors.joining(","));

    }

    /**
     * Copies good id, code and rule type onto the rule and stamps the update fields; creation
     * fields are set only for a new rule.
     */
    private void fillSaleRules(GGoodsCommunitySalesRules rule, GGoods good, Integer type, String userId) {
        rule.setGoodId(good.getGoodId());
        rule.setGoodCode(good.getGoodCode());
        rule.setType(type);
        // An id of 0 marks a rule not yet stored, which gets a random id and its creation time and
        // user.
        if(rule.getId() ==0L){
            rule.setId(IdGenUtil.getInstance().getRandomId());
            // The time is formatted as yyyyMMddHHmmss and parsed into a 14-digit long, not stored
            // as epoch milliseconds.
            rule.setCreateTime(Long.parseLong(LDateUtils.getDateByMill(Instant.now().toEpochMilli(), "yyyyMMddHHmmss")));
            rule.setCreateUser(userId);

        }
        rule.setUpdateTime(Long.parseLong(LDateUtils.getDateByMill(Instant.now().toEpochMilli(), "yyyyMMddHHmmss")));
        rule.setUpdateUser(userId);
    }
}
