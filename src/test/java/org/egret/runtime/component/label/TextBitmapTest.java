/*
 * Draws text with TextBitmap under Robolectric and checks what reaches Engine: the string log in
 * Engine.calls and the last bitmap in Engine.bitmap. Each test builds its TextBitmap through
 * text(), generates bitmap data, then reads pixels back or measures widths. clearCalls empties the
 * log before every test, so get(0) is always that test's first call.
 */
package org.egret.runtime.component.label;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.egret.runtime.Engine;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Engine.ShadowTextBitmap.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextBitmapTest {

    @Before
    public void clearCalls() {
        Engine.calls.clear();
    }

    private static TextBitmap text(float outlineWidth, String fontFamily) {
        TextBitmap text = new TextBitmap();
        text.init(24, outlineWidth, false, false, fontFamily);
        return text;
    }

    /**
     * The rows from first to last, as a range, that hold ink of the given colour.
     */
    private static String inkRows(Bitmap bitmap, int color) {
        int first = -1;
        int last = -1;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Only exact matches count, so blended edge pixels are skipped; if nothing
                // matches, the result stays "-1..-1".
                if (bitmap.getPixel(x, y) == color) {
                    first = first == -1 ? y : first;
                    last = y;
                }
            }
        }
        return first + ".." + last;
    }

    @Test
    public void engineGetsABitmapOfTheTextInItsColour() {
        TextBitmap text = text(0, "sans-serif");
        // The fill has alpha 0x80, while inkRows looks only for opaque Color.RED, so the check
        // below needs some drawn pixels to come out fully opaque.
        text.generateTextBitmapData("Hg", 0x80FF0000, 0);

        int width = (int) Math.ceil(text.getTextWidth("Hg"));
        // Expects the width rounded up and the line height truncated: a width of 27.3 gives 28.
        assertEquals("bitmap " + width + " " + (int) text.getLineHeight(), Engine.calls.get(0));
        assertTrue(!inkRows(Engine.bitmap, Color.RED).equals("-1..-1"));
    }

    @Test
    public void aSmallTextCarriesNoInkOfAnEarlierLargerOne() {
        text(0, "sans-serif").generateTextBitmapData("WWWWWW", Color.BLACK, 0);
        text(0, "sans-serif").generateTextBitmapData(".", Color.BLACK, 0);

        String rows = inkRows(Engine.bitmap, Color.BLACK);
        // A period sits low, so black in the upper half could only be left over from the earlier
        // wide text; split takes a regex, hence the escaped dots.
        assertTrue(rows, Integer.parseInt(rows.split("\\.\\.")[0]) > Engine.bitmap.getHeight() / 2);
    }

    @Test
    public void anOutlinedTextDrawsTheSameEachTime() {
        TextBitmap text = text(2, "sans-serif");
        text.generateTextBitmapData("Hg", Color.WHITE, Color.BLACK);
        Bitmap first = Engine.bitmap;
        text.generateTextBitmapData("Hg", Color.WHITE, Color.BLACK);

        assertTrue(first.sameAs(Engine.bitmap));
    }

    @Test
    public void cutsByWidthAndLoadsAFontFile() throws Exception {
        TextBitmap text = text(0, "sans-serif");
        // The expected 6 equals the UTF-8 length of the two CJK characters at three bytes each,
        // not their count of 2.
        assertEquals(6, text.cutTextWithWidth("中文abc", text.getTextWidth("中文")));

        File font = File.createTempFile("CutiveMono", ".ttf");
        try (InputStream in = TextBitmapTest.class.getResourceAsStream("/fonts/CutiveMono.ttf")) {
            // REPLACE_EXISTING is needed because createTempFile has already made the file.
            Files.copy(in, font.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        TextBitmap mono = text(0, font.getAbsolutePath());
        assertEquals(mono.getTextWidth("iiii"), mono.getTextWidth("MMMM"), 0.01);
        // The default font is proportional, so this shows that the monospace file was really
        // loaded.
        assertTrue(text.getTextWidth("iiii") < text.getTextWidth("MMMM"));
    }
}
