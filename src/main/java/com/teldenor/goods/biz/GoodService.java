/*
 * Builds the read-side views of goods. A detail view combines base info, spec groups, stock,
 * images, videos and tags. Cart lookups return one GoodCarVO per cart line, keyed by the line's
 * id. Paged listings are built from JPA Specifications, and a recommendation list is cached per
 * good. The caller passes an IBizGoodsService, which adds business-specific extension data at
 * fixed points: detailExtend, skuExtend or goodExtend, batchGoodExtend, goodCheckExtend and
 * queryGoodsExtend. Parcel goods, and community goods of type EXPRESS_HOME, also get an
 * excluded-area code string: the configured default code followed by the good's EXCLUDEDAREA rule
 * value.
 */
package com.teldenor.goods.biz;

import com.alicp.jetcache.Cache;
import com.alicp.jetcache.anno.CachePenetrationProtect;
import com.alicp.jetcache.anno.CacheType;
import com.alicp.jetcache.anno.CreateCache;
import com.google.common.collect.Lists;
import com.teldenor.common.biz.enumerate.BizTypeEnum;
import com.teldenor.common.biz.enumerate.goods.GoodGroupEnum;
import com.teldenor.common.biz.enumerate.goods.GoodSalesRulesEnum;
import com.teldenor.common.biz.enumerate.goods.GoodShareStockEnum;
import com.teldenor.common.biz.enumerate.goods.GoodStatusEnum;
import com.teldenor.common.biz.enumerate.goods.GoodTypeEnum;
import com.teldenor.common.biz.enumerate.goods.StockTypeEnum;
import com.teldenor.common.biz.feginclient.sys.param.SysParameterFeignClient;
import com.teldenor.common.biz.pojo.request.GetByIdDTO;
import com.teldenor.common.biz.pojo.request.goods.query.CommunityByPageDTO;
import com.teldenor.common.biz.pojo.request.goods.query.CommunityBySpikeDTO;
import com.teldenor.common.biz.pojo.request.goods.query.GetCarGoodDTO;
import com.teldenor.common.biz.pojo.request.goods.query.GoodIdDTO;
import com.teldenor.common.biz.pojo.request.goods.query.GoodsUpByPageDTO;
import com.teldenor.common.biz.pojo.request.goods.save.SkuStoreDTO;
import com.teldenor.common.biz.pojo.response.Pager;
import com.teldenor.common.biz.pojo.response.goods.query.GoodCarVO;
import com.teldenor.common.biz.pojo.response.goods.query.GoodsDetailVO;
import com.teldenor.common.biz.pojo.response.goods.query.GoodsRecommendVO;
import com.teldenor.common.biz.pojo.response.goods.query.GoodsSkuVO;
import com.teldenor.common.biz.pojo.response.goods.query.GoodsStockVO;
import com.teldenor.common.biz.pojo.response.goods.query.GoodsVO;
import com.teldenor.common.biz.pojo.response.goods.query.ViewGoodsUpVO;
import com.teldenor.common.biz.service.GoodCommonService;
import com.teldenor.common.currency.utils.BeanCopyUtils;
import com.teldenor.common.currency.utils.DateUtils;
import com.teldenor.goods.biz.community.CommunityPickUpService;
import com.teldenor.goods.biz.community.CommunitySalesRulesService;
import com.teldenor.goods.persistence.dao.standard.GoodsSkuList1Dao;
import com.teldenor.goods.persistence.dao.standard.GoodsUpDao;
import com.teldenor.goods.persistence.po.community.GGoodsCommunitySalesRules;
import com.teldenor.goods.persistence.po.standard.GGoodsImage;
import com.teldenor.goods.persistence.po.standard.ViewGoodsSku1;
import com.teldenor.goods.persistence.po.standard.ViewGoodsUp;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 商品服务，商品查询相关
 * 
 * @param <D>
 *            额外参数D
 * @param <S>
 *            额外参数S
 *
 */
@Service
@RefreshScope
public class GoodService<D, S> {

	private static final Logger log = LoggerFactory.getLogger(GoodService.class);

	/**
	 * Base excluded-area description, used in the detail view. Area names resolved from the good's
	 * rule are appended to it after a comma.
	 */
	@Value("${excluded.area.desc}")
	private String excludedArea;

	/**
	 * Code string placed at the front of every shopNotArea value built in this class, whether or
	 * not the good has its own EXCLUDEDAREA rule.
	 */
	@Value("${excluded.area.default}")
	private String excludedAreaDefaultCode;

	@CreateCache(name = "goods:page:", expire = 10, cacheType = CacheType.REMOTE)
	@CachePenetrationProtect
	private Cache<String, Pager<ViewGoodsUpVO>> pageCache;

	@CreateCache(name = "goods:spike:", expire = 10, cacheType = CacheType.REMOTE)
	@CachePenetrationProtect
	private Cache<String, List<ViewGoodsUpVO>> spikeCache;

