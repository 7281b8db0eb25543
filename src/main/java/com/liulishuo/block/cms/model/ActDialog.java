/*
 * Payload of a dialog act: its id and the sentences it is made of, in list order. It is
 * Serializable so it can travel with its Act.
 */
package com.liulishuo.block.cms.model;

import java.io.Serializable;
import java.util.List;

public class ActDialog implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private List<Sentence> sentenceList;

    public String getId() {
        return id;
    }

    public List<Sentence> getSentenceList() {
        return sentenceList;
    }
}
