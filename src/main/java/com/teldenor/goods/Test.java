package com.teldenor.goods;

import redis.clients.jedis.Jedis;

public class Test {
    /**
     * Opens a Redis connection to localhost and does nothing with it.
     */
    public static void main(String[] args) {
        Jedis jedis=new Jedis("127.0.0.1", 6379);
    }
}
