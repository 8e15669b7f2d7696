// Stand-in for xUtils 2's RequestParams: query-string and body parameters (strings and files) of an
// HttpUtils request. A name may repeat ("file[]"); order is kept.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	// Read by HttpUtils: each entry is {name, value}, value a String or a File.
	public final List<Object[]> queryParams = new ArrayList<Object[]>();
	public final List<Object[]> bodyParams = new ArrayList<Object[]>();

	public void addQueryStringParameter(String name, String value) {
		queryParams.add(new Object[] { name, value == null ? "" : value });
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new Object[] { name, value == null ? "" : value });
	}

	public void addBodyParameter(String name, File file) {
		bodyParams.add(new Object[] { name, file });
	}
}
