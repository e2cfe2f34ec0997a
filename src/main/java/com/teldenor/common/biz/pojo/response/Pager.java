package com.teldenor.common.biz.pojo.response;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

/**
 * One page of results with the total count and the paging values it was read with.
 */
@Data
@NoArgsConstructor
public class Pager<T> implements Serializable {

    /**
     * Null after the no-arg constructor, which also leaves total and the paging values at 0.
     */
    private List<T> content;
    private long total;
    private int currentPage;
    private int pageSize;

    /**
     * Stores the given list itself, so later changes to that list show in the page.
     */
    public Pager(List<T> content, long total, int currentPage, int pageSize) {
        this.content = content;
        this.total = total;
        this.currentPage = currentPage;
        this.pageSize = pageSize;
    }
}
