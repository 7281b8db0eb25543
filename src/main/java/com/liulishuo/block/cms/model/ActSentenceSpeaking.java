/*
 * Payload of a sentence-speaking act, holding a single Sentence. It is Serializable so it can
 * travel with its Act.
 */
package com.liulishuo.block.cms.model;

import java.io.Serializable;

public class ActSentenceSpeaking implements Serializable {
    private static final long serialVersionUID = 1L;
    private Sentence sentence;

    public Sentence getSentence() {
        return sentence;
    }
}
