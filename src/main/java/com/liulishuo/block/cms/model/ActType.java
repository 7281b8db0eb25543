/*
 * Kinds of lesson act, each with a fixed int code from 0 to 4, so an act type can be stored as a
 * number and looked up again.
 */
package com.liulishuo.block.cms.model;

import java.util.Map;

import common.IntEnum;
import common.IntEnumUtils;

public enum ActType implements IntEnum {

    UnKnow {
        @Override
        public int toInt() {
            return 0;
        }
    },
    Dialog {
        @Override
        public int toInt() {
            return 1;
        }
    },
    SentenceSpeaking {
        @Override
        public int toInt() {
            return 2;
        }
    },
    Teaching {
        @Override
        public int toInt() {
            return 3;
        }
    },
    Practice {
        @Override
        public int toInt() {
            return 4;
        }
    };

    /**
     * Filled once at class load and keyed by toInt; valueOf(int) looks codes up here, apart from
     * the name-based valueOf(String) that Java generates.
     */
    private static Map<Integer, ActType> instanceMap = IntEnumUtils.toMap(ActType.class);

    public static ActType valueOf(int v) {
        return instanceMap.get(v);
    }
}
