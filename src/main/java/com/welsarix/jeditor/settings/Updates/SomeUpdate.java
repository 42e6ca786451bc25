package com.welsarix.jeditor.settings.Updates;

/**
 * One settings migration step; run applies it and returns a flag, which Updater does not read.
 */
public interface SomeUpdate {

    boolean run();

}
