package com.teldenor.common.biz.pojo.response.goods.spec;

import com.teldenor.common.biz.pojo.request.goods.query.SkuVO;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * The reply of the SKU editor: the spec types with their values, and the saved SKUs.
 */
@Data
public class GoodSpecPageVO implements Serializable {

    private List<GoodSpecExtendRuleVO> rules;
    /**
     * Reuses the request SkuVO type, so saved SKUs come back in the shape the editor sends.
     */
    private List<SkuVO> skus;
}
