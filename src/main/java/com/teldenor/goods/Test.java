package com.teldenor.goods;

import redis.clients.jedis.Jedis;

public class Test {
    /**
     * Makes a Redis client for localhost and does nothing with it; no connection is opened.
     */
    public static void main(String[] args) {
        Jedis jedis=new Jedis("127.0.0.1", 6379);
    }
}
