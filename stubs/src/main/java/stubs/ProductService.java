/*
 * Stands in for the remote product service: answers the hszy and kdb goods calls of the goods
 * service's Feign clients from the in-memory catalogue. Status 200 is success, 400 an unknown id
 * or bad parameter, 501 short stock or an exhausted subject code pool.
 */
package stubs;

import com.hs.productservice.api.kdb.proto.getdetailbyid.ProductServiceApiKdbGetDetailById;
import com.hs.productservice.api.kdb.proto.getdetailbyidlist.ProductServiceApiKdbGetDetailByIdList;
import com.hs.productservice.api.kdb.proto.getsubjectcode.ProductServiceApiKdbSubjectCode;
import com.hs.productservice.api.proto.getcategoryshow.ProductServiceApiCategoryShow;
import com.hs.productservice.api.proto.getdetailbyid.ProductServiceApiGetDetailById;
import com.hs.productservice.api.proto.getdetailbyidlist.ProductServiceApiGetDetailByIdList;
import com.hs.productservice.api.proto.getlistbypage.ProductServiceApiGetListByPage;
import com.hs.productservice.api.proto.getrecommends.ProductServiceApiGetRecommends;
import com.hs.productservice.api.proto.getstockbyid.ProductServiceApiGetStockById;
import com.hs.productservice.api.proto.lockuserstock.ProductServiceApiStockService;
import com.hs.productservice.api.proto.updategoodsviewcount.ProductServiceApiUpdateGoodsViewCount;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The product service's goods operations, one method per endpoint. Calls are serialized (the
 * server runs them on one thread and every method is synchronized).
 */
final class ProductService {

    static final int SUCCESS = 200;
    static final int PARA_ERR = 400;
    static final int SYS_BIZ_ERR = 501;

    private static final int RECOMMEND_LIMIT = 6;

    private final Catalogue catalogue;
    /** Subject codes already handed out, by "orderId:skuId", so a repeated request gets the same codes. */
    private final Map<String, List<String>> issuedCodes = new HashMap<>();

