package com.teldenor.common.biz.utils;

import com.obs.services.ObsClient;
import com.obs.services.ObsConfiguration;
import com.obs.services.exception.ObsException;
import com.obs.services.model.ObsObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.util.StreamUtils;

/**
 * Static access to the object store that holds goods detail HTML: uploads a stream under a folder
 * and reads a detail file back as text. Endpoint and bucket come from the settings obs.endpoint and
 * obs.bucket (filled into static fields by this component's setters); requests are anonymous and
 * path-style (endpoint/bucket/key).
 */
@Component
public class HuaweiOBSClientUtil {

    private static final Logger log = LoggerFactory.getLogger(HuaweiOBSClientUtil.class);

    /** Folder of the detail HTML files; only the file name is stored with the good. */
    private static final String HTML_DIR = "underline/goods/community/html/";

    /**
     * Static so the static helpers can reach them; Spring fills them through the instance setters
     * below.
     */
    private static String endpoint;
    private static String bucket;
    private static ObsClient client;

    @Value("${obs.endpoint}")
    public void setEndpoint(String value) {
        // Passes the current bucket along, so the two setters work in either order.
        setConfig(value, bucket);
    }

    @Value("${obs.bucket}")
    public void setBucket(String value) {
        setConfig(endpoint, value);
    }

    /**
     * Synchronized with client(), so endpoint and bucket change together. Clearing the client
     * makes the next call build one for the new endpoint.
     */
    private static synchronized void setConfig(String newEndpoint, String newBucket) {
        endpoint = newEndpoint;
        bucket = newBucket;
        client = null;
    }

    private static synchronized ObsClient client() {
        // Built lazily on first use after each configuration change.
        if (client == null) {
            ObsConfiguration config = new ObsConfiguration();
            config.setEndPoint(endpoint);
            // Path style puts the bucket in the path, which matches the URL that uploadImages
            // returns.
            config.setPathStyle(true);
            client = new ObsClient(config);
        }
        return client;
    }

    /**
     * Reads the detail file of that name (as stored with the good) from the HTML folder as UTF-8 text.
     */
    public static String getHtmlString(String objectName) throws IOException {
        try {
            // A missing or unreadable object raises ObsException, which is rethrown as IOException
            // with the response code.
            ObsObject object = client().getObject(bucket, HTML_DIR + objectName);
            // try-with-resources closes the content stream even when reading fails.
            try (InputStream in = object.getObjectContent()) {
                return StreamUtils.copyToString(in, StandardCharsets.UTF_8);
            }
        } catch (ObsException e) {
            throw new IOException("读取文件失败：" + objectName + "，状态：" + e.getResponseCode(), e);
        }
    }

    /**
     * Stores the stream as dir + fileName (replacing any object of that name) and returns its URL,
     * or "" when the upload fails.
     */
    public static String uploadImages(InputStream in, String dir, String fileName) {
        try {
            client().putObject(bucket, dir + fileName, in);
            // dir and fileName are joined as given, so dir must end with "/".
            return endpoint + "/" + bucket + "/" + dir + fileName;
        } catch (Exception e) {
            log.error("上传文件失败，文件：{}{}", dir, fileName, e);
            return "";
        }
    }
}
