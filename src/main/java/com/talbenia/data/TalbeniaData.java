package com.talbenia.data;

/**
 * Base of the screens' settings holders.
 */
public abstract class TalbeniaData {
}