	/**
	 * Remote cache of recommendation lists keyed by good id, read and filled only by getRecomends.
	 * Only non-empty lists are stored, so a good with no recommendations runs the queries again on
	 * every call.
	 */
	@CreateCache(name = "goods:recommend:", expire = 30, cacheType = CacheType.REMOTE)
	@CachePenetrationProtect
	private Cache<Long, List<GoodsRecommendVO>> recommendCache;

	@Autowired
	private CommunityPickUpService communityPickUpService;

	@Autowired
	private GoodsUpDao goodsUpDao;
	@Autowired
	private GoodBaseService goodBaseService;

	@Autowired
	private GoodSpecJoinService goodSpecJoinService;

	@Autowired
	private GoodSkuService goodSkuService;

	@Autowired
	private GoodsImageService goodsImageService;

	@Autowired
	private GoodStockService goodStockService;

	/**
	 * Supplies each good's EXCLUDEDAREA rule and turns its value into area names.
	 */
	@Autowired
	private CommunitySalesRulesService salesRulesService;
	/**
	 * Reads ViewGoodsSku1 rows by id, through getList or through getListByStatus, which also takes
	 * the current time.
	 */
	@Autowired
	private GoodsSkuList1Dao goodsSkuList1Dao;

	@Autowired
	private SysParameterFeignClient sysParameterFeignClient;

	/**
	 * 商品详情
	 *
	 * @param id
	 * @param bizGoodsService
	 * @return
	 */
	public GoodsDetailVO<D, S> getGoodDetail(final Long id, IBizGoodsService<S, D> bizGoodsService) {
		// 查询商品基本信息
		GoodsVO goodsBase = goodBaseService.getGoodsById(id);
		// A missing good yields null rather than an empty detail, so callers must check for null.
		if (goodsBase == null) {
			log.warn("商品基本信息查询失败，id={}", id);
			return null;
		}

		// Copies the base fields first, so every later setter overrides or adds to them.
		GoodsDetailVO<D, S> goodsDetailVO = new GoodsDetailVO<>();
		BeanCopyUtils.copyProperties(goodsBase, goodsDetailVO);

		// 商品规格组成信息
		goodsDetailVO.setSkuGroupList(goodSpecJoinService.getGoodsSpecByGoodId(id));

		// 商品扩展信息
		goodsDetailVO.setExtend(bizGoodsService.detailExtend(id, goodsBase.getStoreId()));

		// 包裹商品：不配送区域
		int group = goodsBase.getGoodGroup() != null ? goodsBase.getGoodGroup() : -1;
		// A null goodGroup is mapped to -1 so that comparing it does not unbox null; the
		// excluded-area work runs only for PARCEL goods.
		if (group == BizTypeEnum.PARCEL.getCode()) {
			GGoodsCommunitySalesRules rule = salesRulesService.getRule(goodsBase.getGoodId(),
					GoodSalesRulesEnum.EXCLUDEDAREA.getCode());

			// Example: default code D with rule value 11,12 gives D,11,12; a missing or blank rule
			// gives just D.
			String ruleVal = excludedAreaDefaultCode
					+ (rule != null && StringUtils.isNotBlank(rule.getValue()) ? ("," + rule.getValue()) : "");

			goodsDetailVO.setShopNotArea(ruleVal);
			// With no rule, an empty string is resolved, and the description below stays the base
			// text.
			String areaNames = salesRulesService.getAreaName(rule != null ? rule.getValue() : "");
			String excludeDesc = excludedArea;
			if (StringUtils.isNotBlank(areaNames)) {
				excludeDesc = excludedArea + "," + areaNames;
			}
			log.info(">>>>> good:{}, excludedAreaDesc: {} <<<<<", id, excludeDesc);
			goodsDetailVO.setExcludedAreaDesc(excludeDesc);
		}

		// 查询库存信息
		List<GoodsSkuVO> skuList = goodSkuService.getGoodsSkuById(id);
		// Goods with SKUs sum stock over their SKUs; goods without SKUs read a single goods-level
		// stock record in the else branch.
		if (skuList != null && skuList.size() != 0) {
			int currentQty = 0, usableQty = 0, totalQty = 0;
			// Stock records keyed by skuId, matched below against each SKU's id.
			Map<Long, GoodsStockVO> stockMap = goodStockService.getStockByGoodId(id);
			for (GoodsSkuVO sku : skuList) {
				GoodsStockVO stock = stockMap.get(sku.getSkuId());
				// An SKU without a stock record stays in the list but adds nothing to the totals.
				if (stock == null) {
					log.warn("库存信息不存在，goodId={},skuId={}", id, sku.getSkuId());
					continue;
				}

				// The stock fields are copied onto the SKU object from goodSkuService; that list
				// is put on goodsDetailVO before the skuExtend call below.
				BeanCopyUtils.copyProperties(stock, sku);

				// Totals are plain sums; for example, SKUs with usable 3 and 5 give usableQty 8.
				currentQty += stock.getCurrentQty();
				usableQty += stock.getUsableQty();
				totalQty += stock.getTotalQty();
			}

			goodsDetailVO.setCurrentQty(currentQty);
			goodsDetailVO.setUsableQty(usableQty);
			goodsDetailVO.setTotalQty(totalQty);
			goodsDetailVO.setSkuList((List) skuList);

			// The extension sees the SKUs after their stock fields were copied in, along with the
			// store id taken from the base info.
			bizGoodsService.skuExtend(goodsDetailVO.getSkuList(), id, goodsDetailVO.getStoreId());
		} else {
			// No SKUs, so stock is read for the good itself, or for its parent if the stock is
			// shared.
			Long stockGoodId = id;
			// 如果是共享商品 库存取父商品的库存
			if (goodsBase.getGroupStock() != null
					&& GoodShareStockEnum.SHARE.getCode() == goodsBase.getGroupStock().intValue()) {
				// A shared-stock good has no stock of its own here, so its parent's record is
				// read.
				stockGoodId = goodsBase.getRelationGoodId();
			}

			GoodsStockVO stock = goodStockService.getStockBySku(stockGoodId);
			// A missing record, or one typed as SKU stock, cannot describe goods-level stock, so
			// the whole detail is dropped and null is returned.
			if (stock == null || stock.getType() == StockTypeEnum.SKU.getCode()) {
				log.warn("商品库存信息查询失败，id={}", id);
				return null;
			}

			goodsDetailVO.setUsableQty(stock.getUsableQty());
			goodsDetailVO.setCurrentQty(stock.getCurrentQty());
			goodsDetailVO.setTotalQty(stock.getTotalQty());
			goodsDetailVO.setType(goodsBase.getType());
			goodsDetailVO.setStoreId(goodsBase.getStoreId());

			// usableQty为负数库存错误，设置库存为0
			if (goodsDetailVO.getUsableQty() < 0) {
				goodsDetailVO.setUsableQty(0);
			}

			// 数据订正
			if (goodsDetailVO.getUsableQty() > goodsDetailVO.getTotalQty()) {
				goodsDetailVO.setUsableQty(goodsDetailVO.getTotalQty());
			}

			// goodExtend runs only in this no-SKU branch; the SKU branch uses skuExtend instead.
			bizGoodsService.goodExtend(goodsDetailVO);
		}

		List<String> imageList = Lists.newArrayList();
		// Images of type 1 become the detail image list. The list is empty, never null, when the
		// good has none.
		List<GGoodsImage> images = goodsImageService.getListByType(1, id);
		if (images != null) {
			for (GGoodsImage image : images) {
				imageList.add(image.getImage());
			}
		}

		goodsDetailVO.setDetailImages(imageList);

		// 视频处理
		List<String> videos = null;
		// Items of type 3 fill the videos list. Unlike the images, videos stays null when there
		// are none.
		List<GGoodsImage> videoItems = goodsImageService.getListByType(3, id);
		if (videoItems != null && videoItems.size() > 0) {
			videos = videoItems.stream().map(i -> {
				return i.getImage();
			}).collect(Collectors.toList());

		}
		goodsDetailVO.setVideos(videos);

		// 设置标签集合
		if (StringUtils.isNotBlank(goodsBase.getGoodsTag())) {
			// Tags are resolved only for a non-blank goodsTag; otherwise tagShowVOList is left
			// unset.
			goodsDetailVO.setTagShowVOList(goodBaseService.getTagListByIds(goodsBase.getGoodsTag()));
		}

		return goodsDetailVO;
	}

