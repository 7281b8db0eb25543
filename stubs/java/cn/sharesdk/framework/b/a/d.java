// Stands in for ShareSDK: one group of logged messages, as the message log (e) loads them.
package cn.sharesdk.framework.b.a;

import java.util.ArrayList;
import java.util.List;

public class d {
    /** The group's message texts, joined by newlines. */
    public String a;
    /** The row ids of the group's messages. */
    public List<String> b = new ArrayList<String>();
}
