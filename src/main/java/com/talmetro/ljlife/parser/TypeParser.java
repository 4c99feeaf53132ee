/*
 * Parses a list of type tags (id, tag name and owning module) into a TypeBean. Each tag is added
 * to the bean's datas collection, but only when the status succeeds.
 */
package com.talmetro.ljlife.parser;

import com.app.common.parse.BaseParser;
import com.app.common.parse.ParseHelper;
import com.talmetro.ljlife.bean.TypeBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *获取类型解析器
 *
 */
public class TypeParser extends BaseParser<TypeBean> {
    @Override
    public TypeBean parse(String data) throws JSONException {
        // Unlike its siblings, this has no empty-input check, so text that is not a JSON object
        // throws JSONException from here.
        JSONObject obj = new JSONObject(data);
        TypeBean bean = new TypeBean();
        parseStatus(bean, obj);
        if (bean.boolStatus) {
            JSONArray array = ParseHelper.getJSONArray(obj, "data");
            // The null test is in the loop condition, so a missing "data" array leaves datas
            // untouched.
            for (int i = 0; array != null && i < array.length(); i++) {
                // Type is an inner class, so each instance is created through the bean it belongs
                // to.
                TypeBean.Type type = bean.new Type();
                JSONObject json = ParseHelper.getJSONObject(array, i);
                type.id = ParseHelper.getString(json, "id");
                type.tagName = ParseHelper.getString(json, "tagName");
                type.belongModel = ParseHelper.getString(json, "belongModel");
                bean.datas.add(type);
            }
        }
        return bean;
    }
}
