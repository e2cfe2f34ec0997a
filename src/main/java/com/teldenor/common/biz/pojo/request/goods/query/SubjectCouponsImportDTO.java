package com.teldenor.common.biz.pojo.request.goods.query;

import java.util.List;

import lombok.Data;

/**
 * Import of redemption codes: the rows read from the sheet.
 */
@Data
public class SubjectCouponsImportDTO {

    private List<ExcelSubjectCouponsDTO> datas;
}
