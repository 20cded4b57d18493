/*
 * A BaseResult with nothing added; HttpHelper returns it from postForCodeResult.
 */
package com.dravavik.unicompay.lib.data;

public class PayResult extends BaseResult {
}
