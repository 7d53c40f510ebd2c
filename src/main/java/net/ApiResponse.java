package net;

import org.json.JSONException;
import org.json.JSONObject;

/** The gateway's answer: {code, msg, data}; code 0 is success. */
public class ApiResponse {
    private int code = -1;
    private String msg = "";
    private JSONObject data;
    private JSONObject raw;
    private String bizCode = "";

    public void parse(JSONObject object) throws JSONException {
        raw = object;
        code = object.optInt("code", -1);
        msg = object.optString("msg", object.optString("message", ""));
        data = object.optJSONObject("data");
        bizCode = object.optString("bizCode", "");
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /** The gateway's own result code, beside the HTTP-level code. */
    public String getBizCode() {
        return bizCode;
    }

    public JSONObject getData() {
        return data;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public boolean isValid() {
        return isSuccess();
    }

    public boolean hasData() {
        return data != null && data.length() > 0;
    }

    /** The answer as it came, for storing it. */
    public JSONObject toJson() {
        return raw != null ? raw : new JSONObject();
    }

    @Override
    public String toString() {
        return "ApiResponse{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }
}
