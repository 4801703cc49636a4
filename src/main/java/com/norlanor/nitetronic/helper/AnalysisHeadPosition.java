/*
 * Turns a comma-separated string of hex words into one head position per full block of 600 words.
 * Each word's low 12 bits are flags for positions 1 to 12; a block's flags are tallied, and the
 * position set most often is reported, or 0 if no flag was set. A trailing block of fewer than 600
 * words is dropped.
 */
package com.norlanor.nitetronic.helper;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 分析头部位置数据数组 每600个数据为一段，统计每段中出现次数最多的头部位置
 */

public class AnalysisHeadPosition {
    /**
     * @description 按600长度的数据段进行统计，输出每段出现最多的位置（1-12），无数据时为0
     */
    public static List<Integer> processHeadArray(String str) {
        List<Integer> headPositions = new ArrayList<>();
        //用，分割位置数组数据
        String[] sArray = str.split(",");
        //完整数据段的个数
        int counter = sArray.length / 600;
        int[] cArray;
        for (int i = 0; i < counter; i++) {
            //初始化12个位置数量为0
            cArray = new int[12];
            int base = 600 * i;
            for (int j = 0; j < 600; j++) {
                //每个hex数据的低12位表示12个位置，统计每个位置被置1的次数
                int pos = Integer.parseInt(sArray[j + base], 16);
                for (int k = 0; k < 12; k++) {
                    int comp = 1 << k;
                    if ((pos & comp) == comp) {
                        // Bit k counts toward index 11-k, so bit 11 is position 1 and bit 0 is
                        // position 12; e.g. the word "801" adds one to positions 1 and 12.
                        cArray[11 - k]++;
                    }
                }
            }
            int cMax = 0;
            for (int j = 0; j < cArray.length; j++) {
                // The strict comparison keeps the earliest index on a tie, so equal counts resolve
                // to the lower position number.
                if (cArray[j]
                        > cArray[cMax]) {
                    cMax = j;
                }
            }
            if (cArray[cMax] == 0) {
                cMax = 0;
            } else {
                cMax = cMax + 1;
            }
            headPositions.add(cMax);
        }
        System.out.println("头部位置的个数：" + headPositions.size());
        return headPositions;
    }
}
