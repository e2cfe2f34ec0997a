package com.teldenor.goods;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.test.context.junit4.SpringRunner;

/**
 * Base of the job tests: the whole service started on a random port against MariaDB, Redis and
 * the stubs, called over HTTP as a client would.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class JobTestBase {

    @Autowired
    protected TestRestTemplate rest;

    /**
     * POSTs the body as JSON and returns the parsed reply: a JSONObject (a JsonResult, or Spring's
     * error body whose "message" is the ApiException's), a JSONArray, or a plain value.
     */
    protected Object post(String path, Object body) {
        HttpHeaders headers = new HttpHeaders();
        // Declares UTF-8 so that non-ASCII text in the body is read as sent.
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
        // A String body goes out unchanged, which lets tests send raw JSON such as "{}".
        String json = body instanceof String ? (String) body : JSON.toJSONString(body);
        // The parsed type follows the reply. An empty reply comes back as null, which tests assert
        // on.
        return JSON.parse(rest.postForObject(path, new HttpEntity<>(json, headers), String.class));
    }

    /** A JSON body from alternating keys and values, kept in that order. */
    protected static JSONObject json(Object... kv) {
        // The ordered flag keeps keys in insertion order.
        JSONObject o = new JSONObject(true);
        // kv must alternate String keys and values. An odd count throws at kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }
}
