package com.teldenor.common.biz.pojo.response.store;

import java.io.Serializable;

import lombok.Data;

/**
 * A store in the store service's slim list: its numeric id as text, and its name.
 */
@Data
public class StoreInfoSlimVO implements Serializable {

    /**
     * Numeric id held as text; parse it before comparing with Long store ids.
     */
    private String id;
    private String storeName;
}
