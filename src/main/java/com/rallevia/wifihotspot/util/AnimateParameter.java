/*
 * Holds the enter and exit animation resource ids for one activity transition; zero means no
 * animation.
 */
package com.rallevia.wifihotspot.util;

public class AnimateParameter {
    
    public int enterAnimation = 0;
    public int exitAnimation = 0;
    
    public AnimateParameter(int enter, int exit) {
        this.enterAnimation = enter;
        this.exitAnimation = exit;
    }
    
}
