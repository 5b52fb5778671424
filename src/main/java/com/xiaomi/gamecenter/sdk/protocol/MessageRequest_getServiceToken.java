/*
 * Requests a service token by posting an OAuth login form to the Mi game service. The constructor
 * stores the context, access token and app id as text. a() builds the form body from them, sends
 * it through HttpUtils, and returns the response body as a String. A failure returns the empty
 * string.
 */
package com.xiaomi.gamecenter.sdk.protocol;

import android.content.Context;
import android.text.TextUtils;

import cn.com.wali.basetool.io.HttpUtils;
import cn.com.wali.basetool.io.QHttpRequest;
import cn.com.wali.basetool.io.QHttpResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MessageRequest_getServiceToken {
  private Context context;
  private String accessToken;
  private String appId;

  public MessageRequest_getServiceToken(Context context, long appId, String accessToken)
  {
    this.context = context;
    this.accessToken = accessToken;
    // The numeric id is kept as decimal text because the body is built from string values.
    this.appId = String.valueOf(appId);
  }

  public final String a() {
    String url = "https://mis.migc.xiaomi.com/api/passport/login/oauth";
    // HashMap iteration order is not defined, so the order of the fields in the body is not fixed.
    HashMap params = new HashMap();
    params.put("accessToken", this.accessToken);
    params.put("appId", this.appId);
    params.put("visitScope", "1");
    params.put("sdkVersion", "SDK_MI_1.3.8");
    params.put("channel", com.xiaomi.gamecenter.sdk.utils.a.b(this.context));
    StringBuilder query = new StringBuilder();
    for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) {
      query.append((String) entry.getKey());
      query.append('=');
      query.append((String) entry.getValue());
      query.append('&');
    }
    // Drops the trailing '&', so a=1&b=2& becomes a=1&b=2. The map always holds five entries, so
    // the builder is never empty here.
    query.deleteCharAt(query.length() - 1);
    QHttpRequest request = QHttpRequest.a(url, QHttpRequest.RequestMethod.POST, query.toString().getBytes(), null, false);
    QHttpResponse response;
    try {
      response = HttpUtils.a(this.context, request);
      // A null response and a thrown exception both give "", so callers cannot tell a failure from
      // an empty reply.
      if (response == null)
        return "";
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return "";
    }
    // The bytes are decoded with the platform default charset.
    String result = new String(response.a());
    if (TextUtils.isEmpty(result))
      result = "";
    return result;
  }
}
