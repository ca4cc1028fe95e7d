package com.alibaba.jupiter.extension.sso.api;

import com.alibaba.fastjson.JSONObject;

/**
 * Asks the server for a ticket of the given app: {"success":true,"data":{"ticketId":...}}.
 */
public class SSOTicketApi extends SSOServerApi {

    public SSOTicketApi(String appId, String token) {
        super("/sso/ticket", new JSONObject().fluentPut("appId", appId).fluentPut("token", token));
    }
}
