/*
 * Returns one page of live platform goods, filtered by an optional title fragment, a product-line
 * group and a comma-separated ID list, and sorted by "sort" descending. The caller must give a
 * valid group or at least one parsed ID. The request's 1-based page number becomes a zero-based
 * PageRequest. The response repeats the 1-based page number and the page size. Each GGoods row is
 * reduced to its ID, title and main square image.
 */
package com.teldenor.goods.biz.platform;

import com.google.common.collect.Lists;
import com.teldenor.common.biz.enumerate.BizTypeEnum;
import com.teldenor.common.biz.enumerate.CodeEnums;
import com.teldenor.common.biz.exception.ApiException;
import com.teldenor.common.biz.pojo.request.goods.query.platform.PlatformGoodQueryDTO;
import com.teldenor.common.biz.pojo.response.Pager;
import com.teldenor.common.biz.pojo.response.goods.query.platform.PlatformGoodVO;
import com.teldenor.goods.persistence.dao.standard.GoodsDao;
import com.teldenor.goods.persistence.po.standard.GGoods;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.Predicate;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class PlatformGoodService {

    @Autowired
    private GoodsDao goodsDao;

    public Pager<PlatformGoodVO> getPlatformGoods(PlatformGoodQueryDTO dto) {
        // A missing or non-positive page number becomes 1, and a missing or non-positive page size
        // becomes 10.
        int pageIndex = dto.getCurrentPage() != null && dto.getCurrentPage() > 0 ? dto.getCurrentPage() : 1;
        int pageSize = dto.getPageSize() != null && dto.getPageSize() > 0 ? dto.getPageSize() : 10;
        // The page number is zero-based here, so currentPage 3 with pageSize 20 becomes
        // PageRequest(2, 20), which covers rows 41 to 60.
        PageRequest request = new PageRequest(pageIndex - 1, pageSize, new Sort(Sort.Direction.DESC, "sort"));

        // Any piece that isNumeric rejects is dropped without an error, including pieces with
        // spaces; for example "12, 34,x,56" gives [12, 56], because " 34" has a leading space.
        List<Long> goodQueryIds = StringUtils.isNotBlank(dto.getGoodIds()) ? Arrays.asList(dto.getGoodIds().split(",")).stream().filter(s -> StringUtils.isNumeric(s)).
                map(s -> Long.parseLong(s)).collect(Collectors.toList()) : Lists.newArrayList();

        // A request with only a goods name, or with IDs that all fail parsing and no valid group,
        // is rejected before any query runs.
        if (!BizTypeEnum.checkCode(dto.getGoodGroup()) && goodQueryIds.size() == 0) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(), "请指定产品线类型或相关的商品ID");
        }

        /**
         * 1. 查询生效的商品
         * 2. 根据产品线
         * 3. 根据商品ID
         */
        Page<GGoods> goodPage = goodsDao.findAll(
                (root, criteriaQuery, criteriaBuilder) -> {
                    List<Predicate> predicates = Lists.newArrayList();
                    // Only live rows (isDeleteTime 0) are returned.
                    predicates.add(criteriaBuilder.equal(root.get("isDeleteTime").as(Integer.class), 0));
                    if (StringUtils.isNotBlank(dto.getGoodsName())) {
                        // The name is put into a LIKE pattern as it is, so a '%' or '_' typed into
                        // it also acts as a wildcard.
                        predicates.add(criteriaBuilder.like(root.get("title").as(String.class), "%" + dto.getGoodsName() + "%"));
                    }
                    if (BizTypeEnum.checkCode(dto.getGoodGroup())) {
                        predicates.add(criteriaBuilder.equal(root.get("goodGroup").as(Integer.class), dto.getGoodGroup()));
                    }

                    // The IN clause is added only when IDs were parsed; with an empty list the
                    // query is not narrowed by ID at all.
                    if (goodQueryIds.size() > 0) {
                        CriteriaBuilder.In<Long> in = criteriaBuilder.in(root.get("goodId").as(Long.class));
                        goodQueryIds.stream().forEach(g -> in.value(g));
                        predicates.add(in);
                    }
                    // All predicates are joined by AND, so a row must pass every filter that
                    // applies.
                    return criteriaQuery.where(predicates.toArray(new Predicate[predicates.size()])).getRestriction();
                }, request);
        List<PlatformGoodVO> vos = goodPage.getContent().stream().map(g -> {
            PlatformGoodVO vo = new PlatformGoodVO();
            vo.setGoodId(g.getGoodId());
            vo.setGoodsName(g.getTitle());
            vo.setGoodsPic(g.getMainSquareImage());
            return vo;
        }).collect(Collectors.toList());

        // The total is the count of all matching rows across every page, not just the size of this
        // page.
        Pager pager = new Pager();
        pager.setContent(vos);
        pager.setPageSize(pageSize);
        pager.setCurrentPage(pageIndex);
        pager.setTotal(goodPage.getTotalElements());
        return pager;
    }
}
