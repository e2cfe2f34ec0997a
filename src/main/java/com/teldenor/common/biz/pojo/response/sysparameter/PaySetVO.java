package com.teldenor.common.biz.pojo.response.sysparameter;

import java.io.Serializable;

import lombok.Data;

/**
 * A store's pay setting, read from the JSON value of its pay parameter: the planned pick-up day
 * count after the sale ends.
 */
@Data
public class PaySetVO implements Serializable {

    /**
     * Boxed, so a pay parameter without this key leaves it null.
     */
    private Integer planPickgoodTimeOne;
}
