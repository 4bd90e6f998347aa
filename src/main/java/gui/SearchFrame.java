/*
 * Lists search results grouped by the datapack item each match belongs to. Enter in the term field
 * or a click on the button runs search. search asks SearchDataPack to fill its result lists from
 * settings.ds, then rebuilds resultsPanel. For each match it adds one bold title and then one row
 * per Searchpoint. Each row's check box, hierarchy button and optional comments button come from
 * the Searchpoint itself, after it has been given the settings.
 */
package gui;

import datastore.searchresults.BlockResults;
import datastore.searchresults.ChronResults;
import datastore.searchresults.ColumnResults;
import datastore.searchresults.EventResults;
import datastore.searchresults.FacieResults;
import datastore.searchresults.RangeResults;
import datastore.searchresults.Searchpoint;
import datastore.searchresults.SeqResults;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * The search window: searches the loaded datapacks (settings.ds) with SearchDataPack and lists each result with its
 * age, qualifier, type, column (hover: hierarchy), a check box that charts it and a button for its comments.
 */
public class SearchFrame extends JFrame implements ActionListener
{
	/**
	 * Handed to every listed Searchpoint; its ds is the datastore each search runs over.
	 */
	public Settings settings;
	/**
	 * Holds the outcome of the latest search; its per-kind lists are read right after search
	 * returns, so they always belong to the term just searched.
	 */
	public SearchDataPack searchData = new SearchDataPack();
	public JTextField termField = new JTextField(25);
	public JCheckBox commentsBox = new JCheckBox(Language.translate("Search comments", true));
	public JButton searchButton = new JButton(Language.translate("Search", true));
	public JPanel resultsPanel = new JPanel();

	public SearchFrame(Settings settings)
	{
		super(Language.translate("Search", true));
		this.settings = settings;
		// DISPOSE_ON_CLOSE: closing this window does not end the program.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(new JLabel(Language.translate("Search for", true)));
		top.add(termField);
		top.add(commentsBox);
		top.add(searchButton);
		// Enter in the field and a click on the button both reach actionPerformed.
		termField.addActionListener(this);
		searchButton.addActionListener(this);
		resultsPanel.setLayout(new BoxLayout(resultsPanel, BoxLayout.Y_AXIS));
		getContentPane().add(top, BorderLayout.NORTH);
		JPanel holder = new JPanel(new BorderLayout());
		// resultsPanel sits at the top of a BorderLayout holder, so its rows keep their own height
		// instead of stretching over the whole scroll view.
		holder.add(resultsPanel, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(holder), BorderLayout.CENTER);
		setSize(800, 500);
	}

	public void actionPerformed(ActionEvent e)
	{
		// A blank or all-space term is ignored, and the term is trimmed before it is searched and
		// shown.
		if (termField.getText().trim().length() > 0)
			search(termField.getText().trim(), commentsBox.isSelected());
	}

	/** Runs the search and lists its results; returns whether anything was found. */
	public boolean search(String term, boolean searchComments)
	{
		boolean found = searchData.search(settings.ds, term, searchComments);
		// The previous results are removed whatever the outcome, so a search that finds nothing
		// leaves only the "Nothing found" label.
		resultsPanel.removeAll();
		if (!found)
			resultsPanel.add(new JLabel(Language.translate("Nothing found for", true) + " \"" + term + "\""));
		else {
			// Kinds are listed in a fixed order, events first and columns last; a kind whose list
			// is null is skipped.
			if (searchData.eventResults != null)
				for (EventResults r : searchData.eventResults)
					addResult(r.foundString, r.Synonyms, r.event);
			if (searchData.blockResults != null)
				for (BlockResults r : searchData.blockResults)
					addResult(r.foundString, r.Synonyms, r.block);
			if (searchData.rangeResults != null)
				for (RangeResults r : searchData.rangeResults)
					addResult(r.foundString, r.Synonyms, r.range);
			if (searchData.seqResults != null)
				for (SeqResults r : searchData.seqResults)
					addResult(r.foundString, r.Synonyms, r.sequence);
			if (searchData.chronResults != null)
				for (ChronResults r : searchData.chronResults)
					addResult(r.foundString, r.Synonyms, r.chron);
			if (searchData.facieResults != null)
				for (FacieResults r : searchData.facieResults)
					addResult(r.foundString, r.Synonyms, r.facie);
			if (searchData.columnResults != null)
				for (ColumnResults r : searchData.columnResults)
					addResult(r.foundString, r.Synonyms, r.column);
		}
		// Children were removed and added, so the panel must be laid out again and repainted for
		// the new rows to appear.
		resultsPanel.revalidate();
		resultsPanel.repaint();
		return found;
	}

	private void addResult(String foundString, ArrayList<String> synonyms, ArrayList<Searchpoint> list)
	{
		// Synonyms follow the title in ArrayList form, e.g. "Foo  ([a, b])"; a null or empty list
		// adds nothing.
		JLabel title = new JLabel(foundString + (synonyms != null && !synonyms.isEmpty() ? "  (" + synonyms + ")" : ""));
		title.setFont(title.getFont().deriveFont(Font.BOLD));
		JPanel t = new JPanel(new FlowLayout(FlowLayout.LEFT));
		t.add(title);
		resultsPanel.add(t);
		for (Searchpoint sp : list) {
			// Each Searchpoint receives the settings before any of its widgets are taken from it.
			sp.putSettingsReference(settings);
			// With the row count fixed at one, GridLayout splits the width among the cells
			// actually added: six with a comments button, five without.
			JPanel row = new JPanel(new GridLayout(1, 6));
			row.add(sp.getChecktoChart());
			row.add(new JLabel(sp.baseAge == null ? "" : sp.baseAge));
			row.add(new JLabel(sp.Qualifier == null ? "" : sp.Qualifier));
			row.add(new JLabel(sp.columnType == null ? "" : sp.columnType));
			row.add(sp.getHierButton());
			if (sp.Comments != null)
				row.add(sp.getCommentsButton());
			resultsPanel.add(row);
		}
	}
}
