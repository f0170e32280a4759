package com.spreada.utils.chinese;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

/**
 * Stand-in for ZHConverter of java-zhconverter (an old jar, on no registry): converts Chinese
 * text between Simplified and Traditional characters by handing on to opencc4j.
 */
public class ZHConverter {

    public static final int TRADITIONAL = 0;

    private ZHConverter() {
    }

    /**
     * {@link #TRADITIONAL} converts to Traditional characters, any other type to Simplified ones.
     * Null stays null.
     */
    public static String convert(String text, int converterType) {
        if (text == null) {
            return null;
        }
        return converterType == TRADITIONAL ? ZhConverterUtil.toTraditional(text) : ZhConverterUtil.toSimple(text);
    }
}
