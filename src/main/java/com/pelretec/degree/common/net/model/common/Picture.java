/*
 * Holds an image's pid and pixel size, defaulting empty/zero.
 */
package com.pelretec.degree.common.net.model.common;

/**
 * 图片信息
 */
public class Picture {
    public String pid = "";
    public int width = 0;
    public int height = 0;
}
