// Stands in for OkGo's com.lzy.okgo.callback.FileCallback (OkGo is not served): saves the body as
// destDir/destName and hands back that file.
package com.lzy.okgo.callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FileCallback extends AbsCallback<File> {
    private final String destDir;
    private final String destName;

    public FileCallback(String destDir, String destName) {
        this.destDir = destDir;
        this.destName = destName;
    }

    @Override
    public File convertResponse(InputStream body) throws Exception {
        File dir = new File(destDir);
        dir.mkdirs();
        // A null destName throws here. OkGo's FileCallback instead takes the file name from the
        // response or the URL.
        File file = new File(dir, destName);
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = body.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
        }
        return file;
    }
}
