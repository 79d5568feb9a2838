// Stand-in for WindowBuilder's SWTResourceManager: fonts made on the current Display, kept by name, size and style.
package org.eclipse.wb.swt;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

public class SWTResourceManager
{
	private static Map<String, Font> fonts = new HashMap<String, Font>();

	public static Font getFont(String name, int size, int style)
	{
		String key = name + '|' + size + '|' + style;
		Font font = fonts.get(key);
		if(font == null || font.isDisposed())
		{
			font = new Font(Display.getCurrent(), new FontData(name, size, style));
			fonts.put(key, font);
		}
		return font;
	}
}
