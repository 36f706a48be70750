package jet.controls;

import java.util.Vector;

import jet.util.FontSets;

public class JetFont extends JetStringList {
	
	public JetFont() {
		editorType = JetProperty.CHOICE_EDITOR;
		init();
	}

	public JetFont(JetObject parent, String Name_) {
		super(parent, Name_);
		editorType = JetProperty.CHOICE_EDITOR;
		init();
	}

	public JetFont(JetObject parent, String Name_, String value_) {
		super(parent, Name_, value_);
		editorType = JetProperty.CHOICE_EDITOR;
		init();
	}
	
	private static Vector fontCache = null;
	private void init(){
		// Built once and shared by every instance; a null font list leaves an empty cache that is
		// never rebuilt.
		if(fontCache==null) { // create the members using host's info
			String[] fonts = FontSets.getAllFonts();
			if(fonts!=null) {
				Vector v = new Vector(fonts.length);
				for(int i=0; i<fonts.length; i++) {
					String f = mapFontName(fonts[i]);
					if(!v.contains(f))
						v.addElement(f);
				}
				fontCache = v;
			}
			else {
                fontCache = new Vector();
            }
		}
		setList(fontCache);

		set("Default");
	}
	
	/**
	 * Maps the three old AWT names to logical names, ignoring case; other names pass through
	 * unchanged.
	 */
	private String mapFontName(String n) { // only the name
		String rtn = n;
		// alias used for java font
		if(n.equalsIgnoreCase("TimesRoman"))
			rtn = "Serif";
		else
		if(n.equalsIgnoreCase("Helvetica"))
			rtn = "SansSerif";
		else
		if(n.equalsIgnoreCase("Courier"))
			rtn = "Monospaced";
		
		return rtn;
	}


	void setValue(String v) {
		if(v!=null && list!=null) {
			v = mapFontName(v);
			// Names starting with "*" are kept even when they are not in the list.
			if (list.contains(v) || v.startsWith("*"))
				super.setValue(v);
			// fall back to the default value when the current one is not in the list
			else if(!list.contains(get()))
				super.setValue("Default");
		}
	}
}
