package com.teldenor.common.biz.pojo.request.goods.spec;

import lombok.Data;

/**
 * Request to add or edit a spec value; copied onto the spec value entity. addMode forces a new
 * value, validUp refuses a change of the value text.
 */
@Data
public class SaveSpecValueDTO {

    private Long id;
    private Long specTypeId;
    private String value;
    private String keyWord;
    private String image;
    private Integer sort;
    private Long goodId;
    private Long categoryId;
    private Integer goodGroup;
    private String userId;
    private String userName;
    /**
     * addMode starts false; validUp has no default and stays null unless sent.
     */
    private Boolean addMode = false;
    private Boolean validUp;
}
