package com.teldenor.common.biz.pojo.response;

import java.io.Serializable;

import lombok.Data;

/**
 * An id with its display label, for option lists.
 */
@Data
public class IdLabelVO implements Serializable {

    private Integer id;
    private String label;
}
