/*
 * Static settings read across the app: limits for speed and sensor distance in centimetres, and
 * defaults for speed, lights, avoidance, colour mode, action count and turn time. None of the
 * fields are final, so any code can change them at run time and every later reader sees the new
 * value.
 */
package com.dallero.tankcar.core;

public class Config {
    // 坦克速度的最大值 100 cm/s 即1m/s
    public static int MAX_SPEED = 100;
    // 传感器能够测量的最大距离的值 200cm
    public static int MAX_DISTANCED=200;
    // 游戏名称
    public static String NAME="odev";
    // 默认速度
    public static int DEFAULT_SPEED=80;
    // 默认灯模式
    public static  int DEFAULT_LED_MODE=0;
    // 默认是否避障
    public static boolean DEFAULT_AVOID=false;
    // 默认巡线灯
    public static int DEFAULT_PATHLIGHT=0;
    // 默认颜色变换模式
    public static int DEFAULT_COLOR_H=0;
    // 默认的动作最大值
    public static int MAX_ACTION=3;
    // 默认的转身时间
    public static float ROTATION_TIME=0.007f;
    public static int DEFAULT_WAITTIME=3;
    public static int MAX_WIDTH=4000;
    public static int MAX_HEIGHT=4000;
    public static boolean TEST=false;
}
