package com.teldenor.common.biz.pojo.response.manager.sys.param;

import java.io.Serializable;

import lombok.Data;

/**
 * A store's system parameter from the system service; the value is a JSON text.
 */
@Data
public class SysParameterVO implements Serializable {

    private String paramKey;
    /**
     * JSON text; its keys must match the field names of CommissionSetVO or PaySetVO to fill them.
     */
    private String paramValue;
}
