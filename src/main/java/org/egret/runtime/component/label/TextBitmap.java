/*
 * Renders one line of text into a bitmap and hands it to native code. init configures the paint
 * for a font and records the line height; generateTextBitmapData must follow. It lays out the
 * text, draws bold, outline and fill passes onto a bitmap shared by all instances, and then passes
 * that bitmap to setBitmapData. getTextWidth and cutTextWithWidth measure with the same paint.
 */
package org.egret.runtime.component.label;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import java.io.File;

import org.egret.runtime.core.AndroidNativePlayer;

public class TextBitmap {
	private int boundBitmapId = 0;
	/**
	 * Identifies the current sharedBitmap; each instance compares it with boundBitmapId to learn
	 * when its canvas still points at an older bitmap. The shared size only grows.
	 */
	private static int bitmapHash = 0;
	private static int bitmapWidth = 0;
	private static int bitmapHeight = 0;

	//用于绘制文字的bitmap
	private static Bitmap sharedBitmap;
	
	private TextPaint paint = null;
	private float outlineWidth;
	private float strokeWidth;
	private boolean bold;

	private float lineHeight;
	private Canvas canvas;

	public void init(float size, float outlineWidth, boolean bold, boolean italic, String fontFamily) {
		paint = new TextPaint();
		paint.setTextSize(size);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setAntiAlias(true);
		paint.setTypeface(loadTypeface(fontFamily));

		if (bold) {
			this.bold = bold;
		}
		if (italic) {
			paint.setTextSkewX(-0.12f);// 设置字体向右倾斜
		}
		this.outlineWidth = outlineWidth;
		if (outlineWidth > 0) {
			// A stroke is centred on the glyph edge, so only half of it lies outside; doubling
			// makes the visible outline outlineWidth wide. strokeWidth keeps the doubled value,
			// while this.outlineWidth keeps the original for padding.
			outlineWidth *= 2;

			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(outlineWidth);

			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);
		}
		
		strokeWidth = outlineWidth;

		final String testString = "SgfNy(中";

		final int testStringDesiredWidth = (int) Math.ceil(StaticLayout.getDesiredWidth(testString, paint));

		StaticLayout layout = new StaticLayout(
			testString,
			paint,
			testStringDesiredWidth,
			Layout.Alignment.ALIGN_NORMAL,
			1,
			0,
			false
		);

