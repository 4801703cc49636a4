/*
 * Turns a recorded pillow file of 8-byte, one-per-second records into twenty labelled text lines
 * for a summary file. parse reads each record as an uppercase hex string. A first pass takes a
 * snoring level and three head-position values from the first three bytes and finds the sleep
 * range where head contact has lasted more than thirty seconds. A second pass walks that range
 * once to build per-hour sleep, snoring and head-change records and a running quality index. These
 * are combined with start and stop times taken from the file name. The static hex helpers convert
 * records to text and back between the passes.
 */
package com.norlanor.nitetronic.helper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ParseGnftoSif {
    /**
     * Holds the report lines by fixed slot, 0 to 19, and parse fills every slot and returns this
     * same array, so a second call on one instance overwrites the lines a caller kept from the
     * first.
     */
    public String[] parseResult = new String[20];

    //实现把gnf文件信息解析到sif文件 --------------
    public String[] parse(String gnfFilePath) throws IOException, ParseException {

        // Counts records read; it ends equal to rec_num and decides slot 19 at the end.
        int nRecordSec = 0;

        //打开文件 -------------
        List<String> data_Array = new ArrayList<String>();

        FileInputStream is = new FileInputStream(gnfFilePath);
        File sourceFile = new File(gnfFilePath);
        int bufferSize = 8;
        byte[] buffer = new byte[bufferSize];
        InputStream fis = null;
        fis = new FileInputStream(sourceFile);
        BufferedInputStream bis = new BufferedInputStream(fis, bufferSize);
        int i, rec_num;
        String s;
        // Integer division drops a trailing partial record, e.g. 8004 bytes give 1000 records of 8
        // bytes, each treated as one second.
        rec_num = (int) (sourceFile.length() / bufferSize);//文件大小除以时间段，得到序列数量
        //*********读取数据*************************
        String[] ss = new String[rec_num];

        for (i = 0; (i < rec_num); i++) {
            bis.read(buffer, 0, bufferSize);
            // Records are kept as 16-character uppercase hex strings; the second pass relies on
            // that layout when it slices characters 3 to 5.
            s = bytes2Hex(buffer);
            ss[i] = s;//buffer
            data_Array.add(s);

            nRecordSec++;//记录读取的秒数
        }
        bis.close();
        System.out.println("数据读取完成...  \r\n");
        is.close();
        fis.close();

        //提取数据
        int snoringCount = 0;//鼾声计数
        int headChangingCount = 0;//换头计数
        int i_sleep_start = 0;
        int i_sleep_end = 0;

        int b_isFind_sleep_start = 0;//false。
        int n_head_on_lasting = 0;//关于侧卧趴卧1的记录。
        int firstHeadPosition = 0;//头位置1
        int secondHeadPosition = 0;//头位置2
        int thirdHeadPosition = 0;//头位置3
        String headPositionStr = null;

        List<Integer> snoringArray = new ArrayList<Integer>();//用于质量计算
        List<String> headPositionArray = new ArrayList<String>();//相对于001的位置 用于睡眠质量计算
        List<String> headPositionSecArray = new ArrayList<String>();//相对于001的实际位置数据 用于前端显示
        List<String> headPositionArr = new ArrayList<String>();//相对于001的位置 或 改变计算之后的位置 用于睡眠质量计算
        List<String> sleepQualityArr = new ArrayList<String>();//睡眠质量

        for (i = 0; i < data_Array.size(); i++) {
            byte[] byteData = hex2Bytes(data_Array.get(i));

            firstHeadPosition = 0;
            secondHeadPosition = 0;
            thirdHeadPosition = 0;

            // Every record first gets "9" and "0.0" so these lists hold one entry per record; the
            // second pass overwrites entries inside the sleep range by index.
            headPositionArr.add("9");
            sleepQualityArr.add("0.0");

            for (int j = 0; j < byteData.length; j++) {
                byte byteChar = byteData[j];

                if (j == 0) {
                    // The snoring level is the high nibble of byte 0, a value from 0 to 15.
                    snoringArray.add((byteChar & 0xf0) >> 4);
                }

                if (j == 1) {
                    // Only the low nibble of byte 1 and both nibbles of byte 2 carry the three
                    // position values; the remaining bytes of the record are not read.
                    firstHeadPosition = byteChar & 0xf;
                }

                if (j == 2) {
                    secondHeadPosition = (byteChar & 0xf0) >> 4;
                    thirdHeadPosition = byteChar & 0xf;
                }
            }//依次遍历

            //判断是否有处于侧卧、趴卧的那种状态
            if ((firstHeadPosition == 0) && (secondHeadPosition == 0) && (thirdHeadPosition == 0)) {
                // n_head_on_lasting is a run length: it counts consecutive seconds with any
                // nonzero position and drops to 0 on a record whose three values are all zero.
                n_head_on_lasting = 0;
            } else {
                n_head_on_lasting++;
            }

            //找到睡眠开始时间段 --------------
            if (b_isFind_sleep_start == 0)//未发现睡眠
            {
                // Sleep starts on the 31st second of an unbroken contact run, e.g. contact from
                // second 100 onward gives a run of 31 at i = 130, which becomes both start and
                // end.
                if (n_head_on_lasting > 30) {//判断侧卧或趴卧持续过半分钟，认为开始睡眠
                    b_isFind_sleep_start = 1;//true
                    i_sleep_start = i;
                    i_sleep_end = i;
                }
            } else //已发现睡眠
            {
                // The end moves to every later second whose run is still past 30, so it lands on
                // the last such second; a contact burst of 30 seconds or fewer never extends it.
                if (n_head_on_lasting > 30) //判断后续侧卧或趴卧持续过半分钟
                    i_sleep_end = i;   //认为开始睡眠结束
            }

            // Joins the three values as decimal text, e.g. 1, 0, 2 gives "102"; all zero gives
            // "000", which the second pass treats as no head on the pillow.
            headPositionStr = "" + firstHeadPosition + secondHeadPosition + thirdHeadPosition;
            headPositionArray.add(headPositionStr);
        }

        //睡眠时长计算
        int sleepingCount = i_sleep_end - i_sleep_start;//睡眠时长。
        int sleepingCountReserved = sleepingCount;

        // Expects the path to contain "/gnfData/" and end in ".gnf"; the name between them is read
        // by fixed positions.
        String gnfFileName = gnfFilePath.substring(gnfFilePath.indexOf("/gnfData/") + 9, gnfFilePath.indexOf(".gnf"));

        // The name must begin with yyMMddHHmmss and be at least 22 characters, since character 21
        // is read as the active flag.
        String yearStr = "20" + gnfFileName.substring(0, 2);
        String monthString = gnfFileName.substring(2, 4);
        String dayString = gnfFileName.substring(4, 6);
        String hourString = gnfFileName.substring(6, 8);
        String minutesString = gnfFileName.substring(8, 10);
        String secondString = gnfFileName.substring(10, 12);
        String plActive = gnfFileName.substring(21, 22);
        String plSensitivi;
        // Only a 23-character name carries a sensitivity digit; any other length defaults it to
        // "1".
        if (gnfFileName.length() == 23) {
            plSensitivi = gnfFileName.substring(22, 23);
        } else {
            plSensitivi = "1";
        }

        System.out.println("根据文件名得到以下数据");
        System.out.println("RECORD FILENAME: [" + yearStr + "_" + monthString + "_" + dayString + "_" + hourString + "_" + minutesString + "_" + secondString + ".gnf]");
        System.out.println("DATAMINING VERSION: [ ]");
        System.out.println("PILLOW ACTIVE: [" + plActive + "]");
        System.out.println("PILLOW SENSITIVITY: [" + plSensitivi + "]");
        parseResult[0] = "RECORD FILENAME: [" + yearStr + "_" + monthString + "_" + dayString + "_" + hourString + "_" + minutesString + "_" + secondString + ".gnf]";
        parseResult[1] = "DATAMINING VERSION: [ ]";
        parseResult[2] = "RECORD DATE: [" + yearStr + "_" + monthString + "_" + dayString + "]";
        parseResult[3] = "PILLOW ACTIVE: [" + plActive + "]";
        parseResult[4] = "PILLOW SENSITIVITY: [" + plSensitivi + "]";

        String str1 = hourString + minutesString + secondString;
        SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
        // Only the time of day is parsed, giving milliseconds on the epoch's first day in the
        // default time zone; the dates built from it are read only for hour, minute and second.
        long millionSeconds = sdf.parse(str1).getTime();//毫秒

        // 获得睡眠起始时刻
        Date datestart = new Date(i_sleep_start * 1000 + millionSeconds);
        // Each record index is one second after the file's start time, e.g. a name time of
        // 22:10:00 with i_sleep_start 300 gives 22:15:0, and the stop time adds sleepingCount more
        // seconds; fields are printed without zero padding.
        System.out.println("SLEEPING START TIME: [" + datestart.getHours() + ":" + datestart.getMinutes() + ":" + datestart.getSeconds() + "]");
        Date dateend = new Date(i_sleep_start * 1000 + millionSeconds + sleepingCount * 1000);
        System.out.println("SLEEPING STOP TIME: [" + dateend.getHours() + ":" + dateend.getMinutes() + ":" + dateend.getSeconds() + "]");
        parseResult[6] = "SLEEPING START TIME: [" + datestart.getHours() + ":" + datestart.getMinutes() + ":" + datestart.getSeconds() + "]";
        parseResult[7] = "SLEEPING STOP TIME: [" + dateend.getHours() + ":" + dateend.getMinutes() + ":" + dateend.getSeconds() + "]";

        // ----按小时统计数据----------
        List<String> hour_data = new ArrayList<String>();
        int hour_period = datestart.getHours();
        // Seconds left until the next full hour, e.g. a start of 23:45:10 gives 14 * 60 + 50 =
        // 890, and a start exactly on the hour gives 3600; the second pass counts this down once
        // per record.
        int sleeping_in_hour = (59 - datestart.getMinutes()) * 60 + (60 - datestart.getSeconds());
        // Starts as the hour's length and loses one for each second judged off the pillow, so when
        // the hour closes it holds on-pillow seconds.
        int sleeping_in_hour_reserved = sleeping_in_hour;
        int snoring_in_hour = 0;
        String curPosition;
        String curSnoringLevel;

        //计算睡眠质量算法
        List<String> headChange_hour_data = new ArrayList<String>();
        int headChange_in_hour = 0;
        int headChangeCount_in_hour = 0;

        // The index is carried from one second to the next starting at 0; notMoveLasting counts
        // seconds since the last position change, and the two totals below sum weights and weight
        // times index for a weighted mean.
        float curQualityIndex = 0;
        float preQualityIndex = 0;
        String prePosition = "000";
        int notMoveLasting = 0;
        int sleepingQualityCount = 0;
        int sleepingQualityCurWeight = 0;
        double sleepQualityInd = 0;

        // isPreHeadChanged remembers whether the previous second counted as a change, so a run of
        // changed seconds adds one to headChangeCount_in_hour but every second to
        // headChange_in_hour.
        boolean isPreHeadChanged = false;
        boolean isheadChanged = false;

        //修行版换头计算需要标记上一次是否有离开 ---------------------------
        for (i = i_sleep_start; i < i_sleep_end; i++) {
            String eachDataStr = data_Array.get(i);
            String headPositionSecStr = "000";
            // Hex records are 16 characters, so this always runs; characters 3 to 5 are the hex
            // digits of the three position nibbles, kept for display.
            if (eachDataStr.length() > 6) {
                headPositionSecStr = eachDataStr.substring(3, 6);
                headPositionSecArray.add(headPositionSecStr);
            }

            // Reset every second; only the off-pillow check in the non-boundary branch sets it.
            int isHeadNotOn = 0;//false，是头离开中
            curSnoringLevel = String.valueOf(snoringArray.get(i));
            int curSnoringLevel1 = snoringArray.get(i);
            curPosition = headPositionArray.get(i);

            sleepingQualityCurWeight = 1;

            //判断对应时段的记录信息数据添加
            if (sleeping_in_hour == 0) //匹配到整小时
            {
                int snoringAmount = snoring_in_hour;
                String hour_str;
                String hour_record;
                String headChangeHour_record;

                if (hour_period < 10) {
                    hour_str = "0" + hour_period;
                    // The hour record reads hour-onPillowSeconds-snoringSeconds, e.g.
                    // "02-3540-120"; the head-change record reads hour-changedSeconds-changeRuns.
                    hour_record = hour_str + "-" + sleeping_in_hour_reserved + "-" + snoringAmount;//保存各小时对应的睡眠和鼾声时长
                    headChangeHour_record = hour_str + "-" + headChange_in_hour + "-" + headChangeCount_in_hour;

                } else {
                    hour_str = "" + hour_period;
                    hour_record = hour_str + "-" + sleeping_in_hour_reserved + "-" + snoringAmount;
                    headChangeHour_record = hour_str + "-" + headChange_in_hour + "-" + headChangeCount_in_hour;
                }

                hour_data.add(hour_record);
                headChange_hour_data.add(headChangeHour_record);

                //恢复初始值
                sleeping_in_hour = 3600;
                sleeping_in_hour_reserved = sleeping_in_hour;
                snoring_in_hour = 0;

                headChange_in_hour = 0;
                headChangeCount_in_hour = 0;

                //处理本次数据
                sleeping_in_hour--;
                // Only levels 1 to 5 add to the hourly snoring seconds, while snoringCount below
                // counts any level above 0.
                if (curSnoringLevel1 > 0 && curSnoringLevel1 < 6) {
                    snoring_in_hour++;
                }

                if (i > 5) {
                    //修订新的换头计算公式 ----------------------------
                    if (((prePosition.equals(curPosition) && (!headPositionArr.get(i - 1).equals("1")) && (!headPositionArr.get(i - 2).equals("1")) && (!headPositionArr.get(i - 3).equals("1")) && (!headPositionArr.get(i - 4).equals("1")) && (!headPositionArr.get(i - 5).equals("1"))) || isHeadNotOn != 0)) {
                        isheadChanged = false;
                    } else {
                        isheadChanged = true;
                    }

                    if (isheadChanged) {
                        headChange_in_hour++;
                        headChangingCount++;//有效换头
                        // A run of changes adds to the run count only on its first changed second.
                        if (!isPreHeadChanged) {
                            headChangeCount_in_hour++;
                        }
                    }

                    isPreHeadChanged = isheadChanged;
                } else {
                    if (prePosition.equals(curPosition) && isHeadNotOn == 0) {
                        headChange_in_hour++;
                        headChangingCount++;
                    }
                }

                //小时转换
                if (hour_period == 23)
                    hour_period = 0;
                else
                    hour_period++;
            } else//不是整小时情况
            {
                sleeping_in_hour--;
                if (curSnoringLevel1 > 0 && curSnoringLevel1 < 6) {
                    snoring_in_hour++;
                }

                //如果发现头不在枕头上
                if (i > 0 && (headPositionArr.get(i - 1).equals("9")) && (sleeping_in_hour_reserved > snoring_in_hour)) {
                    sleeping_in_hour_reserved--;
                    sleepingCountReserved--;
                    isHeadNotOn = 1;//true
                }
                //修订新的换头计算公式 ----------------------------
                if (i >= 5) {
                    // Same change test as at an hour boundary, except that an off-pillow second
                    // never counts as a change.
                    if ((prePosition.equals(curPosition) && !headPositionArr.get(i - 1).equals("1") && !headPositionArr.get(i - 2).equals("1") && !headPositionArr.get(i - 3).equals("1") && !headPositionArr.get(i - 4).equals("1") && !headPositionArr.get(i - 5).equals("1")) || isHeadNotOn != 0) {
                        isheadChanged = false;
                    } else {
                        isheadChanged = true;
                    }

                    if (isheadChanged) {
                        headChange_in_hour++;
                        headChangingCount++;//有效换头

                        if (!isPreHeadChanged) {
                            headChangeCount_in_hour++;
                        }
                    }

                    isPreHeadChanged = isheadChanged;
                } else {
                    // Below index 5 the five-mark look-back would read before index 0, so a change
                    // is just a differing position with the head on, and runs are not tracked.
                    if (!prePosition.equals(curPosition) && isHeadNotOn == 0) {
                        headChange_in_hour++;
                        headChangingCount++;
                    }
                }
            }

            // Snoring seconds for the night count any level above 0, but only while the head is
            // on.
            if (curSnoringLevel1 > 0 && isHeadNotOn == 0) {
                snoringCount++;
            }

            //coding for AVG Quality Index algorithm
            //根据是否有改变头部位置进行，对changed情况计算分值增加，对没有changed的计算分值降低
            if (!prePosition.equals(curPosition)) {
                headPositionArr.set(i, "1");

                if (curSnoringLevel1 == 0) {
                    if (preQualityIndex > 8) {
                        curQualityIndex = (float) (preQualityIndex - 0.2);
                    } else if (preQualityIndex > 4.5) {
                        curQualityIndex = (float) (preQualityIndex - 0.1);
                    } else {
                        curQualityIndex = preQualityIndex;
                    }
                } else if (1 == curSnoringLevel1) {
                    if (preQualityIndex < 8.5) {
                        curQualityIndex = (float) (preQualityIndex + 0.5);
                    } else {
                        curQualityIndex = preQualityIndex;
                    }
                    sleepingQualityCurWeight = 12;

                } else if ((2 == curSnoringLevel1) || (3 == curSnoringLevel1)) {
                    if (preQualityIndex < 9) {
                        curQualityIndex = (float) (preQualityIndex + 0.6);
                    } else {
                        curQualityIndex = preQualityIndex;
                    }
                    sleepingQualityCurWeight = 15;

                } else {
                    if (preQualityIndex < 9) {
                        curQualityIndex = (float) (preQualityIndex + 0.6);
                    } else {
                        curQualityIndex = preQualityIndex;
                    }
                    sleepingQualityCurWeight = 18;
                }

                notMoveLasting = 0;
            } else {
                // Unchanged position is marked "0", and notMoveLasting grows by one at the end of
                // this branch.
                headPositionArr.set(i, "0");

                if (curSnoringLevel1 == 0) {
                    // Quiet with no head on: the index holds for 15 seconds, then divides by 1.05
                    // per second until 45, then by 1.1 while above 3.6, and the second is marked
                    // "9" so the next one counts as off the pillow.
                    if (curPosition.equals("000")) {
                        if (notMoveLasting < 15) {
                            curQualityIndex = preQualityIndex;
                        } else if (notMoveLasting < 45) {
                            curQualityIndex = (float) (preQualityIndex / 1.05);
                        } else {
                            if (curQualityIndex > 3.6) {
                                curQualityIndex = (float) (preQualityIndex / 1.1);
                            } else {
                                curQualityIndex = preQualityIndex;
                            }

                            headPositionArr.set(i, "9");
                        }
                    } else {
                        // Quiet and still with the head on raises the index in smaller steps as it
                        // grows; from 8 upward it closes 1% of the gap to 9.9, e.g. 8.0 becomes
                        // 8.019.
                        if (preQualityIndex < 2) {
                            curQualityIndex = (float) (preQualityIndex + 0.2);
                        } else if (preQualityIndex < 4) {
                            curQualityIndex = (float) (preQualityIndex + 0.15);
                        } else if (preQualityIndex < 6) {
                            curQualityIndex = (float) (preQualityIndex + 0.1);
                        } else if (preQualityIndex < 8) {
                            curQualityIndex = (float) (preQualityIndex + (9.9 - preQualityIndex) * 0.02);
                        } else {
                            curQualityIndex = (float) (preQualityIndex + (9.9 - preQualityIndex) * 0.01);
                        }
                    }
                } else if (1 == curSnoringLevel1) {
                    // Snoring while still pulls the index toward 5, 3 or 2 by level, dividing the
                    // distance by 1.2, e.g. level 1 at 8.0 gives 5 + 3 / 1.2 = 7.5; lower values
                    // lose 0.1 or hold.
                    if (preQualityIndex > 6) {
                        curQualityIndex = (float) (5.0 + (preQualityIndex - 5.0F) / 1.20);
                    } else if (preQualityIndex > 2.5) {
                        curQualityIndex = (float) (preQualityIndex - 0.1);
                    } else {
                        curQualityIndex = preQualityIndex;
                    }
                    sleepingQualityCurWeight = 15;

                } else if ((2 == curSnoringLevel1) || (3 == curSnoringLevel1)) {
                    if (preQualityIndex > 4) {
                        curQualityIndex = (float) (3.0 + (preQualityIndex - 3.0F) / 1.20);
                    } else if (preQualityIndex > 1.8) {
                        curQualityIndex = (float) (preQualityIndex - 0.1);
                    } else {
                        curQualityIndex = preQualityIndex;
                    }
                    sleepingQualityCurWeight = 17;

                } else {
                    if (preQualityIndex > 3) {
                        curQualityIndex = (float) (2.0 + (preQualityIndex - 2.0F) / 1.20);
                    } else if (preQualityIndex > 1.1) {
                        curQualityIndex = (float) (preQualityIndex - 0.1);
                    } else {
                        curQualityIndex = preQualityIndex;
                    }
                    sleepingQualityCurWeight = 18;
                }

                notMoveLasting++;
            }

            preQualityIndex = curQualityIndex;

            DecimalFormat df = new DecimalFormat("0.0");
            // Adds 0.05 before formatting to one decimal and stores the text at the record's
            // index, so seconds outside the sleep range keep "0.0".
            sleepQualityArr.set(i, df.format(curQualityIndex + 0.05));
            prePosition = curPosition;
            // The default weight is 1, so seconds with snoring, weighted 12 to 18, dominate the
            // night's mean.
            sleepingQualityCount = sleepingQualityCount + sleepingQualityCurWeight;
            sleepQualityInd = sleepQualityInd + sleepingQualityCurWeight * curQualityIndex;
        }

        // Closes the last partial hour; the count is 3600 only when the range was empty and the
        // start fell exactly on the hour. With no hour written yet it uses the night's on-pillow
        // total, else reserved minus remaining, i.e. elapsed minus off-pillow seconds.
        if (sleeping_in_hour < 3600) {
            if (hour_data.size() == 0) {
                String temp;
                String temp_hd;

                if (hour_period < 10) {
                    temp = "0" + hour_period;
                    temp = temp + "-" + sleepingCountReserved;
                    temp = temp + "-" + snoring_in_hour;
                    hour_data.add(temp);

                    temp_hd = "0" + hour_period;
                    temp_hd = temp_hd + "-" + headChange_in_hour + "-" + headChangeCount_in_hour;
                    headChange_hour_data.add(temp_hd);
                } else {
                    temp = hour_period + "";
                    temp = temp + "-" + sleepingCountReserved;
                    temp = temp + "-" + snoring_in_hour;
                    hour_data.add(temp);

                    temp_hd = hour_period + "";
                    temp_hd = temp_hd + "-" + headChange_in_hour + "-" + headChangeCount_in_hour;
                    headChange_hour_data.add(temp_hd);
                }
            } else {
                String temp;
                String temp_hd;

                if (hour_period < 10) {
                    temp = "0" + hour_period;
                    temp = temp + "-" + (sleeping_in_hour_reserved - sleeping_in_hour);
                    temp = temp + "-" + snoring_in_hour;
                    hour_data.add(temp);

                    temp_hd = "0" + hour_period;
                    temp_hd = temp_hd + "-" + headChange_in_hour + "-" + headChangeCount_in_hour;
                    headChange_hour_data.add(temp_hd);
                } else {
                    temp = hour_period + "";
                    temp = temp + "-" + (sleeping_in_hour_reserved - sleeping_in_hour);
                    temp = temp + "-" + snoring_in_hour;
                    hour_data.add(temp);

                    temp_hd = hour_period + "";
                    temp_hd = temp_hd + "-" + headChange_in_hour + "-" + headChangeCount_in_hour;
                    headChange_hour_data.add(temp_hd);
                }
            }
        }
        //end of hour statistic

        if (sleepingQualityCount == 0) {
            sleepQualityInd = 0;
        } else {
            // Weighted mean times 10, e.g. weights summing to 1000 with a weighted sum of 6000
            // give 60.
            sleepQualityInd = (sleepQualityInd * 10.0) / sleepingQualityCount;
        }

        int snoreLessVal;
        if (sleepingCountReserved == 0) {
            snoreLessVal = 100;
        } else {
            // Percent of on-pillow seconds without snoring, by integer division, e.g. 300 snoring
            // seconds in 6000 give 100 - 5 = 95.
            snoreLessVal = 100 - snoringCount * 100 / sleepingCountReserved;
        }

        // Adds part of the gap to 100 scaled by that percent, e.g. 60 and 95 give 40 * 95 / 195 ≈
        // 19.5, for a final 79.5.
        double SleepQulityAdded = ((100.0 - sleepQualityInd) * snoreLessVal) / 195.0;
        sleepQualityInd = sleepQualityInd + SleepQulityAdded;

        System.out.println("SLEEPING TIME: [" + sleepingCountReserved + "]");
        System.out.println("SNORING TIME: [" + snoringCount + "]");
        System.out.println("SLEEPING QUALITY INDEX: [" + new DecimalFormat("0.0").format(sleepQualityInd) + "]");
        System.out.println("SLEEPING DETAIL START: [" + sleepingCount + "]");
        System.out.println("PILLOW RECORD PERIOD: [" + data_Array.size() + "]");
        System.out.println("HEAD CHANGING TIME: [" + headChangingCount + "]");
        // Slots are filled out of order; slot 5 takes the record count and slot 10 the head-change
        // total further down.
        parseResult[8] = "SLEEPING TIME: [" + sleepingCountReserved + "]";
        parseResult[9] = "SNORING TIME: [" + snoringCount + "]";
        parseResult[11] = "SLEEPING QUALITY INDEX: [" + new DecimalFormat("0.0").format(sleepQualityInd) + "]";
        parseResult[12] = "SLEEPING DETAIL START: [" + sleepingCount + "]";
        parseResult[5] = "PILLOW RECORD PERIOD: [" + data_Array.size() + "]";

        StringBuffer sf1 = new StringBuffer();
        // Hour records are joined by commas with no trailing comma.
        for (i = 0; i < hour_data.size(); i++) {
            String temp;
            if ((i + 1) == hour_data.size()) {
                temp = hour_data.get(i);
            } else {
                temp = hour_data.get(i) + ",";
            }
            sf1.append(temp);
        }
        System.out.println("HOUR DATA: [" + sf1 + "]");
        parseResult[13] = "HOUR DATA: [" + sf1 + "]";

        StringBuffer sf7 = new StringBuffer();
        // Quality samples are joined with no separator and cover every record, not only the sleep
        // range.
        for (i = 0; i < sleepQualityArr.size(); i++) {
            sf7.append(sleepQualityArr.get(i));
        }
        parseResult[15] = "SLEEPING QUALITY DATA ARRAY: [" + sf7 + "]";

        StringBuffer sf8 = new StringBuffer();
        for (i = 0; i < snoringArray.size(); i++) {
            sf8.append(Integer.toHexString(snoringArray.get(i)).toUpperCase());
        }
        // One character per second is kept, cut to the sleep range. Levels 10-15 print as one hex
        // digit, A to F.
        String temp_sf8 = sf8.substring(i_sleep_start, i_sleep_end);
        parseResult[16] = "SLEEPING SNORING DATA ARRAY: [" + temp_sf8 + "]";

        StringBuffer sf9 = new StringBuffer();
        // One mark per record: "9" outside the range or after a long still empty stretch, "1" for
        // a changed position, "0" otherwise.
        for (i = 0; i < headPositionArr.size(); i++) {
            sf9.append(headPositionArr.get(i));
        }
        parseResult[17] = "SLEEPING HEAD DATA ACTIVITY ARRAY: [" + sf9 + "]";
        parseResult[10] = "HEAD CHANGING TIME: [" + headChangingCount + "]";

        StringBuffer sf6 = new StringBuffer();
        for (i = 0; i < headChange_hour_data.size(); i++) {
            String tempstr;
            if ((i + 1) == headChange_hour_data.size()) {
                tempstr = headChange_hour_data.get(i);
            } else {
                tempstr = headChange_hour_data.get(i) + ",";
            }
            sf6.append(tempstr);
        }
        parseResult[14] = "HEAD CHANGE HOUR DATA: [" + sf6 + "]";

        StringBuffer sf10 = new StringBuffer();
        // The displayed positions cover only the sleep range, comma-separated.
        for (i = 0; i < headPositionSecArray.size(); i++) {
            String middle_temp;
            if ((i + 1) == headPositionSecArray.size()) {
                middle_temp = headPositionSecArray.get(i);
            } else {
                middle_temp = headPositionSecArray.get(i) + ",";
            }
            sf10.append(middle_temp);
        }
        parseResult[18] = "SLEEPING HEAD DATA POSITION ARRAY: [" + sf10 + "]";
        System.out.println(parseResult[18]);

        // Slot 19 flags recordings longer than 900 records, i.e. 15 minutes at one record per
        // second.
        if (nRecordSec > 900) {
            parseResult[19] = "1";
        } else {
            parseResult[19] = "0";
        }

        return parseResult;

    }

    /**
     * Expects an even-length hex string; each pair becomes one byte, so values above 7F become
     * negative bytes.
     */
    public static byte[] hex2Bytes(String src) {
        byte[] res = new byte[src.length() / 2];
        char[] chs = src.toCharArray();
        int i = 0;
        int c = 0;
        for (; i < chs.length; i += 2, c++) {
            res[c] = (byte) Integer.parseInt(new String(chs, i, 2), 16);
        }
        return res;
    }

    /**
     * Writes each byte as two uppercase hex digits, high nibble first; the 0x0f mask drops the
     * sign bits that >>> leaves on a negative byte promoted to int.
     */
    public static String bytes2Hex(byte[] src) {
        char[] res = new char[src.length * 2];
        final char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        for (int i = 0, j = 0; i < src.length; i++) {
            res[j++] = hexDigits[src[i] >>> 4 & 0x0f];
            res[j++] = hexDigits[src[i] & 0x0f];
        }

        return new String(res);
    }
}
