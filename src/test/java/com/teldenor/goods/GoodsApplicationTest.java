package com.teldenor.goods;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.test.context.junit4.SpringRunner;

/**
 * Starts the whole service on a random port and reads its health probe.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public class GoodsApplicationTest {

    @Autowired
    private TestRestTemplate rest;

    @Test
    public void monitorInfoAnswers() {
        assertEquals("2019-11-20 12:00:00", rest.getForObject("/monitor/info", String.class));
    }
}
