/*
 * Payload of a teaching act: a single text, Serializable so it can travel with its Act.
 */
package com.liulishuo.block.cms.model;

import java.io.Serializable;

public class ActTeaching implements Serializable {
    private static final long serialVersionUID = 1L;
    private String text;

    public String getText() {
        return text;
    }
}
