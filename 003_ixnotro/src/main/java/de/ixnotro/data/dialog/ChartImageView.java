package de.ixnotro.data.dialog;

import de.ixnotro.util.graphics.Imaginable;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

/**
 * Draws an img element with the chart the holder keeps under its src, fitted into the size given
 * by the width and height attributes.
 */
public class ChartImageView extends View {

	private ImageHolder holder;
	private String src;
	private int width;
	private int height;

	public ChartImageView(ImageHolder holder, Element elem) {
		super(elem);
		this.holder = holder;
		AttributeSet a = elem.getAttributes();
		src = (String) a.getAttribute(HTML.Attribute.SRC);
		width = size(a, HTML.Attribute.WIDTH);
		height = size(a, HTML.Attribute.HEIGHT);
	}

	private static int size(AttributeSet a, HTML.Attribute key) {
		Object v = a.getAttribute(key);
		if (v == null) return 0;
		try {
			return Integer.parseInt(v.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public float getPreferredSpan(int axis) {
		return axis == View.X_AXIS ? width : height;
	}

	@Override
	public void paint(Graphics g, Shape allocation) {
		Imaginable im = holder.getImage(src);
		if (im == null) return;
		Rectangle r = allocation.getBounds();
		Graphics2D g2 = (Graphics2D) g.create(r.x, r.y, width, height);
		try {
			// A chart that takes the size it is given (a pie) takes the slot's and keeps it; one
			// with a frame of its own (a bar, 200 x 10) keeps that. Its image tells which, and
			// the scale fits that frame into the slot.
			Graphics2D probe = (Graphics2D) g2.create(0, 0, 0, 0);
			try {
				im.draw(probe, width, height);
			} finally {
				probe.dispose();
			}
			BufferedImage own = im.getImage();
			g2.scale((double) width / own.getWidth(), (double) height / own.getHeight());
			im.draw(g2, own.getWidth(), own.getHeight());
		} finally {
			g2.dispose();
		}
	}

	@Override
	public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
		Rectangle r = a.getBounds();
		if (pos > getStartOffset()) {
			r.x += r.width;
		}
		r.width = 0;
		return r;
	}

	@Override
	public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
		bias[0] = Position.Bias.Forward;
		Rectangle r = a.getBounds();
		return x < r.x + r.width / 2 ? getStartOffset() : getEndOffset();
	}
}
