package com.teldenor.common.biz.pojo.request;

import java.io.Serializable;

import lombok.Data;

/**
 * Request body that carries a single id, also sent through the Feign clients.
 */
@Data
public class GetByIdDTO implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized forms compatible when fields are added.
     */
    private static final long serialVersionUID = 1L;

    private Long id;

    public static GetByIdDTO getInstance(Long id) {
        GetByIdDTO dto = new GetByIdDTO();
        dto.setId(id);
        return dto;
    }
}
