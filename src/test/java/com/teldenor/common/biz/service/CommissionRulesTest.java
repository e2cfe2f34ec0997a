/*
 * Unit tests that call static methods of CommissionCommonService and GoodCommonService directly,
 * with no Spring context. They pin each method's output for fixed inputs, including nulls, blanks
 * and every failing sellable condition.
 */
package com.teldenor.common.biz.service;

import com.teldenor.common.biz.enumerate.goods.GoodCommissionType;
import com.teldenor.common.biz.enumerate.goods.GoodStatusEnum;
import org.junit.Test;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;

/**
 * Commission arithmetic of CommissionCommonService and the sellable check of GoodCommonService.
 */
public class CommissionRulesTest {

    /**
     * Int codes of the two commission types, passed where the services take the type code.
     */
    private static final int MONEY = GoodCommissionType.MONEY.getCode();
    private static final int PERCENT = GoodCommissionType.PERCENT.getCode();

    /**
     * One value below and one above any current time the checks compare against, so each window
     * built from them is open or closed whatever day the test runs.
     */
    private static final long PAST = 20000101000000L;
    private static final long FUTURE = 29991231235959L;
    private static final int UP = GoodStatusEnum.UP.getCode();

    @Test
    public void calculationUsesAmountForMoneyAndFractionOfBaseForPercent() {
        BigDecimal price = new BigDecimal("30.00");
        // MONEY returns the amount itself at two places: 2.5000 becomes 2.50. assertEquals on
        // BigDecimal also checks that scale.
        assertEquals(new BigDecimal("2.50"), CommissionCommonService.calculation(price, MONEY, new BigDecimal("2.5000")));
        // 30 x 0.1234 = 3.702, truncated to 2 places
        assertEquals(new BigDecimal("3.70"), CommissionCommonService.calculation(price, PERCENT, new BigDecimal("0.1234")));
        // A null rate or a null base gives 0.00 rather than null or an exception.
        assertEquals(new BigDecimal("0.00"), CommissionCommonService.calculation(price, PERCENT, null));
        assertEquals(new BigDecimal("0.00"), CommissionCommonService.calculation(null, PERCENT, new BigDecimal("0.1")));
    }

    @Test
    public void totalCommissionIgnoresNulls() {
        // 3 + 4.5 + 2 = 9.5 with the null skipped; the expected scale of 1 follows from
        // BigDecimal.add keeping the larger scale.
        assertEquals(new BigDecimal("9.5"), CommissionCommonService.calculateTotalCommission(
                new BigDecimal("3"), null, new BigDecimal("4.5"), new BigDecimal("2")));
        // All-null input yields BigDecimal.ZERO at scale 0.
        assertEquals(BigDecimal.ZERO, CommissionCommonService.calculateTotalCommission(new BigDecimal[]{null, null}));
    }

    @Test
    public void commissionOrRateKeepsMoneyAndTurnsPercentIntoFraction() {
        // Money strings are cut to four places: 12.34567 becomes 12.3456, where rounding would
        // give 12.3457.
        assertEquals(new BigDecimal("12.3456"), CommissionCommonService.getCommissionOrRate("12.34567", MONEY));
        // Percent strings are divided by 100 at four places: 10.5 becomes 0.1050.
        assertEquals(new BigDecimal("0.1050"), CommissionCommonService.getCommissionOrRate("10.5", PERCENT));
        // A blank percent string yields ZERO.
        assertEquals(BigDecimal.ZERO, CommissionCommonService.getCommissionOrRate(" ", PERCENT));
    }

    @Test
    public void checkGoodStatusGivesZeroOnlyWhenSellable() {
        // Zero means sellable; each other case gives its own code: 1 when the status is not up, 2
        // when the first window begins in the future, 3 when the second window has ended, 4 when
        // the first quantity is 0 and 5 when the second is 0.
        assertEquals(0, GoodCommonService.checkGoodStatus(UP, PAST, FUTURE, PAST, FUTURE, 5, 5));
        assertEquals(1, GoodCommonService.checkGoodStatus(GoodStatusEnum.DOWN.getCode(), PAST, FUTURE, PAST, FUTURE, 5, 5));
        assertEquals(2, GoodCommonService.checkGoodStatus(UP, FUTURE, FUTURE, PAST, FUTURE, 5, 5));
        assertEquals(3, GoodCommonService.checkGoodStatus(UP, PAST, FUTURE, PAST, PAST, 5, 5));
        assertEquals(4, GoodCommonService.checkGoodStatus(UP, PAST, FUTURE, PAST, FUTURE, 0, 5));
        assertEquals(5, GoodCommonService.checkGoodStatus(UP, PAST, FUTURE, PAST, FUTURE, 5, 0));
    }
}
