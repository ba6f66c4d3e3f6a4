/*
 * Combinatorics helpers: power lists every ordered length-n sequence of 1..m with repetition, and
 * c lists every n-element selection by backtracking, filling a shared deque and copying it out
 * once n elements are held.
 */
package cn.galtanex.applet.common.utils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.stream.Stream;

import org.apache.commons.collections4.CollectionUtils;

public class AlgoUtil {
    private AlgoUtil() {}

    /**
     * M取N，取出的数据集合里的排序与M里的排序无关。
     * @param m M值
     * @param n N值
     * @return 符合条件的集合
     */
    public static List<List<Integer>> power(int m, int n) {
        if(n > m) {
            return null;
        }
        List<Integer> list = numList(m);
        List<String> collection = PojoUtil.toList(list, i -> i + ",");
        Stream<String> stream = collection.stream();
        for (int j = 1; j < n; j++) {
            // Each pass appends every token to every prefix, so m=2, n=2 gives 1,1, 1,2, 2,1, 2,2
            // (m^n entries).
            stream = stream.flatMap(str -> collection.stream().map(str::concat));
        }
        List<String> result = stream.toList();
        return PojoUtil.toList(result, r -> PojoUtil.toList(PojoUtil.singleToList(r),  Integer::parseInt));
    }

    /**
     * 取出的1到M组合成1个集合，从集合中取出n个值
     * @param m M值
     * @param n N值
     * @return 符合条件的集合
     */
    public static List<List<Integer>> c(int m, int n) {
        List<Integer> list = numList(m);
        return c(list, n);
    }

    public static <T> List<List<T>> c(List<T> resources, int n) {
        // A null or empty list yields null before n is checked, so c(0, n) also returns null.
        if(CollectionUtils.isEmpty(resources)) {
            return null;
        }
        int m = resources.size();
        if( m < n  || n < 0) {
            throw new RuntimeException("取出的数量必须最小为1，最大为当前资源数量！");
        }
        List<List<T>> result = new ArrayList<>();
        // curNum starts at m-n and stops at m, so exactly n elements are picked; n=0 gives one
        // empty list.
        recursion(result, resources, m-n, 0, new ArrayDeque<>());
        return result;
    }

    private static <T> void recursion(List<List<T>> result, List<T> resources, int curNum, int indexNum, Deque<Object> deque) {
        int maxNum = resources.size();
        // 如果当前已经选择了合适个数的对象，则退出递归。
        if (curNum == maxNum) {
            List<T> list = new ArrayList<>();
            // push adds to the front, so picks come newest first: [1,2,3] with n=2 gives [2,1],
            // [3,1], [3,2].
            deque.forEach(c -> list.add(PojoUtil.cast(c)));
            result.add(list);
            return;
        }

        for (int i = indexNum; i < maxNum; i++) {
            T temp = resources.get(i);
            // Passing i rather than i+1 retries the same index; this check rejects it, and any
            // later element equal to one held.
            if (!deque.contains(temp)) {
                deque.push(temp);
                recursion(result, resources, curNum + 1, i, deque);
                deque.pop();
            }
        }
    }


    private static List<Integer> numList(int m) {
        List<Integer> list = new ArrayList<>();
        for (int i = 1; i < m+1; i++) {
            list.add(i);
        }
        return list;
    }
}
