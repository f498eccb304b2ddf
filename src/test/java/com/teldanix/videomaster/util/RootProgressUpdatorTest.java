/*
 * Checks that RootProgressUpdator forwards progress and change notices only to the listener added
 * last, and drops both kinds of call when no listener is set.
 */
package com.teldanix.videomaster.util;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class RootProgressUpdatorTest {

    /**
     * Records each call as a string, so one assertion can compare both the order and the
     * arguments.
     */
    static class Recorder implements GloblePrgListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void updateProgress(String Uri, float prg) {
            calls.add("progress " + Uri + " " + prg);
        }

        @Override
        public void notifyAdaptor(String Uri, String pos) {
            calls.add("notify " + Uri + " " + pos);
        }
    }

    @Test
    public void relaysToTheLastListenerOnlyAndDropsCallsWithoutOne() {
        RootProgressUpdator updator = new RootProgressUpdator();
        updator.broadCastPrg("a", 0.1f);
        updator.notifyDataChange("a", "0");

        Recorder first = new Recorder();
        Recorder second = new Recorder();
        updator.addListener(first);
        updator.addListener(second);
        updator.broadCastPrg("b", 0.5f);
        updator.notifyDataChange("b", "3");

        assertEquals(0, first.calls.size());
        // 0.5f prints as 0.5, and the first listener, replaced by the second, got nothing.
        assertEquals("[progress b 0.5, notify b 3]", second.calls.toString());
    }
}
