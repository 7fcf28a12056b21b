/*
 * Integer constants whose names end in their own value, with ERR_NEG100 and ERR_NEG110 holding
 * -100 and -110. As static final ints with literal initializers they are compile-time constants,
 * copied into every class that uses them, so a changed value takes effect there only after that
 * class is recompiled.
 */
package com.dorravex.OAConnect.data.config;

public class ErrorCode {
    public static final int ERR_50105 = 50105;
    public static final int ERR_50106 = 50106;
    public static final int ERR_3000 = 3000;
    public static final int ERR_3001 = 3001;
    public static final int ERR_3002 = 3002;
    public static final int ERR_3003 = 3003;
    public static final int ERR_3004 = 3004;

    public static final int ERR_NEG100 = -100;
    public static final int ERR_NEG110 = -110;

    public static final int ERR_10101 = 10101;
    public static final int ERR_10102 = 10102;
    public static final int ERR_10103 = 10103;

    public static final int ERR_10201 = 10201;
    public static final int ERR_10202 = 10202;
    public static final int ERR_10203 = 10203;
    public static final int ERR_10204 = 10204;
    public static final int ERR_10205 = 10205;
    public static final int ERR_10206 = 10206;
    public static final int ERR_10207 = 10207;

    /**
     * ERR_10207B holds the same 10207 as ERR_10207, so the two compare equal and cannot both
     * appear as case labels in one switch.
     */
    public static final int ERR_10207B = 10207;
    public static final int ERR_10301 = 10301;
    public static final int ERR_10302 = 10302;
    public static final int ERR_10303 = 10303;
    public static final int ERR_10304 = 10304;

    public static final int ERR_20101 = 20101;
    public static final int ERR_20102 = 20102;
    public static final int ERR_20103 = 20103;
    public static final int ERR_20104 = 20104;
    public static final int ERR_20105 = 20105;
    public static final int ERR_20106 = 20106;
    public static final int ERR_20107 = 20107;

    public static final int ERR_50101 = 50101;
    public static final int ERR_50102 = 50102;
    public static final int ERR_50103 = 50103;
    public static final int ERR_50104 = 50104;
}
