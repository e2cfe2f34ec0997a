package com.teldenor.common.biz.pojo.request.rest.miniProgram.community.common;

import lombok.Data;

/**
 * Request for a stored rich-text (HTML) object by name.
 */
@Data
public class GetOssDTO {

    private String html;
}
