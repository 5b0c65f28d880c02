/*
 * Holds one plan that can be bought, all as Strings, and turns a plan into a JSON string whose id
 * key is pfe_id while the other keys match the field names.
 */
package com.fenlenia.lsplat.work.mode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A cloud storage plan that can be bought (command 3006), priced in one currency.
 */
public class CouldTypeBean {
    private String pfeId;
    private String name;
    private String price;
    /** "CNY" plans are paid through WeChat, the others through PayPal. */
    private String currency;

    public String getPfeId() {
        return pfeId;
    }

    public void setPfeId(String pfeId) {
        this.pfeId = pfeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * The plan as JSON text, sent along with a payment request.
     */
    public String toJson(CouldTypeBean bean) {
        JSONObject object = new JSONObject();
        try {
            object.put("pfe_id", bean.getPfeId());
            object.put("name", bean.getName());
            object.put("price", bean.getPrice());
            object.put("currency", bean.getCurrency());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