	/*
	 * 获取购物车列表内所有商品信息
	 */
	public Map<Long, GoodCarVO<S>> getGetGoodDetailMap(GetCarGoodDTO dto, IBizGoodsService<S, D> bizGoodsService) {
		// A null or empty cart gives an empty map without querying anything.
		if (dto.getGoods() == null || dto.getGoods().size() == 0) {
			return new HashMap<>();
		}

		// 存放最终返回结果的map
		Map<Long, GoodCarVO<S>> map = new HashMap<>();

		GoodCarVO<S> vo = null;
		// 所有sku的id，包括共享的父商品的skuId
		List<Long> skuIds = Lists.newArrayList();
		List<SkuStoreDTO> skuStoreDTOS = Lists.newArrayList();
		//父级码集合
		List<Long> parentGoodIds = Lists.newArrayList();

		// 购物车内商品skuid写入到skuIds; a line without a skuId is read by its goodId
		dto.getGoods().stream().forEach(a -> skuIds.add(a.getSkuId() != null ? a.getSkuId() : a.getGoodId()));

		// Loads a row for each requested key, passing the current time along with the ids.
		List<ViewGoodsSku1> goodsSkus = goodsSkuList1Dao
				.getListByStatus(DateUtils.getDateBYyyymmddhhMMss(), skuIds);

		Map<Long, ViewGoodsSku1> skuMap = new HashMap<>();
		for (ViewGoodsSku1 good : goodsSkus) {
			// Adding the parent id here makes the stock query at the stock lookup below also cover
			// shared-stock goods.
			if (GoodShareStockEnum.SHARE.getCode() == good.getGroupStock()) {
				// 当前sku是共享库存时，把父商品的skuId请求库存，这样就能查到库存了
				skuIds.add(good.getRelationGoodId());
			}

			// Parent ids are collected for every child, shared or not, so that the parent's cost
			// price can be set later.
			if (good.getRelationGoodId() > 0){
				parentGoodIds.add(good.getRelationGoodId());
			}

			// Rows are keyed by their own id, the same key the cart loop looks up.
			skuMap.put(good.getId(), good);
			// 组商品额外参数参数对象
			SkuStoreDTO skuStoreDTO = new SkuStoreDTO();
			skuStoreDTO.setSkuId(good.getId());
			skuStoreDTO.setStoreId(good.getStoreId());
			skuStoreDTOS.add(skuStoreDTO);
		}
		if (parentGoodIds.size() > 0) {
			// Parent rows are merged into the same map but not into skuStoreDTOS, so they get no
			// extension data unless they are also in the cart.
			goodsSkuList1Dao.getList(parentGoodIds).forEach(a -> skuMap.put(a.getId(), a));
		}

		// One stock call covers the cart keys and the shared parents.
		Map<Long, GoodsStockVO> stockMap = goodStockService.getStockBySkuIds(skuIds);

		// If no rows were found at all, the empty map is returned before the batch extension call.
		Optional<ViewGoodsSku1> optional = skuMap.values().stream().findFirst();
		if(!optional.isPresent()){
			return map;
		}
		// Extension data for all cart rows comes from one batch call and is keyed by skuId.
		Map<Long, S> commissionMap = bizGoodsService.batchGoodExtend(skuStoreDTOS);
		// 每次循环只处理一个商品的信息
		for (GoodIdDTO goodDto : dto.getGoods()) {
			// Same key rule as the collection step, so each cart line finds the row loaded for it,
			// and the result map uses this key.
			long skuId = goodDto.getSkuId() != null ? goodDto.getSkuId() : goodDto.getGoodId();
			ViewGoodsSku1 goodsSku = skuMap.get(skuId);
			if (goodsSku == null) {
				continue;
			}

			// 交给不同业务检查
			boolean checkExtend = true;
			// Parcel goods skip the business check; other goods are left out when goodCheckExtend
			// returns false.
			if (goodsSku.getGoodGroup() != BizTypeEnum.PARCEL.getCode()) {
				checkExtend = bizGoodsService.goodCheckExtend(dto, goodDto.getGoodId());
			}
			if (!checkExtend) {
				continue;
			}

			int gStatus = -1;
			vo = new GoodCarVO<>();

			// 自提时间
			Long pickUpTime = communityPickUpService.getPickUpTime(goodsSku.getGoodId(),goodsSku.getStoreId());
			vo.setPickUpTime(pickUpTime);
			vo.setGoodId(goodsSku.getGoodId());
			vo.setNeedAddress(goodsSku.getNeedAddress());
			vo.setTotalCommission(goodsSku.getTotalCommission());
			vo.setSkuId(goodsSku.getId());
			vo.setStoreId(goodsSku.getStoreId());
			vo.setType(goodsSku.getType());
			vo.setBuyMaxNumber(goodsSku.getBuyMaxNumber());
			vo.setBuyMinNumber(goodsSku.getBuyMinNumber());
			vo.setMainRectangleImage(goodsSku.getMainRectangleImage());
			vo.setMainSquareImage(goodsSku.getMainSquareImage());
			vo.setShortTitle(goodsSku.getShortTitle());
			vo.setTitle(goodsSku.getTitle());
			vo.setSkuName(goodsSku.getSkuName());
			vo.setSupplierId(goodsSku.getSupplierId());
			vo.setExtend(commissionMap.get(goodsSku.getId()));

			vo.setRelationGoodId(goodsSku.getRelationGoodId());
			vo.setGroupStock(goodsSku.getGroupStock());
			vo.setGoodGroup(goodsSku.getGoodGroup());
			vo.setExtensionFee(goodsSku.getGroupPrice());

			// 包裹或快递到家商品：扩展费用和不配送区域
			if (GoodGroupEnum.PARCEL.getCode() == goodsSku.getGoodGroup()
					|| (GoodGroupEnum.COMMUNITY.getCode() == goodsSku.getGoodGroup()
							&& goodsSku.getType() == GoodTypeEnum.EXPRESS_HOME.getCode())) {
				vo.setExtensionFee(goodsSku.getGroupPrice());
				GGoodsCommunitySalesRules rule = salesRulesService.getRule(goodsSku.getGoodId(),
						GoodSalesRulesEnum.EXCLUDEDAREA.getCode());

				String ruleVal = excludedAreaDefaultCode
						+ (rule != null && StringUtils.isNotBlank(rule.getValue()) ? ("," + rule.getValue()) : "");

				vo.setShopNotArea(ruleVal);
			}

			// 共享库存 从父商品查询
			GoodsStockVO goodsStockVO = null;
			// Shared-stock goods read stock under the parent id. Others read it under the
			// line's skuId, which for a goodId-only line is its goodId.
			if (GoodShareStockEnum.SHARE.getCode() == goodsSku.getGroupStock()) {
				goodsStockVO = stockMap.get(goodsSku.getRelationGoodId());
			} else {
				goodsStockVO = stockMap.get(skuId);
			}
			// A missing stock record reads as zero stock, and those zeros go into the status check
			// below.
			if (goodsStockVO == null) {
				vo.setUsableQty(0);
				vo.setCurrentQty(0);
				vo.setTotalQty(0);
			} else {
				vo.setUsableQty(goodsStockVO.getUsableQty());
				vo.setCurrentQty(goodsStockVO.getCurrentQty());
				vo.setTotalQty(goodsStockVO.getTotalQty());
			}
			// 成本价，销售价和原价
			vo.setCostPrice(goodsSku.getsCostPrice()!=null ? goodsSku.getsCostPrice() : goodsSku.getCostPrice());
			vo.setPrice(goodsSku.getsPrice()!=null ? goodsSku.getsPrice() : goodsSku.getPrice());
			vo.setOriginalPrice(goodsSku.getsOriginalPrice() != null ? goodsSku.getsOriginalPrice() : goodsSku.getOriginalPrice());
			vo.setRestrictQty(goodsSku.getsRestrictQty() != null ? goodsSku.getsRestrictQty() : goodsSku.getRestrictQty());
			// 商品状态
			gStatus = (skuId == goodsSku.getId() && goodsSku.getGoodId() != goodsSku.getId() ? goodsSku.getsStatus() : goodsSku.getStatus());

			// The parent's cost price comes from the parent row merged into skuMap earlier.
			if(vo.getRelationGoodId() > 0) {
				vo.setParentCostPrice(skuMap.get(goodsSku.getRelationGoodId()).getCostPrice());
			}

			if (vo != null) {
				// Gets a status code from the chosen status, the sales window and the line's
				// stock. A line is kept only if that code is 0 and the row's goods status is UP.
				// Lines that fail are dropped without a trace.
				int status = GoodCommonService.checkGoodStatus(gStatus, goodsSku.getGoodsSalesBeginTime(),
						goodsSku.getGoodsSalesEndTime(), goodsSku.getGoodsSalesBeginTime(),
						goodsSku.getGoodsSalesEndTime(), vo.getUsableQty(), vo.getCurrentQty());
				if (status == 0 && goodsSku.getStatus() == GoodStatusEnum.UP.getCode()) {
					map.put(skuId, vo);
				}
			}
		}
		return map;
	}

