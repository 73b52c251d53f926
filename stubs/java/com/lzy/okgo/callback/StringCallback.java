// Stands in for OkGo's com.lzy.okgo.callback.StringCallback (OkGo is not served): the body as UTF-8 text.
package com.lzy.okgo.callback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public abstract class StringCallback extends AbsCallback<String> {

    @Override
    public String convertResponse(InputStream body) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = body.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        // This always decodes as UTF-8. OkGo's StringCallback uses the charset named in
        // Content-Type.
        return out.toString("UTF-8");
    }
}
