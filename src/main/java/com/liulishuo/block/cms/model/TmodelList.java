/*
 * Generic holder of a list answer's items. getItems may return null when no items were set.
 */
package com.liulishuo.block.cms.model;

import java.util.List;

/**
 * The envelope of a list answer: {"items": [...]}.
 */
public class TmodelList<T> {
    private List<T> items;

    public List<T> getItems() {
        return items;
    }
}
