/*
 * Kinds of shared content with integer codes 0, 2001 and 2002, which valueOf(int) maps back to
 * constants through a table built at class load.
 */
package com.liulishuo.block.share.model;

import java.util.Map;

import common.IntEnum;
import common.IntEnumUtils;

public enum ShareType implements IntEnum{
	SHARE_OTHER {
		@Override
		public int toInt() {
			return 0;
		}
	}, 
	SHARE_TOPIC{
		@Override
		public int toInt() {
			return 2001;
		}
	},
	SHARE_QUIZ{
		@Override
		public int toInt() {
			return 2002;
		}
	};
	
	private static Map<Integer, ShareType> instanceMap = IntEnumUtils.toMap(ShareType.class);

	public static ShareType valueOf(int value) {
		return instanceMap.get(value);
	}
}