	/*
	* 获取购物车列表内所有商品信息
	* */
	public Map<Long, GoodCarVO<S>> getGetGoodDetailMap1(GetCarGoodDTO dto , IBizGoodsService<S, D> bizGoodsService) {
		// A null or empty cart gives an empty map.
		if (dto.getGoods() == null || dto.getGoods().size() == 0) {
			return new HashMap<>();
		}

		// 存放最终返回结果的map
		Map<Long, GoodCarVO<S>> map = new HashMap<>();

		GoodCarVO<S> vo = null;
		// 所有sku的id
		List<Long> skuIds = Lists.newArrayList();
		List<SkuStoreDTO> skuStoreDTOS = Lists.newArrayList();
		//父级码集合
		List<Long> parentGoodIds = Lists.newArrayList();

		// 购物车内商品skuid写入到skuIds
		dto.getGoods().stream().forEach(a -> skuIds.add(a.getSkuId()));

		// Here the cart rows come from getList without a time, and parents come from
		// getListByStatus; the earlier cart method uses them the other way round.
		List<ViewGoodsSku1> goodsSkus = goodsSkuList1Dao.getList(skuIds);

		Map<Long,ViewGoodsSku1> skuMap = new HashMap<>();
		goodsSkus.stream().forEach(a->{

			// Parent ids are gathered so that parent cost prices can be filled in later.
			if (a.getRelationGoodId() > 0L){
				parentGoodIds.add(a.getRelationGoodId());
			}

			skuMap.put(a.getId(),a);
			// 组商品额外参数参数对象
			SkuStoreDTO skuStoreDTO = new SkuStoreDTO();
			skuStoreDTO.setStoreId(a.getStoreId());
			skuStoreDTO.setSkuId(a.getId());
			skuStoreDTOS.add(skuStoreDTO);
		});
		if (parentGoodIds.size() > 0) {
			goodsSkuList1Dao.getListByStatus(DateUtils.getDateBYyyymmddhhMMss(),parentGoodIds).forEach(a -> skuMap.put(a.getId(), a));
		}
		// Returns the empty map before the batch extension call when nothing was loaded.
		Optional<ViewGoodsSku1> optional = skuMap.values().stream().findFirst();
		if(!optional.isPresent()){
			return map;
		}
		// Extension data is fetched in one batch and keyed by skuId, as in the first cart method.
		Map<Long, S> commissionMap = bizGoodsService.batchGoodExtend(skuStoreDTOS);
		// 每次循环只处理一个商品的信息
		for (GoodIdDTO goodDto : dto.getGoods()) {
			// Lines are looked up only by skuId. There is no goodId fallback, business check,
			// stock lookup or status filter in this variant.
			ViewGoodsSku1 goodsSku = skuMap.get(goodDto.getSkuId());
			if (goodsSku == null) {
				continue;
			}

			vo = new GoodCarVO<>();
			vo.setGoodId(goodsSku.getGoodId());
			vo.setStoreId(goodsSku.getStoreId());
			vo.setSkuId(goodsSku.getId());
			vo.setGoodGroup(goodsSku.getGoodGroup());
			vo.setType(goodsSku.getType());
			vo.setBuyMinNumber(goodsSku.getBuyMinNumber());
			vo.setBuyMaxNumber(goodsSku.getBuyMaxNumber());
			vo.setMainRectangleImage(goodsSku.getMainRectangleImage());
			vo.setMainSquareImage(goodsSku.getMainSquareImage());
			vo.setShortTitle(goodsSku.getShortTitle());
			vo.setSkuName(goodsSku.getSkuName());
			vo.setSupplierId(goodsSku.getSupplierId());
			vo.setTitle(goodsSku.getTitle());
			vo.setExtend(commissionMap.get(goodsSku.getId()));

			vo.setRelationGoodId(goodsSku.getRelationGoodId());
			vo.setGroupStock(goodsSku.getGroupStock());

			// Stock is always reported as zero by this method.
			vo.setUsableQty(0);
			vo.setCurrentQty(0);
			vo.setTotalQty(0);

			// 社区自营 自提扩展费用
			if (GoodGroupEnum.PARCEL.getCode() == goodsSku.getGoodGroup()
					|| (GoodGroupEnum.COMMUNITY.getCode() == goodsSku.getGoodGroup()
					&& goodsSku.getType() == GoodTypeEnum.EXPRESS_HOME.getCode())) {
				// Same excluded-area rule as the first cart method, and here the extension fee is
				// set only for these goods.
				vo.setExtensionFee(goodsSku.getGroupPrice());
				GGoodsCommunitySalesRules rule = salesRulesService.getRule(goodsSku.getGoodId(),
						GoodSalesRulesEnum.EXCLUDEDAREA.getCode());

				String ruleVal = excludedAreaDefaultCode
						+ (rule != null && StringUtils.isNotBlank(rule.getValue()) ? ("," + rule.getValue()) : "");

				vo.setShopNotArea(ruleVal);
			}


			// 成本价，销售价和原价
			if (goodDto.getSkuId() == goodsSku.getId() && goodsSku.getGoodId() != goodsSku.getId()) {
				vo.setCostPrice(goodsSku.getsCostPrice());
				vo.setPrice(goodsSku.getsPrice());
				vo.setOriginalPrice(goodsSku.getsOriginalPrice());
				vo.setRestrictQty(goodsSku.getsRestrictQty());
			} else {
				vo.setCostPrice(goodsSku.getCostPrice());
				vo.setPrice(goodsSku.getPrice());
				vo.setOriginalPrice(goodsSku.getOriginalPrice());
				vo.setRestrictQty(goodsSku.getRestrictQty());

				if(vo.getRelationGoodId() > 0){
					// A parent that was not loaded gives a parent cost price of zero instead of
					// failing.
					vo.setParentCostPrice(skuMap.containsKey(goodsSku.getRelationGoodId()) ? skuMap.get(goodsSku.getRelationGoodId()).getCostPrice(): BigDecimal.ZERO);
				}
			}

			if (vo != null) {
				// Every line whose row was found is returned, keyed by the skuId it requested.
				map.put(goodDto.getSkuId(), vo);
			}
		}
		return map;
	}
    @Deprecated
	public List<ViewGoodsUpVO> getSpikeGoods(String tag, Integer group, CommunityBySpikeDTO dto, IBizGoodsService bizGoodsService) {
		// 获取商品基础信息
		List<ViewGoodsUp> viewGoodsUps = this.goodsUpDao.getListByTag(tag, group, dto.getStoreId());

		CommunityByPageDTO  pageDTO = new CommunityByPageDTO();
		// queryGoodsExtend takes a page DTO, so the matching fields are copied from the spike
		// request.
		BeanCopyUtils.copyProperties(dto,pageDTO);

		List<ViewGoodsUpVO> returnList = bizGoodsService.queryGoodsExtend(pageDTO, viewGoodsUps);

		// 设置标签集合
		if (returnList.size() > 0) {
			for (ViewGoodsUpVO vo : returnList) {
				if (StringUtils.isNotBlank(vo.getGoodsTag())) {
					vo.setTagShowVOList(goodBaseService.getTagListByIds(vo.getGoodsTag()));
				}
			}
		}
		return returnList;
	}

