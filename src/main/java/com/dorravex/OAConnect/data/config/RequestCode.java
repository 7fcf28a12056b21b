/*
 * Integer constants, each named REQ_ followed by its own value, grouped by number range but not
 * kept in numeric order. All values are distinct, so any two can serve as separate case labels in
 * one switch. Being static final ints with literal initializers, they are inlined into the code
 * that uses them, so a changed value reaches a caller only once that caller is recompiled.
 */
package com.dorravex.OAConnect.data.config;

public class RequestCode {
    public static final int REQ_10004 = 10004;
    public static final int REQ_10005 = 10005;
    public static final int REQ_10006 = 10006;
    public static final int REQ_10007 = 10007;
    public static final int REQ_10008 = 10008;
    public static final int REQ_10009 = 10009;
    public static final int REQ_10010 = 10010;

    public static final int REQ_11200 = 11200;
    public static final int REQ_11203 = 11203;
    public static final int REQ_11204 = 11204;
    public static final int REQ_11206 = 11206;
    public static final int REQ_11207 = 11207;
    public static final int REQ_11208 = 11208;
    public static final int REQ_11209 = 11209;

    /**
     * The 162xxx group covers 162000 to 162009 but lists 162000 after 162008, so look values up by
     * number, not by position.
     */
    public static final int REQ_162001 = 162001;
    public static final int REQ_162002 = 162002;
    public static final int REQ_162003 = 162003;
    public static final int REQ_162004 = 162004;
    public static final int REQ_162005 = 162005;
    public static final int REQ_162006 = 162006;
    public static final int REQ_162007 = 162007;
    public static final int REQ_162008 = 162008;
    public static final int REQ_162000 = 162000;
    public static final int REQ_162009  =162009;

    /**
     * 180001 is the largest value in the class and 1403 the smallest; a new code should be checked
     * against every group for a clash, since the groups are not in numeric order.
     */
    public static final int REQ_180001 = 180001;

    public static final int REQ_19001 = 19001;
    public static final int REQ_1502 = 1502;

    public static final int REQ_19236 = 19236;
    public static final int REQ_19237 = 19237;
    public static final int REQ_19238 = 19238;
    public static final int REQ_19239 = 19239;
    public static final int REQ_19240 = 19240;
    public static final int REQ_19241 = 19241;

    public static final int REQ_20001 = 20001;
    public static final int REQ_20002 = 20002;
    public static final int REQ_20003 = 20003;
    public static final int REQ_20004 = 20004;
    public static final int REQ_20005 = 20005;

    public static final int REQ_19004 = 19004;
    public static final int REQ_19005 = 19005;
    public static final int REQ_19006 = 19006;
    public static final int REQ_19007 = 19007;
    public static final int REQ_19008 = 19008;
    public static final int REQ_19009 = 19009;
    public static final int REQ_19110 = 19110;
    public static final int REQ_19111 = 19111;
    public static final int REQ_19113 = 19113;
    public static final int REQ_19114 = 19114;
    public static final int REQ_19115 = 19115;
    public static final int REQ_19116 = 19116;
    public static final int REQ_19117 = 19117;
    public static final int REQ_19120 = 19120;
    public static final int REQ_19212 = 19212;

    public static final int REQ_19220 = 19220;
    public static final int REQ_19222 = 19222;
    public static final int REQ_19223 = 19223;
    public static final int REQ_19224 = 19224;
    public static final int REQ_19225 = 19225;
    public static final int REQ_19226 = 19226;
    public static final int REQ_19227 = 19227;
    public static final int REQ_19228 = 19228;
    public static final int REQ_19229 = 19229;
    public static final int REQ_19230 = 19230;
    public static final int REQ_19231 = 19231;
    public static final int REQ_1403 = 1403;

    public static final int REQ_2201 = 2201;
    public static final int REQ_2203 = 2203;

    public static final int REQ_2403 = 2403;
    public static final int REQ_2404 = 2404;
    public static final int REQ_2405 = 2405;

    public static final int REQ_3200 = 3200;
    public static final int REQ_3201 = 3201;
    public static final int REQ_3202 = 3202;
    public static final int REQ_3203 = 3203;
    public static final int REQ_3401 = 3401;

    public static final int REQ_3204 = 3204;

    public static final int REQ_3205 = 3205;

    public static final int REQ_3800 = 3800;
    public static final int REQ_3801 = 3801;

    /**
     * REQ_3002 and REQ_3003 hold the same numbers as ErrorCode.ERR_3002 and ERR_3003; both are
     * plain ints, so a bare value does not tell which set it came from.
     */
    public static final int REQ_3002 = 3002;
    public static final int REQ_3003 = 3003;
    public static final int REQ_3006 = 3006;
    public static final int REQ_3007 = 3007;


    public static final int REQ_10887 = 10887;
    public static final int REQ_10888 = 10888;
    public static final int REQ_10889 = 10889;
    public static final int REQ_10890 = 10890;

    /**
     * REQ_10002 and REQ_10003 sit just below the REQ_10004 to REQ_10010 run at the top, so
     * together they cover 10002 to 10010 without a gap.
     */
    public static final int REQ_10002 = 10002;
    public static final int REQ_10003 = 10003;
}
