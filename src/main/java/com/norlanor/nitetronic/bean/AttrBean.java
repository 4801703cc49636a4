/*
 * Holds one set of string-valued device settings and identity fields, each read and written
 * through its own getter and setter, plus a boolean validity flag. Callers fill the fields and
 * then call validateAttrBeanData, which sets the flag from whether seven of the fields are null.
 * getPillowDataValid reads that result, and setPillowDataValid overwrites it directly. The class
 * is Serializable, and every field is a String or a boolean, so default Java serialization covers
 * all of them.
 */
package com.norlanor.nitetronic.bean;

import java.io.Serializable;

public class AttrBean implements Serializable {

    /**
     * Every field is a String with no parsing or range check. The setters store the value exactly
     * as given, and any field that is never set stays null.
     */
    private String Record_Schedule_Mode;
    private String Record_Start_Time;
    private String Record_End_Time;
    private String Recog_sens_Level;
    private String Pillow_Action_Level;
    private String Pillow_Action_Active;
    private String Pillow_workMode;
    private String Pillow_Holding_Level;
    private String Pillow_hardware;
    private String Pillow_firmware;
    private String Pillow_serialNum;

    /**
     * Starts false and changes only through validateAttrBeanData or setPillowDataValid. Calling a
     * field setter afterwards leaves the flag as it was, so validate again after any edit.
     */
    private boolean isDataValid;

    public AttrBean() {
    }

    public String getPillow_Action_Active() {
        return Pillow_Action_Active;
    }

    public void setPillow_Action_Active(String pillow_Action_Active) {
        Pillow_Action_Active = pillow_Action_Active;
    }

    public String getRecog_sens_Level() {
        return Recog_sens_Level;
    }

    public void setRecog_sens_Level(String recog_sens_Level) {
        Recog_sens_Level = recog_sens_Level;
    }

    public String getRecord_End_Time() {
        return Record_End_Time;
    }

    public void setRecord_End_Time(String record_End_Time) {
        Record_End_Time = record_End_Time;
    }

    public String getRecord_Schedule_Mode() {
        return Record_Schedule_Mode;
    }

    public void setRecord_Schedule_Mode(String record_Schedule_Mode) {
        Record_Schedule_Mode = record_Schedule_Mode;
    }

    public String getRecord_Start_Time() {
        return Record_Start_Time;
    }

    public void setRecord_Start_Time(String record_Start_Time) {
        Record_Start_Time = record_Start_Time;
    }

    public String getPillow_Action_Level() {
        return Pillow_Action_Level;
    }

    public void setPillow_Action_Level(String pillow_Action_Level) {
        Pillow_Action_Level = pillow_Action_Level;
    }

    public String getPillow_workMode() {
        return Pillow_workMode;
    }

    public void setPillow_workMode(String pillow_workMode) {
        Pillow_workMode = pillow_workMode;
    }

    public String getPillow_Holding_Level() {
        return Pillow_Holding_Level;
    }

    public void setPillow_Holding_Level(String pillow_Holding_Level) {
        Pillow_Holding_Level = pillow_Holding_Level;
    }

    public String getPillow_hardware() {
        return Pillow_hardware;
    }

    public void setPillow_hardware(String pillow_hardware_num) {
        Pillow_hardware = pillow_hardware_num;
    }

    public String getPillow_firmware() {
        return Pillow_firmware;
    }

    public void setPillow_firmware(String pillow_firmware_num) {
        Pillow_firmware = pillow_firmware_num;
    }

    public String getPillow_serialNum() {
        return Pillow_serialNum;
    }

    public void setPillow_serialNum(String serialNum) {
        Pillow_serialNum = serialNum;
    }

    public boolean getPillowDataValid() {
        return isDataValid;
    }

    public void setPillowDataValid(boolean isValid) {
        this.isDataValid = isValid;
    }

    /**
     * Resets the flag to false first, so a bean that passed before but now has a null field ends
     * up false. Each check returns on the first null it finds. Record_Schedule_Mode,
     * Pillow_Action_Level, Pillow_workMode and Pillow_serialNum are not checked, so they may be
     * null on a valid bean. An empty string counts as present.
     */
    public void validateAttrBeanData() {
        isDataValid = false;

        if (this.Record_Start_Time == null){
            return;
        }
        if (this.Record_End_Time == null) {
            return;
        }
        if (this.Recog_sens_Level == null) {
            return;
        }
        if (this.Pillow_Action_Active == null) {
            return;
        }
        if (this.Pillow_Holding_Level == null) {
            return;
        }
        if (this.Pillow_hardware == null) {
            return;
        }
        if (this.Pillow_firmware == null) {
            return;
        }
        isDataValid = true;
    }

    @Override
    public String toString() {
        // A null field prints as the text null inside the quotes, e.g. Record_Start_Time='null'.
        // The label for Pillow_Holding_Level is spelled Pillow_holding_Level, which matters when
        // searching logged output.
        return "AttrBean{" +
                "Record_Schedule_Mode='" + Record_Schedule_Mode + '\'' +
                ", Record_Start_Time='" + Record_Start_Time + '\'' +
                ", Record_End_Time='" + Record_End_Time + '\'' +
                ", Recog_sens_Level='" + Recog_sens_Level + '\'' +
                ", Pillow_Action_Level='" + Pillow_Action_Level + '\'' +
                ", Pillow_Action_Active='" + Pillow_Action_Active + '\'' +
                ", Pillow_workMode='" + Pillow_workMode + '\'' +
                ", Pillow_holding_Level='" + Pillow_Holding_Level + '\'' +
                ", Pillow_hardware='" + Pillow_hardware + '\'' +
                ", Pillow_firmware='" + Pillow_firmware + '\'' +
                ", Pillow_serialNum='" + Pillow_serialNum + '\'' +
                '}';
    }
}
