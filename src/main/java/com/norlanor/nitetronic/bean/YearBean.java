/*
 * Holds eight int accumulators split into an active group and a nonactive group, each with a day
 * count, sleep time, snore time and sleep efficiency. All of them start at 0. The fields are
 * public, so code can read and write them without the accessors, and the setters add no check
 * either way. The class is Serializable, and all fields are primitives covered by default
 * serialization.
 */
package com.norlanor.nitetronic.bean;

import java.io.Serializable;

public class YearBean implements Serializable
{

    /**
     * The explicit = 0 matches the default an int field gets anyway. No method in this class adds
     * to these values, and any code that sums into them wraps past Integer.MAX_VALUE (2147483647)
     * without an error.
     */
    public int active_day_accumulate = 0;
    public int nonactive_day_accumulate = 0;
    /**
     * Nothing here divides these values. A per-day figure taken from them with int division
     * truncates, e.g. 1000 / 3 gives 333, and it throws ArithmeticException when the day count is
     * 0.
     */
    public int active_sleeptime_accumulate = 0;
    public int active_snoretime_accumulate = 0;
    public int active_sleepefficiency_accumulate = 0;
    public int nonactive_sleeptime_accumulate = 0;
    public int nonactive_snoretime_accumulate = 0;
    public int nonactive_sleepefficiency_accumulate = 0;

    public YearBean()
    {
    }

    /**
     * The accessors are declared in a different order from the fields; toString follows the field
     * order.
     */
    public int getActive_day_accumulate()
    {
        return active_day_accumulate;
    }

    public void setActive_day_accumulate(int active_day_accumulate)
    {
        this.active_day_accumulate = active_day_accumulate;
    }

    public int getNonactive_sleepefficiency_accumulate()
    {
        return nonactive_sleepefficiency_accumulate;
    }

    public void setNonactive_sleepefficiency_accumulate(int nonactive_sleepefficiency_accumulate)
    {
        this.nonactive_sleepefficiency_accumulate = nonactive_sleepefficiency_accumulate;
    }

    public int getNonactive_snoretime_accumulate()
    {
        return nonactive_snoretime_accumulate;
    }

    public void setNonactive_snoretime_accumulate(int nonactive_snoretime_accumulate)
    {
        this.nonactive_snoretime_accumulate = nonactive_snoretime_accumulate;
    }

    public int getNonactive_sleeptime_accumulate()
    {
        return nonactive_sleeptime_accumulate;
    }

    public void setNonactive_sleeptime_accumulate(int nonactive_sleeptime_accumulate)
    {
        this.nonactive_sleeptime_accumulate = nonactive_sleeptime_accumulate;
    }

    public int getActive_sleepefficiency_accumulate()
    {
        return active_sleepefficiency_accumulate;
    }

    public void setActive_sleepefficiency_accumulate(int active_sleepefficiency_accumulate)
    {
        this.active_sleepefficiency_accumulate = active_sleepefficiency_accumulate;
    }

    public int getActive_snoretime_accumulate()
    {
        return active_snoretime_accumulate;
    }

    public void setActive_snoretime_accumulate(int active_snoretime_accumulate)
    {
        this.active_snoretime_accumulate = active_snoretime_accumulate;
    }

    public int getActive_sleeptime_accumulate()
    {
        return active_sleeptime_accumulate;
    }

    public void setActive_sleeptime_accumulate(int active_sleeptime_accumulate)
    {
        this.active_sleeptime_accumulate = active_sleeptime_accumulate;
    }

    public int getNonactive_day_accumulate()
    {
        return nonactive_day_accumulate;
    }

    public void setNonactive_day_accumulate(int nonactive_day_accumulate)
    {
        this.nonactive_day_accumulate = nonactive_day_accumulate;
    }

    @Override
    public String toString()
    {
        return "YearBean{" +
               "active_day_accumulate=" + active_day_accumulate +
               ", nonactive_day_accumulate=" + nonactive_day_accumulate +
               ", active_sleeptime_accumulate=" + active_sleeptime_accumulate +
               ", active_snoretime_accumulate=" + active_snoretime_accumulate +
               ", active_sleepefficiency_accumulate=" + active_sleepefficiency_accumulate +
               ", nonactive_sleeptime_accumulate=" + nonactive_sleeptime_accumulate +
               ", nonactive_snoretime_accumulate=" + nonactive_snoretime_accumulate +
               ", nonactive_sleepefficiency_accumulate=" + nonactive_sleepefficiency_accumulate +
               '}';
    }
}
