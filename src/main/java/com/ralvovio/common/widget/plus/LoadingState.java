/*
 * States PlusFrameLayout maps to its views; Empty and Error each show one view.
 */
package com.ralvovio.common.widget.plus;

public enum LoadingState {
    None, NoMore, Error, Loading, Empty
}
