/*
 * Switches the language of a running main window and opens help pages. The first test starts the
 * program on the event dispatch thread, picks "deutsch" in the Language menu, and checks that the
 * rebuilt window shows German texts while keeping the built-in datastore. The second opens the
 * about page, follows a link inside it, and checks that $TSC_ placeholders are filled in on both
 * pages.
 */
package gui;

import static org.junit.Assert.*;

import gui.settings.TimesPanel;

import java.awt.Window;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTMLDocument;

import org.junit.After;
import org.junit.Test;

import util.ProgramInfo;

/** Language menu and help pages of the main window (behind the check, as testSuit.TSCtest). */
public class LanguageHelpTest {
	/**
	 * Switches back to English, closes every window and clears the statics, so that a German or
	 * half-built window cannot carry over into the next test.
	 */
	@After
	public void tearDown() {
		Language.setLanguage("English");
		for (Window w : Window.getWindows())
			w.dispose();
		TSCreator.curCreator = null;
		TSCreator.db = null;
		TSCreator.settings = null;
	}

	/**
	 * Returns the menu whose text equals the given text exactly, or null.
	 */
	static JMenu menu(JMenuBar mb, String text) {
		for (int i = 0; i < mb.getMenuCount(); i++)
			if (mb.getMenu(i).getText().equals(text))
				return mb.getMenu(i);
		return null;
	}

	@Test
	public void choosingALanguageRebuildsTheWindowTranslated() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				TSCreator.startTSC();
				JMenu lang = menu(TSCreator.curCreator.tscFrame.getJMenuBar(), "Language");
				for (int i = 0; i < lang.getItemCount(); i++)
					if (lang.getItem(i).getText().equals("deutsch"))
						lang.getItem(i).doClick();
			}
		});
		// This is read after invokeAndWait has returned, so the click and the rebuild it triggers
		// have already run.
		TimesPanel tp = (TimesPanel) TSCreator.curCreator.timesTabs.getSelectedComponent();
		assertEquals("Oberkante des Intervalls", tp.jLabel1.getText());
		assertNotNull(menu(TSCreator.curCreator.tscFrame.getJMenuBar(), "Sprache"));
		assertNotNull(TSCreator.db.getColumnByName("Series"));
		// a name the LANGUAGES row lacks selects English
		Language.setLanguage("Klingon");
		assertEquals("Language", Language.translate("Language", true));
	}

	@Test
	public void helpPageIsFilledAndFollowsLinks() throws Exception {
		JFrame f = TSCreator.showHelp("html.about");
		// The frame's first component is a scroll pane whose view is the page's editor pane.
		JEditorPane pane = (JEditorPane) ((JScrollPane) f.getContentPane().getComponent(0)).getViewport().getView();
		String html = pane.getText();
		assertFalse(html.contains("$TSC_"));
		assertTrue(html.contains(ProgramInfo.get("TSC_VERSION")));
		String url = ProgramInfo.get("TSC_WEBSITE_URL");
		// The preprocessor turns the website placeholder into a link whose text is the URL itself.
		assertTrue(util.HTMLPreprocessor.process("resources/html/about.html").contains(url + "\">" + url + "</a>"));
		assertTrue(util.HTMLPreprocessor.process(path.ResPath.getPath("html.bigerror_cansave")).contains("can still save"));
		// The link is resolved against the page's base, so it points to license.html in the same
		// folder as the shown page.
		URL license = new URL(((HTMLDocument) pane.getDocument()).getBase(), "license.html");
		pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, license));
		// Activating the link loads the new page into the same pane, and that page is preprocessed
		// too.
		assertTrue(pane.getText().contains("license agreement"));
		assertFalse(pane.getText().contains("$TSC_"));
	}
}
