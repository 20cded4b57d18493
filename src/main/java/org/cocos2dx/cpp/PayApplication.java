/*
 * Application subclass that keeps the application context in a static field from onCreate onward.
 * It also holds an app key and secret as mutable static strings with static getters and setters.
 * The context stays null until onCreate runs or setCon is called.
 */
package org.cocos2dx.cpp;

import android.app.Application;
import android.content.Context;

public class PayApplication extends Application {

     public static Context con;

     public static String appKey    = "YOUR_APP_KEY";
     public static String appSecret  = "YOUR_APP_SECRET";

     @Override
     public void onCreate(){
          super.onCreate();
          con=getApplicationContext();
     }

     public static String getAppKey() {
          return appKey;
     }

     public static void setAppKey(String appKey) {
          PayApplication.appKey = appKey;
     }
     public static String getAppSecret() {
          return appSecret;
     }
     public static Context getCon() {
          return con;
     }
     public static void setAppSecret(String appSecret) {
          PayApplication.appSecret = appSecret;
     }
     public static void setCon(Context con) {
          PayApplication.con = con;
     }


}
