/*
 * Runs AlgoUtil.c, which yields every choice of N items out of M, on several threads at once. Each
 * concurrent result must equal a result computed alone, which would fail if calls shared or
 * corrupted state.
 */
package cn.galtanex.applet.common.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * M 取 N 的组合
 */
class AlgoUtilTest {

    @Test
    void combinationsComputedOnSeveralThreadsAtOnceStayWhole() throws Exception {
        // C(12,4) = 12·11·10·9 / 24 = 495 combinations.
        List<List<Integer>> expected = AlgoUtil.c(12, 4);
        assertEquals(495, expected.size());
        ExecutorService pool = Executors.newFixedThreadPool(4);
        try {
            List<Future<List<List<Integer>>>> runs = new ArrayList<>();
            // Sixteen tasks on four threads make the calls overlap.
            for (int i = 0; i < 16; i++) {
                runs.add(pool.submit(() -> AlgoUtil.c(12, 4)));
            }
            for (Future<List<List<Integer>>> run : runs) {
                // The 30-second limit keeps a stuck call from hanging the build.
                assertEquals(expected, run.get(30, TimeUnit.SECONDS));
            }
        } finally {
            pool.shutdownNow();
        }
    }
}
