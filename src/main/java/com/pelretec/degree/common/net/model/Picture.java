/*
 * Models the result of a picture upload, namely an id, a width and a height. It also builds the
 * URL for /ajax/picture, which carries no parameters.
 */
package com.pelretec.degree.common.net.model;

import com.pelretec.degree.base.Config;

/**
 * 
 * 上传图片
 */
public class Picture {

    /**
     * 上传图片的唯一标识
     */
    public String pid = "";
    /**
     * 图片的宽度
     */
    public int width = 0;
    /**
     * 图片的高度
     */
    public int height = 0;

    /**
     * @see Picture.Input#getUrlWithParam()
     */
    public static class Input {

        /**
         * Appended to Config.getHost() as is, so it starts with the separating slash.
         */
        public static final String URL = "/ajax/picture";

        @Override
        public String toString() {
            // With no parameters, the result is the host, the path and a trailing question mark
            // with nothing after it.
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(Config.getHost());
            urlBuilder.append(URL).append("?");
                

            return urlBuilder.toString();
        }

        private Input(
            ) {
            
            
        }

        /**
         * Takes no arguments, so every call returns the same text for a given host.
         */
        public static String getUrlWithParam(
            ) {
            Input input = new Input(
                );

            return input.toString();
        }

    }

}
