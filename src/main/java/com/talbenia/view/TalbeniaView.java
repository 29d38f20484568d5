package com.talbenia.view;

/**
 * Base of the screens' view holders.
 */
public abstract class TalbeniaView {
}
