package org.prisarel.offerwall.d;

/**
 * Stand-in for the adapps offer-wall SDK's settings (not served). b tells whether replies come
 * encoded; this stand-in's never do, so e hands a reply on as it is and decodes nothing.
 */
public final class a {
    static boolean b = false;

    static String e(String reply) {
        return reply;
    }
}
