/*
 * Loads a tab-separated language table once, in the static initializer, and serves label text for
 * the selected language column. A LANGUAGES row names the columns and must come before any
 * LABELINFO row, and it must include ENGLISH. Each LABELINFO row holds one label's text in every
 * language and is keyed by its English cell. setLanguage picks the column that translate reads.
 * languageSelectionPanel builds a menu whose choices set the column and then restart the whole
 * creator window, so every label is translated again.
 */
package gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;

import path.ResPath;

import util.FileUtils;

public class Language {
	// Prevent instantiation
	private Language() { }
	
	/**
	 * Column index into each translation row; it starts at 0, the first language in the LANGUAGES
	 * row.
	 */
	private static int SELECTED_LANGUAGE = 0;
	private static String[] languages;
	private static HashMap<String,Integer> optionalLanguages = new HashMap<String,Integer>();
	private static HashMap<String,String[]> translations = new HashMap<String, String[]>();
	private static final InputStream languageInfo = FileUtils.getInputStream(ResPath.getPath("settings_xml.language_info"));
	
	static {
		// Initialize languages
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(languageInfo, "UTF-8"));
			String strRead;
			
			while((strRead = reader.readLine()) != null)
			{
				// The -1 limit keeps trailing empty cells, so a row whose last translations are
				// blank still has one cell per language and passes the length check.
				String[] values = strRead.split("\t",-1);
				String rowType = values[0];
				// If this is a comment, skip it
				if(rowType.equalsIgnoreCase("COMMENT")) continue;
				if(rowType.equalsIgnoreCase("LANGUAGES")){
					languages = new String[values.length-1];
					for(int i = 1; i < values.length; i++) {
						optionalLanguages.put(values[i].toUpperCase(), i-1);
						languages[i-1] = values[i];
					}
				}
				else if(rowType.equalsIgnoreCase("LABELINFO")) {
					String[] lang = new String[values.length-1];
					for(int i = 1; i < values.length; i++) {
						lang[i-1] = values[i];
					}
					// A row with a different cell count throws here, and the catch below ends
					// parsing: later rows are never loaded, while rows read earlier stay.
					if(lang.length != optionalLanguages.size())
						throw new Exception("File not parsable: " + ResPath.getFilename("settings_xml.language_info"));
					
					// Duplicate English labels keep the first row read.
					if(!translations.containsKey(lang[optionalLanguages.get("ENGLISH")])) {
						translations.put(lang[optionalLanguages.get("ENGLISH")], lang);
					}
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			System.out.println(e.getStackTrace());
		} finally {
			try { languageInfo.close(); } catch (Exception e) { }
		}
	}
	
	public static String[] getLanguages() { return languages; }
	public static void setLanguage(String lang) { 
		// The name is matched case-insensitively against the LANGUAGES row; an unknown name selects English.
		Integer selected = optionalLanguages.get(lang.toUpperCase());
		SELECTED_LANGUAGE = (selected == null) ? optionalLanguages.get("ENGLISH") : selected;
	}
	
	/**
	 * Returns the label itself when it is unknown, when its selected cell is null, or when doTranslate is
	 * false. That fallback also prints the label to standard output.
	 */
	public static String translate(String label, boolean doTranslate) {
		String translatedLabel;
		if(translations.containsKey(label)) {
			if(((translatedLabel = translations.get(label)[SELECTED_LANGUAGE]) != null) && doTranslate)
				return translatedLabel;
		}
		
		System.out.print(label);
		return label;
	}

	public static JMenu languageSelectionPanel() {
		JMenu mLang = new JMenu(translate("Language", true));
		ButtonGroup group = new ButtonGroup();
		
		/* Mnemonic keys */
		mLang.setMnemonic('0');
		
		/* Language options */
		String[] languages = getLanguages();
		for(int i = 0; i < languages.length; i++) {
			JRadioButtonMenuItem lang = new JRadioButtonMenuItem(languages[i].toLowerCase());
			// Mnemonics count up from '1' by character arithmetic: the first item gets '1', the
			// second '2'.
			lang.setMnemonic('1'+i);
			lang.setSelected(i == SELECTED_LANGUAGE);
			lang.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					// The action command defaults to the item's lowercase text, and setLanguage
					// upper-cases it to find the column.
					setLanguage(event.getActionCommand());
					TSCreator.curCreator.clearData();
					TSCreator.curCreator.tscFrame.dispose();
					TSCreator.curCreator.removeAll();
					TSCreator.curCreator = null;
					TSCreator.startTSC();
				}
			});
			group.add(lang);
			mLang.add(lang, i);
		}
		
		return mLang;
	}
}
