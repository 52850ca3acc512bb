/*
 * Stand-in for EnchantedViewPager, which no registry serves: a ViewPager with the two members the
 * app calls. a0() makes the side pages smaller and b0() makes them fainter.
 */
package com.tiagosantos.enchantedviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class EnchantedViewPager extends ViewPager {
    private boolean scaleSides, fadeSides;

    public EnchantedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, (page, position) -> {
            float distance = Math.min(1f, Math.abs(position));
            if (scaleSides) {
                page.setScaleX(1f - 0.2f * distance);
                page.setScaleY(1f - 0.2f * distance);
            }
            if (fadeSides) {
                page.setAlpha(1f - 0.5f * distance);
            }
        });
    }

    public void a0() {
        scaleSides = true;
    }

    public void b0() {
        fadeSides = true;
    }
}
