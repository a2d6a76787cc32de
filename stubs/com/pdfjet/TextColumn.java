// Replacement for com.pdfjet.TextColumn, which the served pdfjet 5.75 jar lacks. Own code written
// from the app's callers: it lays paragraphs out in a column with pdfjet's own Font and TextLine.
package com.pdfjet;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of paragraphs. Words wrap at the column width; each line is one line height (the font
 * height times the line spacing) below the last, with an empty line between paragraphs when
 * asked. A height of 0 lets the column grow with its text: getSize() gives the width and the height
 * of what drawOn() would draw.
 */
public class TextColumn {

	private Font font;
	private List<Paragraph> paragraphs = new ArrayList<Paragraph>();
	private boolean lineBetweenParagraphs = true;
	private float lineSpacing = 1f;
	private float x;
	private float y;
	private float w;
	private float h;

	public TextColumn(Font font) {
		this.font = font;
	}

	public void setLineBetweenParagraphs(boolean lineBetweenParagraphs) {
		this.lineBetweenParagraphs = lineBetweenParagraphs;
	}

	public void setLineSpacing(double spacing) {
		this.lineSpacing = (float) spacing;
	}

	public void setPosition(double x, double y) {
		this.x = (float) x;
		this.y = (float) y;
	}

	public void setSize(double w, double h) {
		this.w = (float) w;
		this.h = (float) h;
	}

	public void addParagraph(Paragraph paragraph) {
		paragraphs.add(paragraph);
	}

	// An empty column stays empty: the callers clear a column by removing more than it holds.
	public void removeLastParagraph() {
		if (paragraphs.size() > 0) {
			paragraphs.remove(paragraphs.size() - 1);
		}
	}

	public Dimension getSize() {
		float lineHeight = font.getHeight() * lineSpacing;
		float height = 0f;
		for (int i = 0; i < paragraphs.size(); i++) {
			if (i > 0 && lineBetweenParagraphs) {
				height += lineHeight;
			}
			height += wrap(paragraphs.get(i)).size() * lineHeight;
		}
		return new Dimension(w, height);
	}

	// Draws the paragraphs from the top of the column down, as getSize() measures them.
	public void drawOn(Page page) throws Exception {
		float lineHeight = font.getHeight() * lineSpacing;
		float top = 0f;
		for (int i = 0; i < paragraphs.size(); i++) {
			Paragraph paragraph = paragraphs.get(i);
			if (i > 0 && lineBetweenParagraphs) {
				top += lineHeight;
			}
			List<List<TextLine>> lines = wrap(paragraph);
			for (int j = 0; j < lines.size(); j++) {
				drawLine(page, lines.get(j), paragraph.alignment, j == lines.size() - 1,
						y + top + font.getAscent());
				top += lineHeight;
			}
		}
	}

	// Splits the paragraph's text into words (each keeps the font and colour of its TextLine) and
	// fills lines up to the column width. A word wider than the column is cut where it fits.
	private List<List<TextLine>> wrap(Paragraph paragraph) {
		List<List<TextLine>> lines = new ArrayList<List<TextLine>>();
		List<TextLine> line = new ArrayList<TextLine>();
		float lineWidth = 0f;
		for (TextLine textLine : paragraph.list) {
			Font f = textLine.getFont() != null ? textLine.getFont() : font;
			String text = textLine.getText() == null ? "" : textLine.getText();
			for (String word : text.split("\\s+")) {
				while (word.length() > 0) {
					String part = word;
					if (f.stringWidth(part) > w) {
						part = word.substring(0, Math.max(1, f.getFitChars(word, w)));
					}
					word = word.substring(part.length());
					float partWidth = f.stringWidth(part);
					float space = line.isEmpty() ? 0f : f.stringWidth(" ");
					if (!line.isEmpty() && lineWidth + space + partWidth > w) {
						lines.add(line);
						line = new ArrayList<TextLine>();
						lineWidth = 0f;
						space = 0f;
					}
					TextLine piece = new TextLine(f, part);
					piece.setColor(textLine.getColor());
					line.add(piece);
					lineWidth += space + partWidth;
				}
			}
		}
		lines.add(line);
		return lines;
	}

	private void drawLine(Page page, List<TextLine> line, int alignment, boolean last, float baseline)
			throws Exception {
		if (line.isEmpty()) {
			return;
		}
		float wordsWidth = 0f;
		float spaces = 0f;
		for (int i = 0; i < line.size(); i++) {
			wordsWidth += line.get(i).getFont().stringWidth(line.get(i).getText());
			if (i > 0) {
				spaces += line.get(i).getFont().stringWidth(" ");
			}
		}
		float left = x;
		float stretch = 1f;
		if (alignment == Align.CENTER) {
			left += (w - wordsWidth - spaces) / 2f;
		}
		else if (alignment == Align.RIGHT) {
			left += w - wordsWidth - spaces;
		}
		else if (alignment == Align.JUSTIFY && !last && line.size() > 1 && spaces > 0f) {
			stretch = (w - wordsWidth) / spaces;
		}
		for (int i = 0; i < line.size(); i++) {
			TextLine word = line.get(i);
			if (i > 0) {
				left += word.getFont().stringWidth(" ") * stretch;
			}
			word.setPosition(left, baseline);
			word.drawOn(page);
			left += word.getFont().stringWidth(word.getText());
		}
	}
}
