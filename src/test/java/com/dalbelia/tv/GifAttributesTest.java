/*
 * Checks under Robolectric that attributes read through the GifAttributes index constants come
 * back with their values, so each index matches its attribute's position in the styleable arrays.
 */
package com.dalbelia.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.droidsonroids.gif.R;
import pl.droidsonroids.gif.GifAttributes;

@RunWith(RobolectricTestRunner.class)
public class GifAttributesTest {

    @Test
    public void attributesReadBackAtTheirIndices() {
        // The attributes are added in an order unlike either array's, so the reads below succeed
        // only if the indices follow the arrays.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.loopCount, "3")
                .addAttribute(R.attr.freezesAnimation, "false")
                .addAttribute(R.attr.isOpaque, "true")
                .build();
        Context context = RuntimeEnvironment.getApplication();
        // The same attribute set is resolved against each array in turn; each TypedArray holds
        // only the attributes its array names.
        TypedArray view = context.obtainStyledAttributes(attrs, GifAttributes.styleable.GifView);
        assertEquals(3, view.getInt(GifAttributes.styleable.GifView_loopCount, 0));
        assertFalse(view.getBoolean(GifAttributes.styleable.GifView_freezesAnimation, true));
        TypedArray texture = context.obtainStyledAttributes(attrs, GifAttributes.styleable.GifTextureView);
        assertTrue(texture.getBoolean(GifAttributes.styleable.GifTextureView_isOpaque, false));
        // gifSource was never set, so its slot must hold no value rather than another attribute's.
        assertFalse(texture.hasValue(GifAttributes.styleable.GifTextureView_gifSource));
    }
}
