package com.teldenor.common.biz.pojo.response.goods.query;

import com.teldenor.common.biz.pojo.response.goods.subject.ExcelSubjectCouponsVO;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * The result of a coupon import: how many rows were imported, how many failed, and the failed
 * rows with their reasons.
 */
@Data
public class SubjectCouponsImportVO implements Serializable {

    /**
     * Boxed counts, so both stay null until the import sets them.
     */
    private Integer success;
    private Integer failed;
    private List<ExcelSubjectCouponsVO> failList;
}
