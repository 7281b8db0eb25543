/*
 * Share destinations with fixed integer codes 0 to 3, so a channel can travel as an int and come
 * back through valueOf(int).
 */
package com.liulishuo.block.share.model;

import java.util.Map;

import common.IntEnum;
import common.IntEnumUtils;

public enum ShareChannel implements IntEnum{
	PL_WEIBO {
		@Override
		public int toInt() {
			return 0;
		}
	},
	PL_CIRCLE {
		@Override
		public int toInt() {
			return 1;
		}
	},
	PL_FRIENDS {
		@Override
		public int toInt() {
			return 2;
		}
	},
	PL_QQZONE {
		@Override
		public int toInt() {
			return 3;
		}
	};

	/**
	 * Built once at class load and keyed by each constant's toInt code.
	 */
	private static Map<Integer, ShareChannel> instanceMap = IntEnumUtils.toMap(ShareChannel.class);

	public static ShareChannel valueOf(int value) {
		return instanceMap.get(value);
	}
}
