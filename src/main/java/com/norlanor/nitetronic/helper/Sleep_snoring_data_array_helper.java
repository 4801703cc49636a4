/*
 * Summarises a string of snoring levels, one digit character per sample, in a single pass.
 * analysis splits the samples into snoring episodes that end after five consecutive zeros, and
 * tracks the highest level and the longest episode. It also collects up to five episodes that
 * contain the highest level, using getcount to count that level's samples in each one, and it uses
 * Pross to turn each 600-sample chunk into a character frequency string. The results come back as
 * one positional list.
 */
package com.norlanor.nitetronic.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class Sleep_snoring_data_array_helper {
    public static List<Object> analysis(String array) {

        System.out.println(array.length());

        int y = 0;  //记录打鼾时间
        int x = 0; //记录未打鼾时间
        int yx_count = 0; //记录打鼾总次数
        int max_consist_snoretime = 0; //记录打鼾持续最大的时间
        int maxLevel = 0;  //记录打鼾最大等级
        int max_consist_snoretime_start_time_temp = 0; //记录打鼾持续最长时间起始时间
        int start_maxsnoring_time = 0;  //打鼾最大等级起始秒数
        List<String> tops = new ArrayList<>();

        String temp = ""; //记录打鼾连续的状态
        char[] cs = array.toCharArray();  //字符串转化为字符数组

        String everyTenTime = "";

        List<String> snoringLevelCategorys = new ArrayList<>();

        // Index 0 is never appended to a chunk, so the first chunk covers indices 1 to 600 and
        // each later one the next 600; a shorter tail is flushed at the last index.
        for (int i = 0; i < cs.length; i++) {

            if (i > 0) {
                everyTenTime = everyTenTime + cs[i];
                if (i % 600 == 0) {

                    snoringLevelCategorys.add(Pross(everyTenTime));

                    System.out.println("pross:" + Pross(everyTenTime));

                    everyTenTime = "";
                }else if(i==(cs.length-1)){
                    snoringLevelCategorys.add(Pross(everyTenTime));

                    System.out.println("pross:" + Pross(everyTenTime));

                    everyTenTime = "";
                }
            }

            // The comparison is strict, so start_maxsnoring_time keeps the first index of the
            // highest level; a new maximum clears tops because earlier entries were counted
            // against the old level.
            if (cs[i] - 48 > maxLevel) {

                maxLevel = cs[i] - 48;

                start_maxsnoring_time = i;

                tops.clear();

            }

            //如果检测到是0表示未打鼾
            if (cs[i] == 48) {
                if (y == 0) { //尚未开始打鼾时，不计未打鼾时间
                    x = 0;
                } else {
                    // Within an episode y counts every sample and x the zeros since the last
                    // non-zero one; up to four such zeros stay in the episode and the fifth closes
                    // it.
                    x++;
                    if (x > 4) {
                        y = 0;
                        x = 0;
                        yx_count++;

                        temp = temp.replaceAll("0*$", "");

                        if (temp.contains(maxLevel + "") && tops.size() < 5) {
                            // Trailing zeros were stripped and the last non-zero sample sits at i
                            // - 5, so the start is i - 4 - length; e.g. levels 1,2,3 at indices
                            // 10-12 then zeros at 13-17 give temp "123" at i = 17 and 17 - 3 - 4 =
                            // 10.
                            tops.add((i - temp.length()-4) + ":" + getcount(temp, maxLevel));

                        }
                        System.out.println(temp);
                        temp = "";

                    } else {
                        y++;
                        temp = temp + cs[i];
                    }
                }
            } else {
                if (y != 0) { //打鼾之后，排除未打鼾状态干扰
                    x = 0;
                }
                if (x > 4) {
                    y = 0;
                    x = 0;
                    yx_count++;

                    temp = temp.replaceAll("0*$", "");

                    if (temp.contains(maxLevel + "") && tops.size() < 5) {
                        tops.add((i - temp.length()-4) + ":" + getcount(temp, maxLevel));
                    }
                    System.out.println(temp);
                    temp = "";

                } else {
                    y++;
                    temp = temp + cs[i];
                }

            }

            // 记录持续打鼾时间最长的时间

            if (y - x > max_consist_snoretime) {
                // y - x is the episode length without its pending zeros, so it grows only on
                // non-zero samples; with 1,2,3 at indices 10-12, at i = 12 the length is 3 and the
                // start is 12 - 3 - 0 + 1 = 10.
                max_consist_snoretime = y - x;
                max_consist_snoretime_start_time_temp = i - max_consist_snoretime - x + 1;
            }
        }
        // An episode still open at the end of the input is counted here, since no fifth zero
        // arrived to close it.
        if (y != 0 && x <= 4) {
            yx_count++;
            temp = temp.replaceAll("0*$", "");

            System.out.println(temp);

            if (temp.contains(maxLevel + "") && tops.size() < 5) {
                // Start here is the episode start, as for the entries above; it comes from
                // lastIndexOf on the whole input, which may match an earlier identical run.
                tops.add(array.lastIndexOf(temp) + ":" + getcount(temp, maxLevel));

            }

        }
        System.out.println("打鼾次数: " + yx_count);
        System.out.println("打鼾持续最长的时间: " + max_consist_snoretime);
        System.out.println("打鼾最大等级: " + maxLevel);
        System.out.println("打鼾持续最长的起始时间: " + max_consist_snoretime_start_time_temp);
        System.out.println("打鼾最大等级起始秒数: " + start_maxsnoring_time);
        System.out.println("打鼾最大等级前5次总时间: " + tops);

        // Positional result: episode count, longest episode length, highest level, start of the
        // longest episode, first index of the highest level, tops entries as "start:count", and
        // the per-chunk frequency strings.
        List<Object> obs = new ArrayList<>();
        obs.add(yx_count);
        obs.add(max_consist_snoretime);
        obs.add(maxLevel);
        obs.add(max_consist_snoretime_start_time_temp);
        obs.add(start_maxsnoring_time);
        obs.add(tops);
        obs.add(snoringLevelCategorys);

        return obs;
    }

    /**
     * Counts each character in a TreeMap so keys print in ascending order; e.g. "0020" yields
     * "{0=3, 2=1}".
     */
    public static String Pross(String someone) {
        char[] c = someone.toCharArray();
        //创建TreeMap集合,以字符作为键,以出现的次数作为值
        TreeMap<Character, Integer> tm = new TreeMap<>();
        //遍历字符串,获取每一个字符
        for (int x = 0; x < c.length; x++) {
            //判断该字符是否存在于集合中
            if (!tm.containsKey(c[x])) {
                //不存在,第一次存储,以该字符作为键,次数为1
                tm.put(c[x], 1);
            } else {
                //存在,不是第一次存储,先通过get方法获取对象值,然后自增
                int count = tm.get(c[x]);
                count++;
                //再次存储到集合中
                tm.put(c[x], count);
            }
        }

        return tm.toString();

    }

    /**
     * Returns how many characters equal maxlevel as a digit, which is the number of top-level
     * samples in one episode.
     */
    public static int getcount(String text, int maxlevel) {
        char[] ss = text.toCharArray();
        int j = 0;

        for (int i = 0; i < ss.length; i++) {
            if (ss[i] - 48 == maxlevel) {
                j++;
            }

        }
        System.out.println(j);

        return j;
    }
}
