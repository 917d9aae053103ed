package org.prisarel.offerwall;

import android.app.Activity;

/**
 * Stand-in for the adapps offer wall (not served). It has no ad server behind it, so it holds no
 * offers unless some are put in offersCount; show() counts how often the wall was opened.
 */
public class Offerwall {
    public static int offersCount;
    public static int shown;

    public static int getOffersCount() {
        return offersCount;
    }

    public static void show(Activity activity) {
        shown++;
    }
}