		this.lineHeight = layout.getLineTop(1);
	}

	public float getLineHeight() {
		return this.lineHeight;
	}

	public void generateTextBitmapData(String text, int textColor, int strokeColor) {

		int staticLayoutDesiredWidth = (int) Math.ceil(StaticLayout.getDesiredWidth(text, paint));

		StaticLayout layout = new StaticLayout(
			text,
			paint,
			staticLayoutDesiredWidth,
			Layout.Alignment.ALIGN_NORMAL,
			1,
			0,
			false
		);

		//宽度
		int width = layout.getWidth() + (Math.round(outlineWidth * 2));
		//高度
		int height = layout.getLineTop(1) + (Math.round(outlineWidth * 2));

		if (width == 0 || height == 0) {
			return;
		}
		
		//如果sharedBitmap尚未创建或者已经不够用
		if (width > bitmapWidth || height > bitmapHeight) {
			if (width > bitmapWidth) {
				//更新当前最大宽度
				bitmapWidth = width;
			}
			
			if (height > bitmapHeight) {
				bitmapHeight = height;
			}
			
			// Recycling frees the old pixels at once. Any instance still bound to the old bitmap
			// rebinds on its next call, because bitmapHash changed.
			if (null != sharedBitmap) {
				sharedBitmap.recycle();
			}
			
			//创建新的bitmap
			sharedBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
			//记录新bitmap的标识
			bitmapHash = sharedBitmap.hashCode();
		}
		
		// 重新设置bitmap
		if (canvas == null || this.boundBitmapId != bitmapHash) {
			if (canvas == null) {
				canvas = new Canvas();
			}
			this.canvas.setBitmap(sharedBitmap);
			this.boundBitmapId = bitmapHash;
			// Binding resets the matrix, so the translation is applied on each bind. It offsets by
			// the outline and lifts by the font-metric height beyond lineHeight.
			int bottom = -(int) (paint.getFontMetrics().bottom - paint.getFontMetrics().top - lineHeight);
			canvas.translate(outlineWidth, bottom + outlineWidth);
		}
		// Cleared first, so no pixels of an earlier, larger text remain.
		sharedBitmap.eraseColor(0);

		// 通过描边模拟粗体
		if (bold) {
			// Bold is faked by a stroke of 5% of the text size, 1 px at 20 px, drawn in the text
			// colour before the fill.
			paint.setStyle(Paint.Style.STROKE);
			// 描边宽度为字号的5%
			paint.setStrokeWidth(paint.getTextSize() * 0.05F);
			paint.setColor(toOpaqueColor(textColor));
			layout.draw(this.canvas);
		}

		// The outline is drawn before the fill, so the fill covers the inner half of the stroke.
		if (strokeWidth > 0) {
			// 绘制外轮廓
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokeWidth);
			paint.setColor(toOpaqueColor(strokeColor));
			layout.draw(this.canvas);
		}
		// 绘制内容
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(toOpaqueColor(textColor));
		layout.draw(this.canvas);

		// width and height, not the shared bitmap's own size, mark the region used in the possibly
		// larger bitmap.
		setBitmapData(width, height, sharedBitmap);
	}
	
	public float getTextWidth(String text) {
		return paint.measureText(text);
	}
	
	public int cutTextWithWidth(String text, float desiredWidth) {
		paint.setSubpixelText(true);
		
		// breakText counts the characters that fit; the result is that prefix's length in bytes in
		// the default charset.
		int count = paint.breakText(text, true, desiredWidth, null);
		text = text.substring(0, count);
		
		return text.getBytes().length;
	}

	private Typeface loadTypeface(final String fontFamily) {
		Typeface typeface = null;

		try {
			// 判断是否为绝对路径的字体文件
			final String sysFontPath = "/";
			// Sources are tried in order: an existing absolute file, then an asset path when the
			// name has a slash, then a family name. Any exception falls through to the last.
			if (fontFamily.startsWith(sysFontPath)) {
				final File file = new File(fontFamily);

				if (file.exists()) {
					typeface = Typeface.createFromFile(fontFamily);
					Log.i("TextBitmap", "font: " + fontFamily);
					return typeface;
				}
			}

			if (fontFamily.contains("/")) {
				// 尝试从assets文件夹去读取字体文件
				AssetManager assetMgr = AndroidNativePlayer.getContext().getAssets();
				if (this.assetExists(assetMgr, fontFamily)) {
					typeface = Typeface.createFromAsset(assetMgr, fontFamily);
					Log.i("TextBitmap", "font: assets://" + fontFamily);
					return typeface;
				}
			}
		}  catch (Exception e) {
			e.printStackTrace();
		}

		// 找不到字体文件时按字体名创建
		typeface = Typeface.create(fontFamily, Typeface.NORMAL);
		return typeface;
	}

	private boolean assetExists(AssetManager assetManager, String filePath) {
		boolean exist = false;
		try {
			// Splits at the last slash and looks for the name in that asset folder's listing; a
			// failed listing counts as absent.
			String subPath = filePath.substring(0, filePath.lastIndexOf("/"));
			String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);

			String[] list = assetManager.list(subPath);
			for (int i = 0; i < list.length; i++) {
				if (list[i].equals(fileName)) {
					exist = true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return exist;
	}

	private int toOpaqueColor(int color) {
		// Keeps the RGB part and forces alpha to 0xFF: 0x80FF0000 becomes 0xFFFF0000.
		return (color & 0xFFFFFF | 0xFF000000);
	}

	public static native void setBitmapData(int width, int height, Bitmap data);

}
