package com.app.common.parse;

import org.json.JSONException;

/**
 * Turns a reply body into a bean; OkHttpCaller hands what it returns to onFinish.
 */
public interface IParser<B> {

    B parse(String response) throws JSONException;
}
