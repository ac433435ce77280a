package com.calvenia.datacenter.http;

import com.google.gson.Gson;

/**
 * Parses a response body: kind 1 into HttpResponseBean with untyped data (the data of ret 107),
 * kinds 0 and 2 into HttpResponseBaseBean. A JsonSyntaxException is left to the caller.
 */
public final class BodyGsonParser implements HttpConverter.GsonConverter {
    public final String body;
    public final int kind;

    public BodyGsonParser(String body, int kind) {
        this.body = body;
        this.kind = kind;
    }

    @Override
    public Object parse() {
        return new Gson().fromJson(body, kind == 1 ? HttpResponseBean.class : HttpResponseBaseBean.class);
    }
}
