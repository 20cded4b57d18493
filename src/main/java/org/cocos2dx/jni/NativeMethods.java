/*
 * Declares iapResult, implemented natively, taking a result code and an index.
 */
package org.cocos2dx.jni;

public class NativeMethods{
    public static native void iapResult(int result, int index);

}
