package com.dorravex.OAConnect.util;

import android.net.Uri;

import java.util.regex.Pattern;

/**
 * 网址判断
 */
public class RegexURLUtil {

    /** the company's own domains (pages that get the login cookies) */
    private static final String[] COMPANY_DOMAINS = {"platform.example", "portal.example", "portal-alt.example"};
    private static final Pattern IP = Pattern.compile(
            "^(https?://)?((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)(:\\d+)?(/.*)?$");

    /** starts with http:// or https:// */
    public static boolean IsHttp(String url) {
        return url != null && url.toLowerCase().matches("^https?://.*");
    }

    public static boolean IsUrl(String url, String pattern) {
        return url != null && Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(url).matches();
    }

    /** an IPv4 address, with optional scheme, port and path */
    public static boolean IsIP(String url) {
        return url != null && IP.matcher(url).matches();
    }

    /** 是否域内URL: its host is one of the company's domains or below one */
    public static boolean isCompanyURl(String url) {
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url.trim()).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase();
        for (String domain : COMPANY_DOMAINS) {
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The host part of an address-like text: the scheme and everything from the first "/" are cut
     * off, e.g. "http://m.platform.example/a" gives "m.platform.example". Other text is returned
     * whole.
     */
    public static String getHostPrefix(String text) {
        String s = text.replaceFirst("^[a-zA-Z]+://", "");
        int slash = s.indexOf('/');
        return slash >= 0 ? s.substring(0, slash) : s;
    }
}
