/*
 * Maps the UMENG_CHANNEL manifest metadata value to a Channel constant once per process and caches
 * it in a static field. getChannel reads the value through MetaDataReader and compares it,
 * ignoring case, against each constant's name in turn. Every later call returns the cached
 * constant and ignores the Context it is given.
 */
package com.liulishuo.block.umeng;

import android.content.Context;

import app.lesson.MetaDataReader;

public class ChannelHelper {
    /**
     * Null until the first getChannel call and never reset afterwards, so later calls skip the
     * metadata read entirely.
     */
    private static Channel cachedChannel;
    public static Channel getChannel(Context context) {
        if (cachedChannel == null) {
            // The empty default covers an absent entry; it matches no name below and so ends in
            // the LLS fallback.
            final String umengChannel = MetaDataReader.getString(context, "UMENG_CHANNEL", "");
            // Matching ignores case, so a value of "google" or "GOOGLE" selects Channel.Google.
            if (umengChannel.compareToIgnoreCase("LLS") == 0) {
                cachedChannel = Channel.LLS;
            } else if (umengChannel.compareToIgnoreCase("Google") == 0) {
                cachedChannel = Channel.Google;
            } else if (umengChannel.compareToIgnoreCase("WanDouJia") == 0) {
                cachedChannel = Channel.WanDouJia;
            } else if (umengChannel.compareToIgnoreCase("XiaoMi") == 0) {
                cachedChannel = Channel.XiaoMi;
            } else if (umengChannel.compareToIgnoreCase("C360") == 0) {
                cachedChannel = Channel.C360;
            } else if (umengChannel.compareToIgnoreCase("HiAPK") == 0) {
                cachedChannel = Channel.HiAPK;
            } else if (umengChannel.compareToIgnoreCase("QQ") == 0) {
                cachedChannel = Channel.QQ;
            } else if (umengChannel.compareToIgnoreCase("AppChina") == 0) {
                cachedChannel = Channel.AppChina;
            } else if (umengChannel.compareToIgnoreCase("Baidu") == 0) {
                cachedChannel = Channel.Baidu;
            } else if (umengChannel.compareToIgnoreCase("GFan") == 0) {
                cachedChannel = Channel.GFan;
            } else if (umengChannel.compareToIgnoreCase("AnZhi") == 0) {
                cachedChannel = Channel.AnZhi;
            } else if (umengChannel.compareToIgnoreCase("MeiZu") == 0) {
                cachedChannel = Channel.MeiZu;
            } else if (umengChannel.compareToIgnoreCase("C91") == 0) {
                cachedChannel = Channel.C91;
            } else if (umengChannel.compareToIgnoreCase("Lenovo") == 0) {
                cachedChannel = Channel.Lenovo;
            } else if (umengChannel.compareToIgnoreCase("MM") == 0) {
                cachedChannel = Channel.MM;
            } else if (umengChannel.compareToIgnoreCase("Swap1") == 0) {
                cachedChannel = Channel.Swap1;
            } else if (umengChannel.compareToIgnoreCase("Swap2") == 0) {
                cachedChannel = Channel.Swap2;
            } else if (umengChannel.compareToIgnoreCase("Swap3") == 0) {
                cachedChannel = Channel.Swap3;
            } else {
                cachedChannel = Channel.LLS;
            }
        }
        return cachedChannel;
    }
    /**
     * Each constant has a branch in getChannel whose string equals its name ignoring case.
     * Ordinals follow this declaration order, not the order of the checks, so Swap1 is 0 and LLS
     * is 3.
     */
    public static enum Channel {
        Swap1,
        Swap2,
        Swap3,
        LLS,
        Google,
        WanDouJia,
        XiaoMi,
        C360,
        HiAPK,
        QQ,
        AppChina,
        Baidu,
        GFan,
        AnZhi,
        MeiZu,
        C91,
        Lenovo,
        MM
    }
}
