// Stand-in for the GDT ad SDK's ADSize: the size a BannerView asks for.
package com.qq.e.ads.banner;

public class ADSize {

    /** Full width, 50 dp high. */
    public static final ADSize BANNER = new ADSize(-1, 50);

    private final int width;
    private final int height;

    private ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
