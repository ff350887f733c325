/*
 * Stand-in for the PDF renderer view com.github.barteksc.pdfviewer.PDFView (android-pdf-viewer).
 * It renders no PDF: fromFile(file).load() shows the file's name (drawn as text, and as the
 * content description).
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

public class PDFView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String fileName;

	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(40);
	}

	public Configurator fromFile(File file) {
		return new Configurator(file);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (fileName != null) {
			canvas.drawText(fileName, getPaddingLeft() + 20, getPaddingTop() + 60, paint);
		}
	}

	public class Configurator {

		private final File file;

		private Configurator(File file) {
			this.file = file;
		}

		public void load() {
			fileName = file.getName();
			setContentDescription(fileName);
			invalidate();
		}
	}
}
