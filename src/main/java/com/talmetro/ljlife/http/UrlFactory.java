/*
 * Maps int code 1 to a URL; any other code returns null.
 */
package com.talmetro.ljlife.http;

public class UrlFactory {

	public static String get(int urlPath) {
		String url = null;
		switch(urlPath) {
			case 1:
				url = "https://www.baidu.com/";
				break;
		}
		return url;
	}

}
