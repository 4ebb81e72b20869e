/*
 * Carries one red, green and blue colour value, fixed at construction and read back through three
 * getters; it implements Serializable with a fixed version number.
 */
package com.calmelio.app.framework.thirdparty.convert.ffmpeg;

import java.io.Serializable;

public class RGB implements Serializable
{
    private static final long serialVersionUID = 1L;
    private int r;
    private int g;
    private int b;

    public RGB(int r, int g, int b)
    {
        this.r = r;
        this.g = g;
        this.b = b;
    }

    public int getR()
    {
        return r;
    }

    public int getG()
    {
        return g;
    }

    public int getB()
    {
        return b;
    }
}