	/*
	* 商品列表
	* */
	public Pager<ViewGoodsUpVO> getListByPage(GoodsUpByPageDTO dto, String categoryListStr, IBizGoodsService bizGoodsService) {
		// Pages are 1-based in the request and 0-based in Spring Data. For example, currentPage 3
		// queries index 2, while 1, 0, a negative value or null query index 0.
		int pageIndex = dto.getCurrentPage() == null ? 0 : ((dto.getCurrentPage() - 1) > 0? dto.getCurrentPage() - 1:0);
		List<String> sortParam = Lists.newArrayList("up","sort","salesCount");
		// Results are sorted descending by up, then sort, then salesCount.
		Sort sort = new Sort(Sort.Direction.DESC,sortParam);
		Integer pageSize = 0;
		// NEW_USER listings use a fixed size of 300. Otherwise the request's pageSize is used, and
		// it must be at least 1 because PageRequest requires that.
		if (dto.getType() != null && dto.getType() == GoodTypeEnum.NEW_USER.getCode()) {
			pageSize = 300;//new用户专享、未做分页，一次性返回
		} else {
			pageSize = dto.getPageSize();
		}
		PageRequest request = new PageRequest(pageIndex, pageSize, sort);
		Specification<ViewGoodsUp> specification = null;
		// Parcel listings ignore the store and use their own filter; every other group uses
		// pageWhere.
		if (dto.getGroup() != null && dto.getGroup() == BizTypeEnum.PARCEL.getCode()) {
			specification = pageParcelWhere(categoryListStr,dto.getGoodName(),dto.getType());
		} else {
			specification = pageWhere(dto.getGroup(),categoryListStr,dto.getGoodName(),dto.getStoreId(),dto.getType());
		}
		Page<ViewGoodsUp> page = this.goodsUpDao.findAll(specification, request);
		List<Long> relationGoodId = Lists.newArrayList();
		// Parent ids of shared-stock rows, so their stock can be read in one call.
		page.getContent().stream().filter(a->GoodShareStockEnum.SHARE.getCode() == a.getGroupStock()).forEach(a->relationGoodId.add(a.getRelationGoodId()));
		if (relationGoodId.size() > 0) {
			Map<Long, GoodsStockVO> stockVOMap = goodStockService.getStockBySkuIds(relationGoodId);

			// Shared-stock rows take their quantities from the parent's stock record. A row whose
			// parent has no record keeps its own values.
			page.getContent().stream().filter(a->GoodShareStockEnum.SHARE.getCode() == a.getGroupStock() && stockVOMap.containsKey(a.getRelationGoodId())).forEach(a->{
				GoodsStockVO stock = stockVOMap.get(a.getRelationGoodId());
				a.setCurrentQty((long)stock.getCurrentQty());
				a.setUsableQty((long)stock.getUsableQty());
				a.setTotalQty((long)stock.getTotalQty());
			});
		}

		// The extension turns the page's rows, with stock already adjusted, into the view objects.
		List<ViewGoodsUpVO> viewGoodsList = bizGoodsService.queryGoodsExtend(dto,page.getContent());

		for (ViewGoodsUpVO view : viewGoodsList) {
			// 设置标签集合
			if (StringUtils.isNotBlank(view.getGoodsTag())) {
				view.setTagShowVOList(goodBaseService.getTagListByIds(view.getGoodsTag()));
			}
		}

		// The pager reports the requested page number as given, or 1 if it was null. For example,
		// currentPage 0 queries index 0 but is reported as 0.
		int currentPage = dto.getCurrentPage() == null ? 1 : dto.getCurrentPage();
		return new Pager<>(viewGoodsList, page.getTotalElements(), currentPage, pageSize);
	}

