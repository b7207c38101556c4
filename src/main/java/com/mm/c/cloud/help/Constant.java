/*
 * Holds a final preference name and a reassignable static background name.
 */
package com.mm.c.cloud.help;

public class Constant {
    public static final String APP_PREFERENCE_NAME = "VALOR_MFC";

    ////共用常量
    public static String BACKGROUND_NAME = "background_7";
}
