// Stands in for the Qiniu Android SDK (old v6 API): upload options. The stand-in server checks
// neither, so IO.putFile does not send them.
package com.qiniu.rs;

import java.util.HashMap;
import java.util.Map;

public class PutExtra {
    public int checkCrc;
    public Map<String, String> params = new HashMap<String, String>();
}