	/*
	* 获取商品推荐
	* */
	public List<GoodsRecommendVO> getRecomends(GetByIdDTO dto) {
		// Without an id there is nothing to look up, so an empty list is returned and nothing is
		// cached.
		if(dto.getId() == null) {
			return Lists.newArrayList();
		}
		long goodId = dto.getId();
		// An empty or missing cache entry counts as a miss, and the list is rebuilt.
		List<GoodsRecommendVO> vos = recommendCache.get(dto.getId());
		if(CollectionUtils.isEmpty(vos)) {
			GoodsVO goodsBase = goodBaseService.getGoodsById(goodId);
			// A good without a supplier gets no recommendations, and that empty result is not
			// cached.
			if(goodsBase == null || goodsBase.getSupplierId() == null) {
				log.warn(">>>>> good or supplierId is null, recommend nothing... good:{}<<<<<", goodId);
				return Lists.newArrayList();
			}
			// First choice: goods that share the supplier and the group.
			List<ViewGoodsUp> ups = goodsUpDao.getRecommends(goodId, goodsBase.getSupplierId(), goodsBase.getGoodGroup());
			// With fewer than 3 supplier matches, the list is filled up to 3 from the same group,
			// skipping goods already listed and the good itself. For example, 1 match leaves room
			// for 2 group goods.
			if(ups.size() < 3) { // 数据小于三个, 使用同类型的
				Map<Long, ViewGoodsUp> upMaps = ups.stream().collect(Collectors.toMap(ViewGoodsUp::getGoodId, Function.identity()));
				goodsUpDao.getRecommendsByGroup(goodsBase.getGoodGroup()).stream().filter(u -> !upMaps.containsKey(u.getGoodId()) && u.getGoodId() != goodId).forEach(u->{
					if(ups.size() < 3) {
						ups.add(u);
					}
				});
			}
			List<GoodsRecommendVO> result = ups.stream().map(u->{
				GoodsRecommendVO vo = new GoodsRecommendVO();
				BeanCopyUtils.copyProperties(u, vo);
				return vo;
			}).collect(Collectors.toList());
			// Only non-empty results are cached, matching the miss test at the cache lookup above.
			if(!CollectionUtils.isEmpty(result)) {
				recommendCache.put(goodId, result);
			}
			return result;
		} else {
			return vos;
		}
	}

