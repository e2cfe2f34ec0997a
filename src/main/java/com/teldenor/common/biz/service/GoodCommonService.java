package com.teldenor.common.biz.service;

import com.teldenor.common.biz.enumerate.goods.GoodStatusEnum;
import com.teldenor.common.currency.utils.DateUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Checks shared by the goods services: whether a good can be sold now, and price text parsing.
 */
@Service
public class GoodCommonService {

    /**
     * Whether a good or SKU can be sold now. All times are yyyyMMddHHmmss numbers and the bounds
     * are inclusive. Returns 0 when sellable, otherwise the first failing reason:
     * 1 status is not UP, 2 outside the show period, 3 outside the sale period,
     * 4 no usable stock, 5 no current stock.
     */
    public static int checkGoodStatus(int status, long showBeginTime, long showEndTime,
                                      long saleBeginTime, long saleEndTime, int usableQty, int currentQty) {
        // Read once, so the show and sale checks all compare against the same instant.
        long now = DateUtils.getDateBYyyymmddhhMMss();
        // The order of these checks decides which code comes back when several fail.
        if (status != GoodStatusEnum.UP.getCode()) {
            return 1;
        }
        // Bounds are inclusive: now equal to the begin or end time still passes.
        if (now < showBeginTime || now > showEndTime) {
            return 2;
        }
        if (now < saleBeginTime || now > saleEndTime) {
            return 3;
        }
        // Usable stock is checked first, so a good with no stock of either kind returns 4.
        if (usableQty <= 0) {
            return 4;
        }
        if (currentQty <= 0) {
            return 5;
        }
        return 0;
    }

    /**
     * A decimal string (the platform's price and commission fields) rounded half-up to scale;
     * null for a blank value.
     */
    public static BigDecimal getBigDecimalVal(String value, int scale) {
        if (StringUtils.isBlank(value)) {
            return null;
        }
        // HALF_UP, e.g. "12.345" at scale 2 gives 12.35. Text that is not a number throws
        // NumberFormatException.
        return new BigDecimal(value.trim()).setScale(scale, RoundingMode.HALF_UP);
    }
}
