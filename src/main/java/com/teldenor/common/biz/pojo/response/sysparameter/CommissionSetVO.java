package com.teldenor.common.biz.pojo.response.sysparameter;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * A store's default commission setting, read from the JSON value of its commission parameter.
 */
@Data
public class CommissionSetVO implements Serializable {

    /**
     * Filled by name from the parameter JSON; a key missing from the JSON leaves its field null.
     */
    private BigDecimal leaderCommission;
    private BigDecimal recommendLeaderCommission;
    private BigDecimal operatorCommission;
    private BigDecimal storeCommission;
    private BigDecimal vipCommission;
    private BigDecimal parentCommission;
}
