/*
 * Builds the render for a result in one fixed order: the subclass picked by type, bounds at (0, 0)
 * with the result's size, the template's look and the alignment, then the content each kind needs.
 * Text renders are laid out with the WordWrap property, check boxes and radio buttons get their
 * tick from the result's text, barcodes their bar settings, and lists and drop-down lists their
 * choices. The look is read through the result's template; properties are read by name through
 * RenderUtil.
 */
package jet.datastream.render;

import java.awt.Font;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import jet.datastream.DSMultiValueContainer;
import jet.datastream.DSParameterField;
import jet.datastream.DSTemplatible;
import jet.datastream.JRVisiableResult;
import jet.util.FontSets;
import guitools.toolkit.Unit;

/**
 * Makes the render of a result for its render type: 0 text, 1 rank image, 2 barcode, 3 image,
 * 4 text field, 5 text area, 6 check box, 7 radio button, 8 list, 9 drop-down list, 10 image
 * button, 11 hidden field; the buttons (12 to 14) and any other type show as text. The render
 * takes the result's size in pixels and its font, colours, border and alignment; lists take the
 * result's choices.
 */
public class RenderCreator
{
	public static Render createConcreteRender(int type, JRVisiableResult field)
	{
		Render render;
		switch (type) {
		case 1: render = new RenderRank(field); break;
		case 2: render = new RenderBarCode(field); break;
		case 3: render = new RenderImage(field); break;
		case 4: render = new RenderTextField(field); break;
		case 5: render = new RenderTextArea(field); break;
		case 6: render = new RenderCheckBox(field); break;
		case 7: render = new RenderRadioButton(field); break;
		case 8: render = new RenderList(field); break;
		case 9: render = new RenderDropDownList(field); break;
		case 10: render = new RenderImageButton(field); break;
		case 11: render = new RenderHidden(field); break;
		default: render = new RenderText(field); break;
		}
		Rectangle b = field.getBounds();
		// Bounds start at (0, 0), so the render draws relative to the result itself.
		render.setBounds(0, 0, b.width, b.height);
		setCommonRenderProperteis(render, field);
		fillContent(render, field);
		return render;
	}

	/** Gives the render the result's font, colours, border and alignment. */
	public static void setCommonRenderProperteis(Render render, JRVisiableResult field)
	{
		// The result is set even when there is no template.
		render.parent = field;
		DSTemplatible t = field.getTemplate();
		// Without a template the method returns before the alignment too, so it stays 0 (left and
		// top).
		if (t == null)
			return;
		try {
			// Bold and italic are combined as the AWT style bits.
			int style = (t.getBold(field) ? Font.BOLD : 0) | (t.getItalic(field) ? Font.ITALIC : 0);
			String face = t.getFontFace(field);
			// The template's font size is in units and becomes pixels at the render's resolution,
			// which is the result's when the render has none.
			int size = Unit.convertUnitToPixel(t.getFontSize(field), render.getResolution());
			// No face or a size of 0 leaves the font null, so text is drawn in the graphics' own
			// font.
			if (face != null && size > 0)
				render.setFont(FontSets.getFont(face, style, size));
			render.setForeground(t.getForeground(field));
			render.setBackground(t.getBackground(field));
			render.setBorder(t.getBorderColor(field), t.getBorderWidth(field), t.getTopLine(field),
					t.getBottomLine(field), t.getLeftLine(field), t.getRightLine(field),
					t.getShadow(field), t.getShadowColor(field));
		} catch (RuntimeException e) {
			// a template without these properties keeps the render's defaults
		}
		render.setAlignment(RenderUtil.getIntPropertyByName(field, "HorizontalAlignment"),
				RenderUtil.getIntPropertyByName(field, "VerticalAlignment"));
	}

	/** The text lines, the tick or the choices of the render, from its result. */
	private static void fillContent(Render render, JRVisiableResult field)
	{
		if (render instanceof RenderText) {
			boolean wrap = RenderUtil.getBooleanPropertyByName(field, "WordWrap");
			((RenderText)render).layout(render.getText(), wrap);
		} else if (render instanceof RenderCheckBox) {
			((RenderCheckBox)render).setChecked(RenderCheckBox.isTrueValue(render.getText()));
		} else if (render instanceof RenderRadioButton) {
			((RenderRadioButton)render).setChecked(RenderCheckBox.isTrueValue(render.getText()));
		} else if (render instanceof RenderBarCode) {
			((RenderBarCode)render).setBarSettings(
					field.getPropertyByName("HRDisplay") == null || RenderUtil.getBooleanPropertyByName(field, "HRDisplay"),
					RenderUtil.getIntPropertyByName(field, "NarrowWidth"),
					RenderUtil.getIntPropertyByName(field, "Ratio"),
					RenderUtil.getIntPropertyByName(field, "Symbology"),
					RenderUtil.getIntPropertyByName(field, "Bar128Type"));
		} else if (render instanceof RenderList || render instanceof RenderDropDownList) {
			List values, texts, selected;
			// A parameter field gives its selected values; a multi-value container selects none.
			if (field instanceof DSParameterField) {
				DSParameterField pf = (DSParameterField)field;
				values = pf.getValues();
				texts = pf.getTexts();
				selected = pf.getSelectedValues();
			} else if (field instanceof DSMultiValueContainer) {
				DSMultiValueContainer mv = (DSMultiValueContainer)field;
				values = mv.getValues();
				texts = mv.getTexts();
				selected = new ArrayList();
			} else {
				// Any other result gives one choice, its own text, which is also selected.
				String text = render.getText();
				values = new ArrayList();
				values.add(text);
				texts = values;
				selected = values;
			}
			if (render instanceof RenderList)
				((RenderList)render).setChoices(values, texts, selected);
			else
				((RenderDropDownList)render).setChoices(values, texts,
						selected == null || selected.isEmpty() ? null : selected.get(0));
		}
	}
}