	/**
	 * 分页，商品列表处理
	 * 
	 * @param group
	 *            比如普通 快递 自提等
	 * @param categoryListStr
	 *            分类ID
	 * @param goodName
	 *            商品名称
	 * @return 处理器
	 */
	private Specification<ViewGoodsUp> pageWhere(final Integer group, String categoryListStr, String goodName, Long storeId, Integer type) {
		// Builds the where clause for non-parcel listings. All collected predicates are joined
		// with AND.
		return new Specification<ViewGoodsUp>() {
			@Override
			public Predicate toPredicate(Root<ViewGoodsUp> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
				List<Predicate> predicates = new ArrayList<Predicate>();
				// For ORDINARY with a name, only the title and store are filtered. Without a name,
				// the store, group and allowed types are filtered, and a category list also admits
				// EXPRESS_HOME and TODAY_RECOMMEND goods. A request without a type lists as ORDINARY.
				if (type == null || GoodTypeEnum.ORDINARY.getCode() == type) {
					if (StringUtils.isNotBlank(goodName)) {
						predicates.add(cb.like(root.get("title"), "%" + goodName + "%"));
						// An or over a single predicate is that predicate, so this is a plain
						// store match.
						predicates.add(cb.or(cb.equal(root.get("storeId"), storeId)));
					} else {
						List<Integer> goodTypes = Lists.newArrayList();
						goodTypes.add(GoodTypeEnum.ORDINARY.getCode());
						goodTypes.add(GoodTypeEnum.TEST.getCode());
						predicates.add(cb.equal(root.get("storeId"), storeId));
						if (StringUtils.isNotBlank(categoryListStr)) {
							String[] categoryList = categoryListStr.split(",");
							// The comma-separated ids are matched as strings; for example, "4,7"
							// gives goodsCategoryId in ("4","7").
							predicates.add(root.get("goodsCategoryId").in(categoryList));
							goodTypes.add(GoodTypeEnum.EXPRESS_HOME.getCode());
							goodTypes.add(GoodTypeEnum.TODAY_RECOMMEND.getCode());
						}
						predicates.add(root.get("type").in(goodTypes));
						predicates.add(cb.equal(root.get("goodGroup"), group));
					}
				} else {
					// Any explicit type other than ORDINARY is matched exactly, along with the
					// group and the store.
					predicates.add(cb.equal(root.get("goodGroup"), group));
					predicates.add(cb.equal(root.get("storeId"), storeId));
					predicates.add(cb.equal(root.get("type"), type));
				}
				// and到一起的话所有条件
				return query.where(predicates.toArray(new Predicate[predicates.size()])).getRestriction();
			}
		};
	}
    //包裹分页查询
	private Specification<ViewGoodsUp> pageParcelWhere(String categoryListStr, String goodName, Integer type) {

		// Parcel listings filter on the PARCEL group only, with no store condition. A name takes
		// priority over categories, and with neither, every parcel good matches.
		return (root, query, cb) -> {
			List<Predicate> predicates = new ArrayList<>();

			predicates.add(cb.equal(root.get("goodGroup"), BizTypeEnum.PARCEL.getCode()));
			if (StringUtils.isNotBlank(goodName)) {
				predicates.add(cb.like(root.get("title"), "%" + goodName + "%"));
			} else if (StringUtils.isNotBlank(categoryListStr)) {
				String[] categoryList = categoryListStr.split(",");
				predicates.add(root.get("goodsCategoryId").in(categoryList));
			}
			// and到一起的话所有条件
			return query.where(predicates.toArray(new Predicate[predicates.size()])).getRestriction();
		};
	}
}
