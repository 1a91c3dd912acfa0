/*
 * Kind of load in progress; PlusFrameLayout shows its loading view only for Get.
 */
package com.ralvovio.common.widget.plus;

public enum LoadType {
    Get, More, Refresh
}
