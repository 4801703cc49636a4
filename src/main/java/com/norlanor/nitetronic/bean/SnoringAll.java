/*
 * Groups five int values named leve1Mines to leve5Mines and an int headPostion in one mutable
 * object. They are set either all at once through the six-argument constructor or one at a time
 * through the setters.
 */
package com.norlanor.nitetronic.bean;

/**
 * Unlike the other beans in this package it is not Serializable, so Java object streams cannot
 * write it as is.
 */
public class SnoringAll
{
    private int leve1Mines;
    private int leve2Mines;
    private int leve3Mines;
    private int leve4Mines;
    private int leve5Mines;
    private int headPostion;

    /**
     * Leaves all six fields at the int default of 0.
     */
    public SnoringAll()
    {
    }

    /**
     * All six parameters are int, so passing them in the wrong order still compiles. The order is
     * leve1Mines through leve5Mines, then headPostion.
     */
    public SnoringAll(int leve1Mines, int leve2Mines, int leve3Mines, int leve4Mines, int leve5Mines, int headPostion)
    {
        this.leve1Mines = leve1Mines;
        this.leve2Mines = leve2Mines;
        this.leve3Mines = leve3Mines;
        this.leve4Mines = leve4Mines;
        this.leve5Mines = leve5Mines;
        this.headPostion = headPostion;
    }

    public int getLeve1Mines()
    {
        return leve1Mines;
    }

    public void setLeve1Mines(int leve1Mines)
    {
        this.leve1Mines = leve1Mines;
    }

    public int getLeve2Mines()
    {
        return leve2Mines;
    }

    public void setLeve2Mines(int leve2Mines)
    {
        this.leve2Mines = leve2Mines;
    }

    public int getLeve3Mines()
    {
        return leve3Mines;
    }

    public void setLeve3Mines(int leve3Mines)
    {
        this.leve3Mines = leve3Mines;
    }

    public int getLeve4Mines()
    {
        return leve4Mines;
    }

    public void setLeve4Mines(int leve4Mines)
    {
        this.leve4Mines = leve4Mines;
    }

    public int getLeve5Mines()
    {
        return leve5Mines;
    }

    public void setLeve5Mines(int leve5Mines)
    {
        this.leve5Mines = leve5Mines;
    }

    public int getHeadPostion()
    {
        return headPostion;
    }

    public void setHeadPostion(int headPostion)
    {
        this.headPostion = headPostion;
    }

    @Override
    public String toString()
    {
        return "SnoringAll{" +
               "leve1Mines=" + leve1Mines +
               ", leve2Mines=" + leve2Mines +
               ", leve3Mines=" + leve3Mines +
               ", leve4Mines=" + leve4Mines +
               ", leve5Mines=" + leve5Mines +
               ", headPostion=" + headPostion +
               '}';
    }
}
