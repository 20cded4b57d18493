package com.dravavik.unicompay.lib.data;

//短信类型
public class SMSTypeData {

    //    1、按次（单次计费）
    public static final int Order_Time = 0;

    //    2、包月（订购关系开通）
    public static final int Order_Monthly = 1;

    //    3、退订
    public static final int Unsubscribe_Monthly = 2;

}
