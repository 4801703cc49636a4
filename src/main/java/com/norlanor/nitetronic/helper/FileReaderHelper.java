/*
 * Reads a text file line by line and copies the text between the brackets of each non-empty line
 * into the SifBean field chosen by the key the line starts with. The bean is an instance field
 * kept across calls, so reading a second file with the same helper overwrites only the keys that
 * file contains and leaves the others as before. Read or parse errors are printed and the bean is
 * still returned, filled up to the failing line.
 */
package com.norlanor.nitetronic.helper;

import android.text.TextUtils;

import com.norlanor.nitetronic.bean.SifBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class FileReaderHelper {
    /**
     * Public and reused by every ReadSifData call on this helper; callers get this same object
     * back.
     */
    public SifBean sifBean = new SifBean();

    /**
     * 方法：读取sif文件，把每行方括号中的内容解析到SifBean
     */
    public SifBean ReadSifData(String filePath) {
        File file = new File(filePath);
        try (FileReader fileReader = new FileReader(file);
             //字符流
             BufferedReader bufferedReader = new BufferedReader(fileReader)) {
            //将读取到的文件赋值为String类型的bufferLine
            String bufferLine;
            while ((bufferLine = bufferedReader.readLine()) != null) {
                if (!TextUtils.isEmpty(bufferLine)) {
                    // The bracket text is taken for every non-empty line, even one with no known
                    // key; a line with no ']' throws here, and the catch below then stops reading
                    // at that line.
                    String temp = getbrackets(bufferLine);
                    // startsWith matches the key as a prefix; the first matching branch wins, and
                    // a line whose key matches none of them is skipped.
                    if (bufferLine.startsWith("RECORD FILENAME")) {
                        sifBean.setRECORD_FILENAME(temp);
                    } else if (bufferLine.startsWith("DATAMINING VERSION")) {
                        sifBean.setDATAMINING_VERSION(temp);
                    } else if (bufferLine.startsWith("RECORD DATE")) {
                        sifBean.setRECORD_DATE(temp);
                    } else if (bufferLine.startsWith("PILLOW ACTIVE")) {
                        sifBean.setPILLOW_ACTIVE(temp);
                    } else if (bufferLine.startsWith("PILLOW SENSITIVITY")) {
                        sifBean.setPILLOW_SENSITIVITY(temp);
                    } else if (bufferLine.startsWith("PILLOW RECORD PERIOD")) {
                        sifBean.setPILLOW_RECORD_PERIOD(temp);
                    } else if (bufferLine.startsWith("SLEEPING START TIME")) {
                        sifBean.setSLEEPING_START_TIME(temp);
                    } else if (bufferLine.startsWith("SLEEPING STOP TIME")) {
                        sifBean.setSLEEPING_STOP_TIME(temp);
                    } else if (bufferLine.startsWith("SLEEPING TIME")) {
                        sifBean.setSLEEPING_TIME(temp);
                    } else if (bufferLine.startsWith("SNORING TIME")) {
                        sifBean.setSNORING_TIME(temp);
                    } else if (bufferLine.startsWith("HEAD CHANGING TIME")) {
                        sifBean.setHEAD_CHANGING_TIME(temp);
                    } else if (bufferLine.startsWith("SLEEPING QUALITY INDEX")) {
                        sifBean.setSLEEPING_QUALITY_INDEX(temp);
                    } else if (bufferLine.startsWith("SLEEPING DETAIL START")) {
                        sifBean.setSLEEPING_DETAIL_START(temp);
                    } else if (bufferLine.startsWith("HOUR DATA")) {
                        sifBean.setHOUR_DATA(temp);
                    } else if (bufferLine.startsWith("HEAD CHANGE HOUR DATA")) {
                        sifBean.setHEAD_CHANGE_HOUR_DATA(temp);
                    } else if (bufferLine.startsWith("SLEEPING QUALITY DATA ARRAY")) {
                        sifBean.setSLEEPING_QUALITY_DATA_ARRAY(temp);
                    } else if (bufferLine.startsWith("SLEEPING SNORING DATA ARRAY")) {
                        sifBean.setSLEEPING_SNORING_DATA_ARRAY(temp);
                    } else if (bufferLine.startsWith("SLEEPING HEAD DATA ACTIVITY ARRAY")) {
                        sifBean.setSLEEPING_HEAD_DATA_ACTIVITY_ARRAY(temp);
                    } else if (bufferLine.startsWith("SLEEPING HEAD DATA POSITION ARRAY")) {
                        sifBean.setSLEEPING_HEAD_DATA_POSITION_ARRAY(temp);
                    }
                }
            }
            // Both readers are closed on leaving the try, after an exception too.
        } catch (Exception e) {
            // A missing file lands here too, so the caller gets back the bean unchanged from its
            // previous state.
            e.printStackTrace();
        }
        return sifBean;
    }

    public String getbrackets(String str) {
        // Takes the text between the first '[' and the first ']'; e.g. "RECORD DATE [x]" gives
        // "x". Without '[' indexOf gives -1, so the result starts at index 0; a missing ']' or one
        // before '[' makes substring throw.
        return str.substring(str.indexOf("[") + 1, str.indexOf("]"));
    }
}
