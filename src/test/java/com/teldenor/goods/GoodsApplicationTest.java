package com.teldenor.goods;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Starts the whole service on a random port and reads its health probe.
 */
public class GoodsApplicationTest extends JobTestBase {

    @Test
    public void monitorInfoAnswers() {
        // The probe answers plain text, so it is read as a String and not parsed through post.
        assertEquals("2019-11-20 12:00:00", rest.getForObject("/monitor/info", String.class));
    }
}