    ProductService(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    // ---------------------------------------------------------------- hszy

    synchronized ProductServiceApiGetListByPage.GetListByPageResponseJsonResult getListByPage(
            ProductServiceApiGetListByPage.GetListByPageRequestDTO req) {
        List<String> categoryIds = null;
        if (req.getCategoryShowId() != 0) {
            Catalogue.CategoryShow show = catalogue.categoryShow(req.getCategoryShowId());
            categoryIds = show == null ? new ArrayList<>() : Arrays.asList(show.categoryList.split(","));
        }
        List<Catalogue.Good> found = new ArrayList<>();
        for (Catalogue.Good g : catalogue.goods) {
            if ((req.getGroup() == 0 || g.group == req.getGroup())
                    && (req.getGoodName().isEmpty() || g.name.contains(req.getGoodName()))
                    && (req.getType() == 0 || g.type == req.getType())
                    && (categoryIds == null || categoryIds.contains(String.valueOf(g.categoryId)))) {
                found.add(g);
            }
        }
        int pageSize = req.getPageSize() > 0 ? req.getPageSize() : 10;
        int from = Math.min(Math.max(req.getCurrentPage(), 0) * pageSize, found.size());
        int to = Math.min(from + pageSize, found.size());

        ProductServiceApiGetListByPage.GetListByPageResponsePager.Builder pager =
                ProductServiceApiGetListByPage.GetListByPageResponsePager.newBuilder()
                        .setTotal(found.size())
                        .setCurrentPage(req.getCurrentPage())
                        .setPageSize(pageSize);
        for (Catalogue.Good g : found.subList(from, to)) {
            ProductServiceApiGetListByPage.ViewGoodsUpVO.Builder item = ProductServiceApiGetListByPage.ViewGoodsUpVO.newBuilder()
                    .setGoodId(g.goodId)
                    .setSkuId(g.skus.isEmpty() ? g.goodId : g.skus.get(0).skuId)
                    .setStoreId(g.storeId)
                    .setIssoldout(g.usableQty() > 0 ? 0 : 1)
                    .setPrice(s(g.price))
                    .setOriginalPrice(s(g.originalPrice))
                    .setCostPrice(s(g.costPrice))
                    .setGroupPrice(s(g.groupPrice))
                    .setGoodsSalesBeginTime(g.goodsSalesBeginTime)
                    .setGoodsSalesEndTime(g.goodsSalesEndTime)
                    .setGoodsShowBeginTime(g.goodsShowBeginTime)
                    .setGoodsShowEndTime(g.goodsShowEndTime);
            if (g.commission != null) {
                item.setCommissionConfigVO(ProductServiceApiGetListByPage.CommissionConfigVO.newBuilder()
                        .setJustCommission(s(g.commission.justCommission))
                        .setRecommendCommission(s(g.commission.recommendCommission))
                        .setOperatorCommission(s(g.commission.operatorCommission)));
            }
            for (Catalogue.Tag t : g.tags) {
                item.addTagShowVOList(ProductServiceApiGetListByPage.GoodTagVO.newBuilder()
                        .setTagId(t.tagId).setName(s(t.name)).setIcon(s(t.icon)).setDescribe(s(t.describe))
                        .setIsEnable(t.isEnable).setSort(t.sort));
            }
            pager.addContent(item);
        }
        return ProductServiceApiGetListByPage.GetListByPageResponseJsonResult.newBuilder()
                .setStatus(SUCCESS).setMsg("").setData(pager).build();
    }

    synchronized ProductServiceApiGetDetailById.GetDetailByIdResponseJsonResult getDetailById(
            ProductServiceApiGetDetailById.GetDetailByIdRequestDTO req) {
        ProductServiceApiGetDetailById.GetDetailByIdResponseJsonResult.Builder rsp =
                ProductServiceApiGetDetailById.GetDetailByIdResponseJsonResult.newBuilder();
        Catalogue.Good g = catalogue.good(req.getId());
        if (g == null) {
            return rsp.setStatus(PARA_ERR).setMsg("商品不存在: " + req.getId()).build();
        }
        ProductServiceApiGetDetailById.GoodsDetailVO.Builder d = ProductServiceApiGetDetailById.GoodsDetailVO.newBuilder()
                .setGoodId(g.goodId)
                .setStoreId(g.storeId)
                .setExcludedAreaDesc(s(g.excludedAreaDesc))
                .setIssoldout(g.usableQty() > 0 ? 0 : 1)
                .setOriginalPrice(s(g.originalPrice))
                .setCostPrice(s(g.costPrice))
                .setPrice(s(g.price))
                .setExtensionFee(s(g.extensionFee))
                .setGoodsShowBeginTime(g.goodsShowBeginTime)
                .setGoodsShowEndTime(g.goodsShowEndTime)
                .setGoodsSalesBeginTime(g.goodsSalesBeginTime)
                .setGoodsSalesEndTime(g.goodsSalesEndTime)
                .addAllDetailImages(g.detailImages)
                .addAllVideos(g.videos);
        if (g.commission != null) {
            d.setExtend(ProductServiceApiGetDetailById.CommunityDetailExtendVO.newBuilder()
                    .setJustCommission(s(g.commission.justCommission))
                    .setRecommendCommission(s(g.commission.recommendCommission))
                    .setOperatorCommission(s(g.commission.operatorCommission))
                    .setType(g.commission.type)
                    .setRecommendType(g.commission.recommendType)
                    .setOperatorType(g.commission.operatorType));
        }
        for (Catalogue.Tag t : g.tags) {
            d.addTagShowVOList(ProductServiceApiGetDetailById.GoodTagVO.newBuilder()
                    .setTagId(t.tagId).setName(s(t.name)).setIcon(s(t.icon)).setDescribe(s(t.describe))
                    .setIsEnable(t.isEnable).setSort(t.sort));
        }
        return rsp.setStatus(SUCCESS).setMsg("").setData(d).build();
    }

    /** Cart lookup keyed by SKU id; unknown goods/SKUs and goods of another group are left out. */
    synchronized ProductServiceApiGetDetailByIdList.GetDetailByIdListResponseJsonResult getDetailByIdList(
            ProductServiceApiGetDetailByIdList.GetDetailByIdListRequestDTO req) {
        ProductServiceApiGetDetailByIdList.GetDetailByIdListResponseJsonResult.Builder rsp =
                ProductServiceApiGetDetailByIdList.GetDetailByIdListResponseJsonResult.newBuilder();
        for (ProductServiceApiGetDetailByIdList.GoodIdDTO id : req.getGoodsList()) {
            Catalogue.Good g = catalogue.good(id.getGoodId());
            Catalogue.Sku sku = g == null || (id.getGroup() != 0 && id.getGroup() != g.group) ? null : g.sku(id.getSkuId());
            if (sku == null) {
                continue;
            }
            ProductServiceApiGetDetailByIdList.GoodCarVO.Builder car = ProductServiceApiGetDetailByIdList.GoodCarVO.newBuilder()
                    .setGoodId(g.goodId)
                    .setStoreId(g.storeId)
                    .setPrice(s(or(sku.price, g.price)))
                    .setCostPrice(s(or(sku.costPrice, g.costPrice)))
                    .setOriginalPrice(s(or(sku.originalPrice, g.originalPrice)))
                    .setExtensionFee(s(or(sku.extensionFee, g.extensionFee)));
            if (g.commission != null) {
                car.setExtend(ProductServiceApiGetDetailByIdList.CommunitySkuExtendVO.newBuilder()
                        .setJustCommission(s(g.commission.justCommission))
                        .setOperatorCommission(s(g.commission.operatorCommission))
                        .setRecommendCommission(s(g.commission.recommendCommission))
                        .setType(g.commission.type)
                        .setRecommendType(g.commission.recommendType)
                        .setOperatorType(g.commission.operatorType));
            }
            rsp.putData(sku.skuId, car.build());
        }
        return rsp.setStatus(SUCCESS).setMsg("").build();
    }

    synchronized ProductServiceApiCategoryShow.GetCategoryShowListResponseJsonResult getCategoryShowListById(
            ProductServiceApiCategoryShow.GetCategoryShowListRequestDTO req) {
        ProductServiceApiCategoryShow.CategoryShowListVO.Builder list = ProductServiceApiCategoryShow.CategoryShowListVO.newBuilder();
        catalogue.categoryShows.stream()
                .filter(c -> req.getGroupid() == 0 || c.group == req.getGroupid())
                .sorted(Comparator.comparingInt(c -> c.sort))
                .forEach(c -> list.addCategoryShowList(ProductServiceApiCategoryShow.CategoryShowVO.newBuilder()
                        .setCategoryShowId(c.categoryShowId)
                        .setCategoryList(s(c.categoryList))
                        .setName(s(c.name))
                        .setIcon(s(c.icon))
                        .setBigImage(s(c.bigImage))
                        .setRemark(s(c.remark))
                        .setSort(c.sort)
                        .setIsEnabled(c.isEnabled)
                        .setType(c.type)));
        return ProductServiceApiCategoryShow.GetCategoryShowListResponseJsonResult.newBuilder()
                .setStatus(SUCCESS).setMsg("").setData(list).build();
    }

    // ---------------------------------------------------------------- hszy and kdb

    /**
     * Applies every stock operation of the list, or none: the first item that names an unknown
     * good/SKU (400) or finds too little stock (501) rejects the whole list. The operations change
     * the quantities as the goods service's own stock table does: USER_LOCK_ADD locks (usable -n,
     * ordered +n), USER_LOCK_REDUCE unlocks (usable +n, ordered -n), USER_ADD takes paid goods out
     * (current -n, ordered -n, sales +n), USER_REDUCE returns them (current +n, usable +n, sales -n),
     * BUSINESS_ADD/BUSINESS_REDUCE change total, current and usable by +n/-n,
     * TIMEOUT_USER_LOCK_THEN_ADD lowers usable and current by n, TIMEOUT_USER_LOCK_THEN_REDUCE
     * raises them by n.
     */
    synchronized ProductServiceApiStockService.LockStockByListResponseJsonResult lockUserStockByList(
            ProductServiceApiStockService.LockStockByListRequestDto req) {
        ProductServiceApiStockService.LockStockByListResponseJsonResult.Builder rsp =
                ProductServiceApiStockService.LockStockByListResponseJsonResult.newBuilder();
        // Quantities {total, current, usable, ordered} after the items so far, and sales changes.
        Map<Catalogue.Sku, int[]> after = new IdentityHashMap<>();
        Map<Catalogue.Good, Integer> sales = new IdentityHashMap<>();
        for (ProductServiceApiStockService.LockUserStockDTO d : req.getLockUserStockDtosList()) {
            Catalogue.Good g = catalogue.good(d.getGoodId());
            Catalogue.Sku sku = g == null ? null : g.sku(d.getSkuId());
            if (sku == null) {
                return rsp.setStatus(PARA_ERR).setMsg("商品不存在: " + d.getGoodId() + "/" + d.getSkuId()).build();
            }
            int n = d.getNum();
            if (n <= 0) {
                return rsp.setStatus(PARA_ERR).setMsg("数量有误: " + n).build();
            }
            int[] q = after.computeIfAbsent(sku, k -> new int[]{k.totalQty, k.currentQty, k.usableQty, k.orderQty});
            int sold = 0;
            switch (d.getStockOperate()) {
                case USER_LOCK_ADD:
                    if (q[2] < n) {
                        return shortStock(rsp, sku, q);
                    }
                    q[2] -= n;
                    q[3] += n;
                    break;
                case USER_LOCK_REDUCE:
                    q[2] += n;
                    q[3] = Math.max(0, q[3] - n);
                    break;
                case USER_ADD:
                    if (q[1] < n) {
                        return shortStock(rsp, sku, q);
                    }
                    q[1] -= n;
                    q[3] = Math.max(0, q[3] - n);
                    sold = n;
                    break;
                case USER_REDUCE:
                    q[1] += n;
                    q[2] += n;
                    sold = -n;
                    break;
                case BUSINESS_ADD:
                    q[0] += n;
                    q[1] += n;
                    q[2] += n;
                    break;
                case BUSINESS_REDUCE:
                    if (q[2] < n) {
                        return shortStock(rsp, sku, q);
                    }
                    q[0] -= n;
                    q[1] -= n;
                    q[2] -= n;
                    break;
                case TIMEOUT_USER_LOCK_THEN_ADD:
                    if (q[2] < n || q[1] < n) {
                        return shortStock(rsp, sku, q);
                    }
                    q[1] -= n;
                    q[2] -= n;
                    break;
                case TIMEOUT_USER_LOCK_THEN_REDUCE:
                    q[1] += n;
                    q[2] += n;
                    break;
                default:
                    return rsp.setStatus(PARA_ERR).setMsg("未知的库存操作类型").build();
            }
            sales.merge(g, sold, Integer::sum);
        }
        after.forEach((sku, q) -> {
            sku.totalQty = q[0];
            sku.currentQty = q[1];
            sku.usableQty = q[2];
            sku.orderQty = q[3];
        });
        sales.forEach((g, n) -> g.salesCount = Math.max(0, g.salesCount + n));
        return rsp.setStatus(SUCCESS).setMsg("").build();
    }

    private static ProductServiceApiStockService.LockStockByListResponseJsonResult shortStock(
            ProductServiceApiStockService.LockStockByListResponseJsonResult.Builder rsp, Catalogue.Sku sku, int[] q) {
        return rsp.setStatus(SYS_BIZ_ERR)
                .setMsg("库存不足: sku " + sku.skuId + " 可用 " + q[2] + ", 当前 " + q[1]).build();
    }

    /** Stock of one SKU; asking for the good id of a multi-SKU good gives the sums over its SKUs. */
    synchronized ProductServiceApiGetStockById.GetStockByIdResponseJsonResult getStockById(
            ProductServiceApiGetStockById.GetStockByIdRequestDTO req) {
        ProductServiceApiGetStockById.GetStockByIdResponseJsonResult.Builder rsp =
                ProductServiceApiGetStockById.GetStockByIdResponseJsonResult.newBuilder();
        Catalogue.Good g = catalogue.good(req.getSpuid());
        long skuId = req.getSkuid() == 0 ? req.getSpuid() : req.getSkuid();
        Catalogue.Sku sku = g == null ? null : g.sku(skuId);
        List<Catalogue.Sku> skus = sku != null ? Arrays.asList(sku) : g != null && skuId == g.goodId ? g.skus : null;
        if (skus == null) {
            return rsp.setStatus(PARA_ERR).setMsg("商品不存在: " + req.getSpuid() + "/" + req.getSkuid()).build();
        }
        long total = 0, current = 0, usable = 0, ordered = 0;
        for (Catalogue.Sku k : skus) {
            total += k.totalQty;
            current += k.currentQty;
            usable += k.usableQty;
            ordered += k.orderQty;
        }
        return rsp.setStatus(SUCCESS).setMsg("").setData(ProductServiceApiGetStockById.GoodStockVO.newBuilder()
                .setSpuid(g.goodId).setSkuid(skuId)
                .setTotalqty(total).setCurrentqty(current).setUsableqty(usable).setOrderqty(ordered)).build();
    }

    synchronized ProductServiceApiUpdateGoodsViewCount.UpdateGoodsViewCountResponseJsonResult updateGoodsViewCount(
            ProductServiceApiUpdateGoodsViewCount.UpdateGoodsViewCountDTO req) {
        ProductServiceApiUpdateGoodsViewCount.UpdateGoodsViewCountResponseJsonResult.Builder rsp =
                ProductServiceApiUpdateGoodsViewCount.UpdateGoodsViewCountResponseJsonResult.newBuilder();
        Catalogue.Good g = catalogue.good(req.getGoodId());
        if (g == null || (g.sku(req.getSkuId()) == null && req.getSkuId() != g.goodId)) {
            return rsp.setStatus(PARA_ERR).setMsg("商品不存在: " + req.getGoodId() + "/" + req.getSkuId()).build();
        }
        if (req.getViewcount() < 0) {
            return rsp.setStatus(PARA_ERR).setMsg("浏览数有误: " + req.getViewcount()).build();
        }
        g.viewCount += req.getViewcount();
        System.out.println("view count of good " + g.goodId + " now " + g.viewCount);
        return rsp.setStatus(SUCCESS).setMsg("").build();
    }

    // ---------------------------------------------------------------- kdb

    synchronized ProductServiceApiKdbGetDetailById.GetDetailByIdResponse kdbGetDetailById(
            ProductServiceApiKdbGetDetailById.GetDetailByIdRequest req) {
        ProductServiceApiKdbGetDetailById.GetDetailByIdResponse.Builder rsp =
                ProductServiceApiKdbGetDetailById.GetDetailByIdResponse.newBuilder();
        Catalogue.Good g = catalogue.good(req.getId());
        if (g == null) {
            return rsp.setStatus(PARA_ERR).setMsg("商品不存在: " + req.getId()).build();
        }
        ProductServiceApiKdbGetDetailById.GoodsDetailVO.Builder d = ProductServiceApiKdbGetDetailById.GoodsDetailVO.newBuilder()
                .setGoodId(g.goodId)
                .setStoreId(g.storeId)
                .setOriginalPrice(s(g.originalPrice))
                .setPrice(s(g.price))
                .setCostPrice(s(g.costPrice))
                .setExtensionFee(s(g.extensionFee))
                .setGoodsShowBeginTime(g.goodsShowBeginTime)
                .setGoodsShowEndTime(g.goodsShowEndTime)
                .setGoodsSalesBeginTime(g.goodsSalesBeginTime)
                .setGoodsSalesEndTime(g.goodsSalesEndTime)
                .addAllVideos(g.videos)
                .addAllDetailImages(g.detailImages)
                .setTotalQty(g.totalQty())
                .setUsableQty(g.usableQty())
                .setSalesCount(g.salesCount);
        for (Catalogue.SpecGroup sg : g.specGroups) {
            ProductServiceApiKdbGetDetailById.SpecGroupVO.Builder group = ProductServiceApiKdbGetDetailById.SpecGroupVO.newBuilder()
                    .setSpecTypeId(sg.specTypeId).setName(s(sg.name));
            for (Catalogue.Spec sp : sg.specs) {
                group.addSpecList(ProductServiceApiKdbGetDetailById.SpecVO.newBuilder()
                        .setId(sp.id).setValue(s(sp.value)).setImage(s(sp.image)));
            }
            d.addSpecGroupList(group);
        }
        if (g.commission != null) {
            d.setExtend(ProductServiceApiKdbGetDetailById.CommunityDetailExtendVO.newBuilder()
                    .setOperatorCommission(s(g.commission.operatorCommission))
                    .setStoreCommission(s(g.commission.storeCommission))
                    .setVipCommission(s(g.commission.vipCommission))
                    .setParentCommission(s(g.commission.parentCommission))
                    .setStoreCmmType(g.commission.storeCmmType)
                    .setVipType(g.commission.vipType)
                    .setParentType(g.commission.parentType)
                    .setOperatorType(g.commission.operatorType));
        }
        for (Catalogue.Tag t : g.tags) {
            d.addTagShowVOList(ProductServiceApiKdbGetDetailById.GoodTagVO.newBuilder()
                    .setTagId(t.tagId).setName(s(t.name)).setIcon(s(t.icon)).setDescribe(s(t.describe))
                    .setIsEnable(t.isEnable).setSort(t.sort));
        }
        for (Catalogue.Sku k : g.skus) {
            d.addSkuList(ProductServiceApiKdbGetDetailById.GoodsSkuVO.newBuilder().setSkuId(k.skuId));
        }
        return rsp.setStatus(SUCCESS).setMsg("").setData(d).build();
    }

    /** Cart lookup keyed by SKU id; unknown goods/SKUs and goods of another group are left out. */
    synchronized ProductServiceApiKdbGetDetailByIdList.GetDetailByIdListResponse kdbGetDetailByIdList(
            ProductServiceApiKdbGetDetailByIdList.GetDetailByIdListRequest req) {
        ProductServiceApiKdbGetDetailByIdList.GetDetailByIdListResponse.Builder rsp =
                ProductServiceApiKdbGetDetailByIdList.GetDetailByIdListResponse.newBuilder();
        for (ProductServiceApiKdbGetDetailByIdList.GoodIdVO id : req.getGoodsList()) {
            Catalogue.Good g = catalogue.good(id.getGoodId());
            Catalogue.Sku sku = g == null || (id.getGroup() != 0 && id.getGroup() != g.group) ? null : g.sku(id.getSkuId());
            if (sku == null) {
                continue;
            }
            ProductServiceApiKdbGetDetailByIdList.GoodCarVO.Builder car = ProductServiceApiKdbGetDetailByIdList.GoodCarVO.newBuilder()
                    .setGoodId(g.goodId)
                    .setStoreId(g.storeId)
                    .setPrice(s(or(sku.price, g.price)))
                    .setCostPrice(s(or(sku.costPrice, g.costPrice)))
                    .setOriginalPrice(s(or(sku.originalPrice, g.originalPrice)))
                    .setExtensionFee(s(or(sku.extensionFee, g.extensionFee)));
            if (g.commission != null) {
                car.setExtend(ProductServiceApiKdbGetDetailByIdList.CommunitySkuExtendVO.newBuilder()
                        .setStoreCommission(s(g.commission.storeCommission))
                        .setOperatorCommission(s(g.commission.operatorCommission))
                        .setVipCommission(s(g.commission.vipCommission))
                        .setParentCommission(s(g.commission.parentCommission))
                        .setStoreCmmType(g.commission.storeCmmType)
                        .setOperatorType(g.commission.operatorType)
                        .setVipType(g.commission.vipType)
                        .setParentType(g.commission.parentType));
            }
            rsp.putData(sku.skuId, car.build());
        }
        return rsp.setStatus(SUCCESS).setMsg("").build();
    }

    /** Other goods of the same group, most viewed first, then best selling. */
    synchronized ProductServiceApiGetRecommends.GetRecommendsResponse getRecommends(
            ProductServiceApiGetRecommends.GetRecommendsByIdRequest req) {
        ProductServiceApiGetRecommends.GetRecommendsResponse.Builder rsp = ProductServiceApiGetRecommends.GetRecommendsResponse.newBuilder();
        Catalogue.Good good = catalogue.good(req.getId());
        if (good == null) {
            return rsp.setStatus(PARA_ERR).setMsg("商品不存在: " + req.getId()).build();
        }
        List<Catalogue.Good> others = catalogue.goods.stream()
                .filter(g -> g.group == good.group && g.goodId != good.goodId)
                .sorted(Comparator.comparingInt((Catalogue.Good g) -> g.viewCount).thenComparingInt(g -> g.salesCount).reversed())
                .limit(RECOMMEND_LIMIT)
                .collect(Collectors.toList());
        for (Catalogue.Good g : others) {
            rsp.addData(ProductServiceApiGetRecommends.GoodsRecommendVO.newBuilder()
                    .setGoodId(g.goodId)
                    .setTotalQty(g.totalQty())
                    .setUsableQty(g.usableQty())
                    .setSalesCount(g.salesCount));
        }
        return rsp.setStatus(SUCCESS).setMsg("").build();
    }

    /**
     * Hands out num unused codes of the SKU's pool to the order and marks them used; asking again
     * for the same order and SKU returns the codes it already got.
     */
    synchronized ProductServiceApiKdbSubjectCode.GetSubjectCodeResponse getSubjectCodes(
            ProductServiceApiKdbSubjectCode.GetSubjectCodeRequest req) {
        ProductServiceApiKdbSubjectCode.GetSubjectCodeResponse.Builder rsp = ProductServiceApiKdbSubjectCode.GetSubjectCodeResponse.newBuilder();
        if (req.getOrderId().isEmpty() || req.getNum() <= 0) {
            return rsp.setStatus(PARA_ERR).setMsg("订单ID或数量有误").build();
        }
        Catalogue.Good g = catalogue.good(req.getGoodId());
        Catalogue.Sku sku = g == null ? null : g.sku(req.getSkuId());
        if (sku == null) {
            return rsp.setStatus(PARA_ERR).setMsg("商品不存在: " + req.getGoodId() + "/" + req.getSkuId()).build();
        }
        String key = req.getOrderId() + ":" + sku.skuId;
        List<String> codes = issuedCodes.get(key);
        if (codes == null) {
            List<String> pool = g.subjectCodes.getOrDefault(sku.skuId, new ArrayList<>());
            if (pool.size() < req.getNum()) {
                return rsp.setStatus(SYS_BIZ_ERR).setMsg("券码不足: 剩余 " + pool.size()).build();
            }
            List<String> taken = pool.subList(0, req.getNum());
            codes = new ArrayList<>(taken);
            taken.clear();
            issuedCodes.put(key, codes);
        }
        return rsp.setStatus(SUCCESS).setMsg("").setData(ProductServiceApiKdbSubjectCode.SubjectCodeVO.newBuilder()
                .setOrderId(req.getOrderId()).setGoodId(g.goodId).setSkuId(sku.skuId).addAllCodeList(codes)).build();
    }

    private static String s(String v) {
        return v == null ? "" : v;
    }

    private static String or(String v, String fallback) {
        return v != null ? v : fallback;
    }
}
