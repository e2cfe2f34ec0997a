package com.teldenor.common.biz.service;

import com.teldenor.common.biz.enumerate.goods.GoodCommissionType;
import org.apache.commons.lang3.StringUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Commission arithmetic shared by the product lines. A MONEY commission is a fixed amount; any
 * other type is a rate stored as a fraction of the base price (entered 10 is stored as 0.1000).
 */
public class CommissionCommonService {

    /** Two-decimal price text, e.g. "12.50". */
    public static final NumberFormat nf = new DecimalFormat("0.00");

    static {
        // DecimalFormat rounds HALF_EVEN by default; HALF_UP makes 2.345 format as "2.35" instead
        // of "2.34".
        nf.setRoundingMode(RoundingMode.HALF_UP);
    }

    /**
     * Commission amount for one rule, truncated to 2 decimals: the value itself for MONEY,
     * otherwise base × value (e.g. 30 × 0.1 = 3.00). A null value or base counts as 0.
     */
    public static BigDecimal calculation(BigDecimal base, Integer type, BigDecimal value) {
        BigDecimal val = value == null ? BigDecimal.ZERO : value;
        BigDecimal amount;
        if (type != null && type == GoodCommissionType.MONEY.getCode()) {
            amount = val;
        } else {
            amount = base == null ? BigDecimal.ZERO : base.multiply(val);
        }
        // Truncates rather than rounds: 29.99 × 0.1 = 2.999 gives 2.99, so the result never goes
        // above the exact product.
        return amount.setScale(2, RoundingMode.DOWN);
    }

    /**
     * Sum of the given commissions; null entries are left out.
     */
    public static BigDecimal calculateTotalCommission(BigDecimal... values) {
        // Starts at zero, so a null array, an empty array or all-null entries give 0.
        BigDecimal total = BigDecimal.ZERO;
        if (values != null) {
            for (BigDecimal v : values) {
                if (v != null) {
                    total = total.add(v);
                }
            }
        }
        return total;
    }

    /**
     * The value to store for an entered commission, truncated to 4 decimals: the amount for
     * MONEY, otherwise the percentage as a fraction (10 gives 0.1000). Blank counts as 0.
     */
    public static BigDecimal getCommissionOrRate(String value, Integer type) {
        if (StringUtils.isBlank(value)) {
            return BigDecimal.ZERO;
        }
        // Text that is not a number throws NumberFormatException here.
        BigDecimal val = new BigDecimal(value.trim());
        if (type == null || type != GoodCommissionType.MONEY.getCode()) {
            // Percent to fraction: an entered 12.5 becomes 0.125.
            val = val.movePointLeft(2);
        }
        // DOWN drops extra digits: an entered 12.34567% is stored as 0.1234.
        return val.setScale(4, RoundingMode.DOWN);
    }
}
