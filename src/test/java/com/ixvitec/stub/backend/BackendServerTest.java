package com.ixvitec.stub.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The backend stand-in's rules that the account, news and report jobs rest on, over HTTP. */
public class BackendServerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    @AfterClass
    public static void stopServer() {
        BackendServer.stop();
    }

    @Test
    public void loginIssuesTheTokenThatLaterCallsNeed() throws Exception {
        JSONObject wrong = post("/usr/login", "UserName=13800000000&UserPass=wrong");
        assertEquals(0, wrong.getIntValue("ResultCode"));
        assertFalse(wrong.containsKey("data"));

        JSONObject right = post("/usr/login", "UserName=13800000000&UserPass=123456");
        assertEquals(1, right.getIntValue("ResultCode"));
        String token = right.getJSONObject("data").getString("UserToken");
        assertNotNull(token);
        assertEquals(1, post("/my/info", "UserID=1&UserToken=" + token).getIntValue("ResultCode"));
        assertEquals(-1, post("/my/info", "UserID=1&UserToken=not" + token).getIntValue("ResultCode"));
        assertEquals(-1, post("/health/lsit", "cid=1&page=1&UserID=2&UserToken=" + token).getIntValue("ResultCode"));
    }

    @Test
    public void aPagePastTheEndLeavesTheListOut() throws Exception {
        String token = post("/usr/login", "UserName=13800000000&UserPass=123456").getJSONObject("data").getString("UserToken");
        String user = "&UserID=1&UserToken=" + token;
        assertEquals(3, post("/health/lsit", "cid=1&page=1" + user).getJSONObject("data").getJSONArray("newslist").size());
        assertEquals(1, post("/health/lsit", "cid=1&page=2" + user).getJSONObject("data").getJSONArray("newslist").size());
        assertFalse(post("/health/lsit", "cid=1&page=3" + user).getJSONObject("data").containsKey("newslist"));
        assertTrue(post("/report/reportlist", "page=1" + user).getJSONObject("data").containsKey("reportlist"));
        assertFalse(post("/report/reportlist", "page=2" + user).getJSONObject("data").containsKey("reportlist"));
    }

    private static JSONObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("okgo.server") + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                body.write(buf, 0, n);
            }
        }
        return JSON.parseObject(body.toString("UTF-8"));
    }
}
