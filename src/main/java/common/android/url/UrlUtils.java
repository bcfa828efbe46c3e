/*
 * String helpers for URL query strings, all built on splitParam's name/value split.
 * removeQueryParam and removeDuplicateParams take a full URL with '?'. mergeParams, getParam and
 * parseParams take only the query after it. encodeUrl percent-encodes the last path segment and
 * the query values.
 */
package common.android.url;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public final class UrlUtils {
	/*
	 * 主要实现以下功能：url编码、从url中获得参数值、解析url中所有参数
	 */
	
	/**
	 * 去除url指定的参数名
	 */
	public static String removeQueryParam(String url, String paramName) {
		int index = -1;
		// index lands just past '?' or '&', so the separator stays and only name=value up to the
		// next '&' is cut. "p?a=1&b=2" minus a gives "p?b=2". Minus b it gives "p?a=1&", then the
		// trailing '&' is dropped. Only the first match is removed, and "p?a=1" minus a leaves
		// "p?".
		if (url.contains("?" + paramName + "=")) {
			index = url.indexOf("?" + paramName + "=") + 1;
		} else if (url.contains("&" + paramName + "=")) {
			index = url.indexOf("&" + paramName + "=") + 1;
		}
		
		if (index >= 0 && index < url.length()) {
			int i = url.indexOf("&", index);
			StringBuffer sb = new StringBuffer();
			sb.append(url.substring(0, index));
			if (i != -1) {
				sb.append(url.substring(i + 1));
			} 
			url = sb.toString();
			if (url.endsWith("&")) {
				url = url.substring(0, url.length() - 1);
			}
		}
		return url;
	}

    public static String[] splitParam(String param) {
        String[] result = new String[2];
        // Splits at the first '=', so "a=b=c" gives a and "b=c". Without '=', the value is empty.
        if (param.contains("=")) {
            result[0] = param.substring(0, param.indexOf("="));
            result[1] = param.substring(param.indexOf("=") + 1);
        } else {
            result[0] = param;
            result[1] = "";
        }
        return result;
    }
	
	/**
	 * 移除url中重复的变量名
	 */
	public static String removeDuplicateParams(String url) {
		// Parts are walked from last to first, so the last occurrence of a name wins and kept
		// parts come out reversed: "p?a=1&b=2&a=3" gives "p?a=3&b=2". A part without '=' is
		// named by the whole part.
		if (url.indexOf("?") > 0) {
			// Reached only when '?' is past the first character; "?a=1" is returned unchanged.
			String str = url.substring(0, url.indexOf("?") + 1);
			String param = url.substring(url.indexOf("?") + 1);
			String[] sp = param.split("&");
			for (int i = sp.length - 1; i >= 0; i--) {
				if (!sp[i].equals("")) {
					String name = splitParam(sp[i])[0];
					// The check scans the output built so far, base included. It looks for a name
					// followed by '=', so repeated bare parts such as "x&x" all stay.
					if (str.contains("?" + name + "=") || str.contains("&" + name + "=")) {
						continue;
					}
					str += sp[i] + "&";
				}
			}
			
			if (str.endsWith("&")) {
				str = str.substring(0, str.length() - 1);	
			}
			return str;
		}
		return url;
	}
	
	/**
	 * 移除url所在指定参数
	 */
	public static String removeParams(String url, String param) {
		// param may be a full URL or a bare query. Each named part removes its first match from
		// url, so "p?a=1&b=2&c=3" with "x?a=9&c=" gives "p?b=2". Values in param are ignored.
		if (param.indexOf("?") > 0) {
			param = param.substring(param.indexOf("?") + 1);
		}
		String [] sp = param.split("&");
		for (int i = 0; i < sp.length; i++) {
			if (!sp[i].equals("")) {
				String name = splitParam(sp[i])[0];
				url = removeQueryParam(url, name);
			}
		}
		return url;
	}
	
	/**
	 * url中的参数如果有重复（如粒度=0和粒度=1），将参数值合并为粒度=0,1
	 */
	public static String mergeParams(String param) {
		// Values of a repeated name are joined with commas: "a=0&b=1&a=2" gives a=0,2 and b=1, in
		// HashMap order.
		Map<String, String> map = new HashMap<String, String>();
		String [] sp = param.split("&");
		for (int i = 0; i < sp.length; i++) {
            String[] ret = splitParam(sp[i]);
			if (ret.length == 2) {
				if (map.containsKey(ret[0])) {
					map.put(ret[0], map.get(ret[0]) + "," + ret[1]);
				} else {
					map.put(ret[0], ret[1]);
				}
			} else {
				map.put(ret[0], "");
			}
		}
		
		StringBuffer sb = new StringBuffer();
		for (String str : map.keySet()) {
			sb.append(str).append("=").append(map.get(str)).append("&");
		}
		// Drops the final '&'. An input made only of '&' splits into no parts, and this substring
		// then throws StringIndexOutOfBoundsException.
		return sb.toString().substring(0, sb.toString().length() - 1);
	}
	
	/**
	 * 获取url参数值，如果url不包含这个参数，返回null
	 */
	public static String getParam(String param, String paramName) {
		// This is a fast reject by substring; the loop then needs an exact name, so "ab=1&b=2"
		// with "b" gives "2". The first match wins, and a bare name gives an empty string.
		if (param.indexOf(paramName) == -1) {
			return null;
		}
		String [] sp = param.split("&");
		for (int i = 0; i < sp.length; i++) {
            String[] ret = splitParam(sp[i]);
			if (ret.length == 2) {
				if (ret[0].equals(paramName)) {
					return ret[1];
				}
			} else {
				if (ret[0].equals(paramName)) {
					return null;
				}
			}
		}
		return null;
	}
	
	/**
	 * 对url中传入的资源名称进行编码,以及对参数值进行编码
	 */
	public static String encodeUrl(String param) {
		try {
			if (param == null || param.length() == 0) {
				return null;
			}
			
			String url = null, para = null;
			int indexPara = param.indexOf("?") + 1;
			int indexPage = -1;
			
			if (indexPara > 0) {
				// indexPage is the start of the last path segment before '?'. With no '/' before
				// it, indexPage is 0 and the input is returned unchanged, query included.
				indexPage = param.lastIndexOf("/", indexPara) + 1;
			} else {
				int lstPage = param.lastIndexOf("/");
				// The part after the last '/' is encoded when that '/' comes before the first '&',
				// or when there is no '&' and the part holds no '%' (taken as already encoded).
				if (lstPage < param.indexOf("&") || (param.indexOf("&") == -1 && param.indexOf("%", lstPage) == -1)) {
					indexPage = lstPage + 1;
				}
			}
			
			if (indexPage > 0) {
				if (indexPara > 0) {
					para = param.substring(indexPara);
					String page = URLEncoder.encode(param.substring(indexPage, indexPara - 1), "UTF-8");
					page = page.replace("+", "%20");
					url = param.substring(0, indexPage) + page + "?";
				} else {
					url = param.substring(0, indexPage) + URLEncoder.encode(param.substring(indexPage), "UTF-8").replace("+", "%20");
					para = "";
				}
			} else {
				url = param;
				para = "";
			}
			
			if (!para.equals("")) {
				StringBuffer sb = new StringBuffer(url);
				String[] sp = para.trim().split("&");
				for (int i = 0; i < sp.length; i++) {
					if (i > 0) {
						sb.append('&');
					}
					
					String[] ret = splitParam(sp[i]);
					if (ret.length == 1) {
	        			sb.append(ret[0]).append('=');
	        		} else if (ret.length == 2) {
	        			// A value that already holds '%' is taken as encoded and copied as is.
	        			if (!ret[1].contains("%")) {
	        			    sb.append(ret[0]).append('=').append(URLEncoder.encode(ret[1], "UTF-8"));
	        			} else {
	        				sb.append(ret[0]).append('=').append(ret[1]);
	        			}
	        		}
				}
				url = sb.toString();
			}
			return url;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * 解析url中所有参数
	 */
	public static Map<String, String> parseParams(String param) {
		// A later duplicate overwrites an earlier one, so "a=1&a=2" gives a=2. A bare name maps to
		// an empty string.
		Map<String, String> map = new HashMap<String, String>();
		String [] sp = param.split("&");
		for (int i = 0; i < sp.length; i++) {
            String[] ret = splitParam(sp[i]);
			if (ret.length == 2) {
				map.put(ret[0], ret[1]);
			} else {
				map.put(ret[0], "");
			}
		}
		return map;
	} 
}
