/*
 * Names four pop-up kinds, each with a fixed integer code from 0 to 3 returned by toInt(). Codes
 * are mapped back to constants through a lookup table that IntEnumUtils builds once, when the enum
 * class loads.
 */
package com.liulishuo.babel.spanish.models.actview;

import java.util.Map;

import common.IntEnumUtils;
import common.IntEnum;

public enum PopType implements IntEnum {
    POP_RECORD {
        @Override
        public int toInt() {
            return 0;
        }
    },
    POP_MESSAGE {
        @Override
        public int toInt() {
            return 1;
        }
    },
    POP_AUDIO {
        @Override
        public int toInt() {
            return 2;
        }
    },
    POP_DIALOG {
        @Override
        public int toInt() {
            return 3;
        }
    },
    ;

    private static Map<Integer, PopType> instanceMap;

    static {
        instanceMap = IntEnumUtils.toMap(PopType.class);
    }

    /**
     * Overloads the generated valueOf(String). A code that is absent from the map gives null,
     * since Map.get does.
     */
    public static PopType valueOf(int val) {
        return instanceMap.get(val);
    }
}
