package com.cyrevan.view.assist;

import android.util.Log;

import com.cyrevan.action.ActionContext;
import com.cyrevan.util.DRUtil;
import com.cyrevan.view.WebPageView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class JSInterface {

    /* 所属Html视图 */
    WebPageView view = null;

    public JSInterface(WebPageView view) {
        this.view = view;
    }

    /**
     * 异步执行Url加载
     * @param url 要加载的url
     */
    private void postTask (String url) {
        // Queues a UrlLoadTask on the view rather than loading inside exec.
        view.post(new UrlLoadTask(this, url));
    }

    /**
     * 执行js-url
     */
    public void exec(String url) {
        try {
            url = URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            Log.d("exec", e.toString());
        }

		/* 执行动作列表 */
        if (url.startsWith("drsdk://action")) {
            /* Json参数解释 */
            String param = url.substring(15);
            List param1 = null;
            try {
                param1 = DRUtil.jsonArrayToList(new JSONArray(param));
            } catch (JSONException e) {
                return;
            }
            ArrayList<JsPayload> inputs = new ArrayList<JsPayload>();

            // Items for which buildEvent returns null are dropped.
            for (Object act : param1) {
                JsPayload elem = ViewTreeParser.buildEvent((ArrayList<Object>)act);
                if (elem != null) {
                    inputs.add(elem);
                }
            }

			/* 动作上下文构造 */
            ActionContext context = ActionContext.create(view, inputs);
            if (context != null) {
                context.restart();
                return;
            }

            return;

		/* 处理用于js重新绑定数据 */
        } else if (url.startsWith("drsdk://data")) {
            //1-> 格式化key
            String[] splits = url.split("//");
            String[] group = splits[1].split("/");
            String key = group[0];
            String callbackName = group[1];

            String[] temp = key.split("\\.");
            String category = temp[1];
            String objKey = temp[2];
            String resolvedKey = objKey.replaceAll("#", "\\.");

            // Unknown categories return without a callback.
            char prefix;
            if (category.equals("sdk")) {
                prefix = '#';
            } else if (category.equals("data")) {
                prefix = '$';
            } else if (category.equals("view")) {
                prefix = '@';
            } else {
                return;
            }

            //2-> 取值并回写
            Object obj = view.getLoader().resolve(resolvedKey, prefix, view);
            // A null or empty value skips the callback.
            if (obj != null) {

                String temp1 = obj.toString();
                if (!DRUtil.isEmpty(temp1)) {
                    try {
                        //3-> URL Encode (再编码一次：loadUrl执行javascript:前会先解码一次)
                        String writeBackData = URLEncoder.encode(URLEncoder.encode(temp1, "UTF-8"), "UTF-8");

                        //4-> 以function的形式回调
                        String jsExec = "javascript:" + callbackName + "('" + writeBackData + "')";
                        // Value "a b" encodes to "a+b", then "a%2Bb", giving
                        // javascript:show('a%2Bb').
                        postTask(jsExec);

                    } catch (UnsupportedEncodingException e) {
                        // Every Java platform supports UTF-8, so this is not expected to run.
                        e.printStackTrace();
                    }
                }
            }

            return;
        }
    }
}
