/*
 * A Serializable lesson step whose payload lives in one of three typed fields. getItem picks the
 * payload by actType, so callers cast the result to the class that matches the type.
 */
package com.liulishuo.block.cms.model;

import java.io.Serializable;

/**
 * One step of a lesson. Of its three contents, only the one matching actType is set.
 */
public class Act implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private ActType actType;
    private ActTeaching teaching;
    private ActSentenceSpeaking sentenceSpeaking;
    private ActDialog dialog;

    public String getId() {
        return id;
    }

    public ActType getActType() {
        return actType;
    }

    /**
     * The ActDialog, ActSentenceSpeaking or ActTeaching named by actType; null for other types.
     */
    public Object getItem() {
        // actType must be set before calling: a switch on a null enum throws NullPointerException.
        switch (actType) {
            case Dialog:
                return dialog;
            case SentenceSpeaking:
                return sentenceSpeaking;
            case Teaching:
                return teaching;
            // Act types other than these three have no payload field in this class.
            default:
                return null;
        }
    }
}
