/*
 * HTTP request methods, each with a fixed int code from 0 to 3, so a method can be stored as a
 * number.
 */
package com.liulishuo.block.cms.model;

import java.util.Map;

import common.IntEnum;
import common.IntEnumUtils;

public enum HttpMethod implements IntEnum {

    GET {
        @Override
        public int toInt() {
            return 0;
        }
    },
    DELETE {
        @Override
        public int toInt() {
            return 1;
        }
    },
    PUT {
        @Override
        public int toInt() {
            return 2;
        }

    },
    POST {
        @Override
        public int toInt() {
            return 3;
        }
    };

    private static Map<Integer, HttpMethod> instanceMap = IntEnumUtils.toMap(HttpMethod.class);

    /**
     * Looks up by int code, so valueOf(3) gives POST; the generated valueOf(String) still looks up
     * by name.
     */
    public static HttpMethod valueOf(int v) {
        return instanceMap.get(v);
    }
}
