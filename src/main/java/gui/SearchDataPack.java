package gui;

import datastore.ChronColumn;
import datastore.DataColumn;
import datastore.Datapoint;
import datastore.Datastore;
import datastore.EventColumn;
import datastore.FaciesColumn;
import datastore.RangeColumn;
import datastore.RootColumn;
import datastore.SequenceColumn;
import datastore.ZoneColumn;
import datastore.searchresults.BlockResults;
import datastore.searchresults.ChronResults;
import datastore.searchresults.ColumnResults;
import datastore.searchresults.EventResults;
import datastore.searchresults.FacieResults;
import datastore.searchresults.RangeResults;
import datastore.searchresults.Searchpoint;
import datastore.searchresults.SeqResults;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.tree.TreeNode;

/*
 * This class searches the data store for the search string provided by the user
 */
public class SearchDataPack
{
	public static boolean FOUND = false;

	public ArrayList<EventResults> eventResults = null;
	public ArrayList<BlockResults> blockResults = null;
	public ArrayList<RangeResults> rangeResults = null;
	public ArrayList<SeqResults> seqResults = null;
	public ArrayList<ChronResults> chronResults = null;
	public ArrayList<FacieResults> facieResults = null;
	public ArrayList<ColumnResults> columnResults = null;

	// this is searchstring lowercase inputted by the user.
	private String searchString;
	//this is arraylist holds the hierarchy in the classification system while searching the database.
	private ArrayList<String> hierarchy = null;
	// whether search string is regex or not
	private boolean regex = false;
	//whether comments are searched or not.
	private static boolean searchComments = false;
	// pattern created in case of regex searchString
	private Pattern pat;
	// pattern created in case of comments
	private Pattern patternComments;
	// Matcher to match the patter for regex strings
	private Matcher mat;
	
	//Synonym Data
	public static String file_location=null;

	/**
	 * Reads the tab separated synonym file at file_location and returns the key
	 * that the user input maps to, or null if there is none.
	 */
	public static String SynMapConstruct(String userInput) { 

		try { 
			List<String> fileContent = new ArrayList<String>();
			List<String> Header = new ArrayList<String>();
			String fileLine;
			// With no synonym file set there is nothing to look up.
			if(file_location==null)
				return null;
			FileReader fr = new FileReader(file_location);
			BufferedReader br = new BufferedReader(fr);
			while ((fileLine = br.readLine()) != null) {
				fileContent.add(fileLine);

			}
			br.close();
			Map<String,String> synMap=new HashMap<String,String>();
			String key=null;
			for (int i = 0; i < fileContent.size(); i++) { 
				// A line whose second tab field is "Synonym" starts a block. That line and every
				// following non-empty line map their third field to their second, both lowercased.
				// The blank line ending the block is skipped by the outer loop's increment.
				if(!fileContent.get(i).isEmpty() && fileContent.get(i).split("\\t").length>1 && fileContent.get(i).split("\\t")[1].equalsIgnoreCase("Synonym")) {

					// read the synonym block up to the next empty line or the end of the file
					while(i < fileContent.size() && !fileContent.get(i).isEmpty()) { 
						String value;
						String[]line=fileContent.get(i).split("\\t");
						// A line made only of tabs splits to an empty array, which ends the block.
						if(line.length==0)
							break;
						// A block line with fewer than three tab fields throws here. That is
						// caught below and the method returns null.
						key=line[1].toLowerCase();
						value=line[2].toLowerCase();
						synMap.put(value,key);
						// Each key also maps to itself, so typing the key returns it. A later line
						// with the same value overwrites the earlier mapping.
						synMap.put(key,key);
						i++;
						System.out.println("key: "+key+ " value:"+value);
					} 
				} 
			}
			// Returns the key for either a synonym or the key itself. Unknown input gives null.
			String result=synMap.get(userInput.toLowerCase());
			System.out.println("the Key = "+result);
			return result; 
		}

		catch (Exception e) { 
			e.printStackTrace(); 
		} 
		return null;
	}

	/**
	 * This is the main search method which is called when a search is to be made.
	 * It instantiates the private variables of this class and then calls each specific
	 * type of search (Event, Block, ...) on every column below the sub roots.
	 * Returns FOUND, which tells if any one result is found.
	 */
	public boolean search(Datastore ds, String searchString,boolean searchComments){ 
		// clear existing results
		clearPreviousResults();

		// All label comparisons below use lowercased text, so the search is case-insensitive.
		this.searchString = searchString.toLowerCase();
		System.out.println(searchString);
		this.searchComments = searchComments;	
		// to find the user input is regular expression
		regex = searchString.contains("*");
		if (regex) {
			// The text is quoted so that dots, brackets and the like match themselves, and each star
			// becomes ".*" between quoted parts. For example, "jura*" becomes "\Qjura\E.*\Q\E" and
			// "(a*" matches words that start with "(a".
			this.searchString = Pattern.quote(this.searchString).replace("*", "\\E.*\\Q");
			pat = Pattern.compile(this.searchString);
			// Wraps the pattern so that, in regex mode, a comment matches when the pattern occurs
			// anywhere in it.
			patternComments = Pattern.compile(".*" + this.searchString + ".*");
		}
		hierarchy = new ArrayList<String>();
		// search at multiple subroot levels
		Iterator rootIter = ds.rootColumn.getSubColumns();
		while(rootIter.hasNext()){
			RootColumn currSubRoot = (RootColumn)rootIter.next();
			// each subcolumn of root, its data and its own subcolumns; hierarchy holds the names
			// of the columns on the current path and is passed into every Searchpoint
			searchColumn(currSubRoot);
		}
		// Cleared so that the path is rebuilt from the sub roots on the next search.
		hierarchy = null;

		return FOUND;
	}	
	
	
	/**
	 * This method would be accessed by search() above passing each column at each level.
	 * arguments: node -> column
	 * This method will look for each data point in that particular column matching the userInput
	 * based on the type of column it would go call a different type of search method. 
	 * This part is exculded for sub column search as it is taken care by searchSubColumns method. 
	 */
	private  void searchColumn(TreeNode node){
		// recursively search for given name in columns below the current level
		if(node.getChildCount()>=0){
			// Every child is cast to DataColumn, so all nodes below a sub root must be
			// DataColumns.
			for(Enumeration e=node.children(); e.hasMoreElements();){
				TreeNode n = (TreeNode)e.nextElement();
				DataColumn p=(DataColumn)n;
				p.noofTimesResultSelected=0;
				try{
					hierarchy.add(p.name);
				}catch (NoSuchElementException E){
					System.out.println("No Element exception\n");
				}
				// this method is called on a particular column. 
				// Based on the type of column the corresponding search method is invoked.
				if (n instanceof EventColumn)
					searchEvents((EventColumn)n);
				else if (n instanceof ZoneColumn)
					searchBlocks((ZoneColumn)n);
				else if (n instanceof RangeColumn)
					searchRanges((RangeColumn)n);
				else if (n instanceof SequenceColumn)
					searchSequences((SequenceColumn)n);				
				else if (n instanceof ChronColumn)
					searchChrons((ChronColumn)n);				
				else if (n instanceof FaciesColumn)
					searchFacies((FaciesColumn)n);				
				// check the column name itself, then its subColumns
				searchSubColumns(p);
				searchColumn(n);
				// now remove the column name from hierarchy
				hierarchy.remove(p.name);
			}
		}
	}
	/*
	 * This method is called by SearchColumn() method for search of Event Columns
	 *  Argument: EventColumn -> column where the search is to be made
	 * 	hierarchy[] -> hierarchy of the column
	 */
	private  void searchEvents(EventColumn event){	
		Iterator iter = event.getData();
		// go through the data points of this column
		while (iter.hasNext()) {
			// as each datapoint is returned
			Datapoint p = (Datapoint) iter.next();
			if (p.label == null)
				continue;
			// convert what is found to lowercase
			String presEvent = p.label.toLowerCase();
			// now add info abt this sp to the appropriate results array
			boolean foundInComments = false;
			// A comment hit alone is enough to report the datapoint, even if the label does not
			// match.
			if (searchComments)
				foundInComments = searchCommentsMethod(p.popup);
			if (regex) {
				ArrayList<String> matchedSynonyms = null;
				if(p.synonyms != null)
					matchedSynonyms = searchSynonyms(p.synonyms);

				// This must run after searchCommentsMethod, because both assign mat and the match
				// test below reads the one left by searchSubWords.
				searchSubWords(p.label.toLowerCase());
				// see if you have a match
				if (mat.matches() || foundInComments || matchedSynonyms != null) {
					if (eventResults == null) {
						eventResults = new ArrayList<EventResults>();
					}
					Searchpoint s = new Searchpoint(p, hierarchy);
					appendEvent(p.label, s,matchedSynonyms);
					FOUND = true;
				}
			} else {
				ArrayList<String> matchedSynonyms = null;
				if(p.synonyms != null)
					matchedSynonyms = searchSynonyms(p.synonyms);

				// In plain mode the search string must be the whole label or a whole word bounded
				// by spaces or a comma. For example, "jurassic" matches "upper jurassic" and
				// "jurassic, late" but not "jurassics".
				if (presEvent.equalsIgnoreCase(searchString)
						|| presEvent.contains(" " + searchString + " ")
						|| presEvent.contains(" " + searchString + ",")
						|| presEvent.startsWith(searchString + " ")
						|| presEvent.startsWith(searchString + ",")
						|| presEvent.endsWith(" " + searchString) || foundInComments || matchedSynonyms != null) {
					if (eventResults == null) {
						eventResults = new ArrayList<EventResults>();
					}
					Searchpoint s = new Searchpoint(p, hierarchy);
					appendEvent(p.label, s,matchedSynonyms);
					FOUND = true;
				}
			}
		}
	}

	private  void searchBlocks(ZoneColumn block){		
		/* WE ARE MAK_ING AN ASSUMPTION HERE THAT THE BLOCKS ARE SORTED IN INCREASING ORDER OF AGE IN EACH COLUMN */
		String previousBlock = null;
		Double previousAge = 0.0;

		Iterator iter = block.getData();
		while (iter.hasNext()) {
			// as each datapoint is returned
			ZoneColumn.ZCDatapoint p = (ZoneColumn.ZCDatapoint) iter.next();
			// convert what is found to lowercase
			String presBlock = null;
			try{
				presBlock = p.label.toLowerCase();
			}catch (Exception e){
				//ignore
			}


			// now add info abt this sp to the appropriate results array
			boolean foundInComments = false;
			if (searchComments)
				foundInComments = searchCommentsMethod(p.popup);

			if(p.label != null){
				if (regex) {
					searchSubWords(p.label.toLowerCase());
					// see if you have a match
					if (mat.matches() || foundInComments) {
						if (blockResults == null) {
							blockResults = new ArrayList<BlockResults>();
						}
						Searchpoint s = BlockResults.getBlockpoint(p, hierarchy,
								previousAge, previousBlock);
						appendBlock(p.label, s);
						FOUND = true;
					}
				} else {
					if (presBlock.equalsIgnoreCase(searchString)
							|| presBlock.contains(" " + searchString + " ")
							|| presBlock.contains(" " + searchString + ",")
							|| presBlock.startsWith(searchString + " ")
							|| presBlock.startsWith(searchString + ",")
							|| presBlock.endsWith(" " + searchString)
							|| foundInComments) {
						if (blockResults == null) {
							blockResults = new ArrayList<BlockResults>();
						}
						Searchpoint s = BlockResults.getBlockpoint(p, hierarchy,
								previousAge, previousBlock);
						appendBlock(p.label, s);
						FOUND = true;
					}
				}
			}
			// Updated even when the label is null, so the next block still refers to its immediate
			// predecessor.
			previousBlock = "[Next Higher Unit = " + p.label + " at "
					+ p.baseAge + " ] ";
			previousAge = p.baseAge;
		}
	}

	private  void searchRanges(RangeColumn range){		
		Iterator iter = range.getData();
		while (iter.hasNext()) {
			// as each datapoint is returned
			RangeColumn.RCDatapoint p = (RangeColumn.RCDatapoint) iter.next();
			if (p.label == null)
				continue;
			// convert what is found to lowercase
			String presRange = p.label.toLowerCase();
			// now add info abt this sp to the appropriate results array
			boolean foundInComments = false;
			if (searchComments)
				foundInComments = searchCommentsMethod(p.popup);
			if (regex) {
				searchSubWords(p.label.toLowerCase());
				// see if you have a match
				if (mat.matches() || foundInComments) {
					if (rangeResults == null) {
						rangeResults = new ArrayList<RangeResults>();
					}
					Searchpoint s = new Searchpoint(p, hierarchy);
					if(p.type != null){
						// A range without a type is qualified as "TOP".
						s.Qualifier = p.type;
					}
					else
						s.Qualifier = "TOP";
					appendRange(p.label, s);
					FOUND = true;
				}
			} else {
				if (presRange.equalsIgnoreCase(searchString)
						|| presRange.contains(" " + searchString + " ")
						|| presRange.contains(" " + searchString + ",")
						|| presRange.startsWith(searchString + " ")
						|| presRange.startsWith(searchString + ",")
						|| presRange.endsWith(" " + searchString)
						|| foundInComments) {
					if (rangeResults == null) {
						rangeResults = new ArrayList<RangeResults>();
					}
					Searchpoint s = new Searchpoint(p, hierarchy);
					if(p.type != null){
						s.Qualifier = p.type;
					}
					else
						s.Qualifier = "TOP";
					appendRange(p.label, s);
					FOUND = true;
				}
			}
		}
	}

	private  void searchSequences(SequenceColumn sequence){		
		/* WE ARE MAK_ING AN ASSUMPTION HERE THAT THE SEQUENCE ARE SORTED IN INCREASING ORDER OF AGE IN EACH COLUMN */
		String previousSeq = "[Next Higher Sequence = TOP at 0.00] ";
		Double previousAge = 0.0;
		Iterator iter = sequence.getData();
		while (iter.hasNext()) {
			// as each datapoint is returned
			Datapoint p = (Datapoint) iter.next();

			// now add info abt this sp to the appropriate results array
			boolean foundInComments = false;
			if (searchComments)
				foundInComments = searchCommentsMethod(p.popup);

			if(p.label != null){
				String presSeq = p.label.toLowerCase();
				if (regex) {
					searchSubWords(p.label.toLowerCase());
					// see if you have a match
					if (mat.matches() || foundInComments) {
						if (seqResults == null) {
							seqResults = new ArrayList<SeqResults>();
						}
						Searchpoint s = SeqResults.getSeqpoint(p, hierarchy,
								previousAge, previousSeq);
						String Seq = p.label;
						
						Searchpoint sNext = null;
						// A sequence match also consumes the next datapoint. That point is given
						// the matched label while sNext is made, then gets its own back, and the
						// loop does not visit it again.
						if(iter.hasNext()){
							p=(Datapoint) iter.next();
							String nextLabel = p.label;
							p.label = Seq;
							sNext = SeqResults.getSeqpoint(p, hierarchy,
								previousAge, previousSeq);
							p.label=nextLabel;
						}
						appendSequencenNext(Seq, s,sNext);
						FOUND = true;
					}
				} else {
					if (presSeq.equalsIgnoreCase(searchString)
							|| presSeq.contains(" " + searchString + " ")
							|| presSeq.contains(" " + searchString + ",")
							|| presSeq.startsWith(searchString + " ")
							|| presSeq.startsWith(searchString + ",")
							|| presSeq.endsWith(" " + searchString) || foundInComments) {
						if (seqResults == null) {
							seqResults = new ArrayList<SeqResults>();
						}
						Searchpoint s = SeqResults.getSeqpoint(p, hierarchy,
								previousAge, previousSeq);
						String Seq = p.label;
						
						Searchpoint sNext = null;
						if(iter.hasNext()){
							p=(Datapoint) iter.next();
							String nextLabel = p.label;
							p.label = Seq;
							sNext = SeqResults.getSeqpoint(p, hierarchy,
								previousAge, previousSeq);
							p.label=nextLabel;
						}
						appendSequencenNext(Seq, s,sNext);
						FOUND = true;
					}
				}
				// After a match, p is the consumed next datapoint, so the next-higher text and age
				// come from that point and not from the matched one.
				previousSeq = "[Next Higher Sequence = " + p.label + " at "
						+ p.baseAge + " ] ";
				previousAge = p.baseAge;
			}
		}
	}

	private  void searchChrons(ChronColumn chron){
		/* WE ARE MAK_ING AN ASSUMPTION HERE THAT THE CHRONS ARE SORTED IN INCREASING ORDER OF AGE IN EACH COLUMN */
		String previousChron = "[Next Higher Chron = TOP at 0.00] ";
		Double previousAge = 0.0;
		Iterator iter = chron.getData();
		while (iter.hasNext()) {
			// as each datapoint is returned
			Datapoint p = (Datapoint) iter.next();
			if (p.label == null)
				continue;
			// convert what is found to lowercase
			String presChron = p.label.toLowerCase();
			// now add info abt this sp to the appropriate results array
			boolean foundInComments = false;
			if (searchComments)
				foundInComments = searchCommentsMethod(p.popup);
			if (regex) {
				searchSubWords(p.label.toLowerCase());
				// see if you have a match
				if (mat.matches() || foundInComments) {
					if (chronResults == null) {
						chronResults = new ArrayList<ChronResults>();
					}
					Searchpoint s = ChronResults.getChronpoint(p, hierarchy,
							previousAge, previousChron);
					appendChron(p.label, s);
					FOUND = true;
				}
			} else {
				if (presChron.equalsIgnoreCase(searchString)
						|| presChron.contains(" " + searchString + " ")
						|| presChron.contains(" " + searchString + ",")
						|| presChron.startsWith(searchString + " ")
						|| presChron.startsWith(searchString + ",")
						|| presChron.endsWith(" " + searchString)
						|| foundInComments) {
					if (chronResults == null) {
						chronResults = new ArrayList<ChronResults>();
					}
					Searchpoint s = ChronResults.getChronpoint(p, hierarchy,
							previousAge, previousChron);
					appendChron(p.label, s);
					FOUND = true;
				}
			}
			// A datapoint without a label does not become the next higher unit.
			if(p.label != null){
				previousChron = "[Next Higher Unit = " + p.label + " at "
						+ p.baseAge + " ] ";
				previousAge = p.baseAge;
			}
		}
	}

	private  void searchFacies(FaciesColumn facie){
		/* WE ARE MAK_ING AN ASSUMPTION HERE THAT THE FACIES ARE SORTED IN INCREASING ORDER OF AGE IN EACH COLUMN */
		String previousFacie = "[Next Higher Facie = TOP at 0.00] ";
		Double previousAge = 0.0;
		Iterator iter = facie.getData();
		while (iter.hasNext()) {
			// as each datapoint is returned
			Datapoint p = (Datapoint) iter.next();
			if (p.label == null)
				continue;
			// convert what is found to lowercase
			String presFacie = p.label.toLowerCase();
			// now add info abt this sp to the appropriate results array
			boolean foundInComments = false;
			if (searchComments)
				foundInComments = searchCommentsMethod(p.popup);
			if (regex) {
				searchSubWords(p.label.toLowerCase());
				// see if you have a match
				if (mat.matches() || foundInComments) {
					if (facieResults == null) {
						facieResults = new ArrayList<FacieResults>();
					}
					Searchpoint s = FacieResults.getFaciepoint(p, hierarchy,
							previousAge, previousFacie);
					appendFacie(p.label, s);
					FOUND = true;
				}
			} else {
				if (presFacie.equalsIgnoreCase(searchString)
						|| presFacie.contains(" " + searchString + " ")
						|| presFacie.contains(" " + searchString + ",")
						|| presFacie.startsWith(searchString + " ")
						|| presFacie.startsWith(searchString + ",")
						|| presFacie.endsWith(" " + searchString)
						|| foundInComments) {
					if (facieResults == null) {
						facieResults = new ArrayList<FacieResults>();
					}
					Searchpoint s = FacieResults.getFaciepoint(p, hierarchy,
							previousAge, previousFacie);
					appendFacie(p.label, s);
					FOUND = true;
				}
			}
			if(p.label != null){
				previousFacie = "[Next Higher Unit = " + p.label + " at "
						+ p.baseAge + " ] ";
				previousAge = p.baseAge;
			}
		}
	}

	// checks whether the column name itself matches and records it as a column result
	private  void searchSubColumns(DataColumn dc){		
		Searchpoint s = findColumn(dc);
		
		if(s!=null)
			appendColumn(dc.name,s);		
	}

	/**
	 * Leaves mat on the first word that matches, or on the last word if none does. An empty string
	 * splits to one empty word, so mat is always assigned before callers read it.
	 */
	private  void searchSubWords(String wholeString){		
		String[] subwords = wholeString.split(" ");
		for (String subword : subwords) {
			mat = pat.matcher(subword);
			// see if you have a match
			if (mat.matches())
				return;
		}
	}

	private ArrayList<String> searchSynonyms(ArrayList<String> synonyms) { 
		Iterator iter = synonyms.iterator();

		ArrayList<String> matchedSynonyms=null;			
		while(iter.hasNext())
		{ 
			String synonym=(String)iter.next();

			if(regex) { 
				String[] subwords=synonym.toLowerCase().split(" "); 
				for(String subword:subwords){  
					if(pat.matcher(subword).matches()) 
					{  
						if(matchedSynonyms==null)
							matchedSynonyms=new ArrayList<String>();	
						matchedSynonyms.add(synonym);
						break; 
					}
				} 
			}
			else{
				String synonymLowercase=synonym.toLowerCase();	
				// A synonym matches when it equals the search string or contains it next to a
				// space on either side. This is looser than the label rule, so "ab" matches "cab
				// d".
				if(synonymLowercase.equals(searchString)
						|| synonymLowercase.contains(searchString+" ")
						|| synonymLowercase.contains(" "+searchString+" ")
						|| synonymLowercase.contains(" "+searchString)){					
					if(matchedSynonyms==null)
						matchedSynonyms=new ArrayList<String>();	
					matchedSynonyms.add(synonym);						
				}
			}
		}
		return matchedSynonyms; 
	}

	private  Searchpoint findColumn(DataColumn dc){		
		Searchpoint s=null;

		// Check if the name of the column itself contains the searchString.
		String presColumn = dc.name.toLowerCase();
		boolean foundInComments = false;
		if (searchComments)
			foundInComments = searchCommentsMethod(dc.popup);	
		if (regex) {
			searchSubWords(dc.name.toLowerCase());

			if (mat.matches() || foundInComments) {
				if (columnResults == null) {
					columnResults = new ArrayList<ColumnResults>();
				}
				// The result title is the column name. Each name on the path follows on its own
				// line, including this column, which was added to hierarchy before this call.
				s = new Searchpoint();
				s.vectorHier = new Vector<String>();
				s.vectorHier.add(dc.name);
				Iterator iter = hierarchy.iterator();
				s.Hierarchy = "<html><B>Hierarchy-" + dc.name + "</B>"
				+ "<br> ";
				while (iter.hasNext()) {
					s.Hierarchy += "<br>  " + (String) iter.next();
				}
				s.Hierarchy += "</html>";
				FOUND = true;
				return s;
			}
		} else {
			if (presColumn.equalsIgnoreCase(searchString)
					|| presColumn.contains(" " + searchString + " ")
					|| presColumn.contains(" " + searchString + ",")
					|| presColumn.startsWith(searchString + " ")
					|| presColumn.startsWith(searchString + ",")
					|| presColumn.endsWith(" " + searchString)
					|| foundInComments) {
				if (columnResults == null) {
					columnResults = new ArrayList<ColumnResults>();
				}
				s = new Searchpoint();
				s.vectorHier = new Vector<String>();
				s.vectorHier.add(dc.name);
				Iterator iter = hierarchy.iterator();
				s.Hierarchy = "<html><B>Hierarchy-" + dc.name + "</B>"
				+ "<br> ";
				while (iter.hasNext()) {
					s.Hierarchy += "<br>  " + (String) iter.next();
				}
				s.Hierarchy += "</html>";
				FOUND = true;
				return s;
			}
		}	
		return s;
	}

	private  boolean searchCommentsMethod(String comments){		
		boolean foundInComments = false;
		if (comments != null) {
			comments = comments.toLowerCase();
			if (regex) {
				mat = patternComments.matcher(comments);
				if (mat.matches()) {
					foundInComments = true;
				}
			} else if (comments.contains(searchString)) {
				foundInComments = true;
			}
		}
		return foundInComments;
	}

	private void appendEvent(String s, Searchpoint sp, ArrayList<String> synonyms){		
		System.out.println("String=" + s);
		System.out.println("SP" + sp);
		if(synonyms!=null)
			System.out.println("Synonyms" + synonyms);
		sp.columnType = "EVENT";
		Iterator iter = eventResults.iterator();
		while(iter.hasNext()){
			EventResults e = (EventResults)iter.next();
			if(e.foundString.equalsIgnoreCase(s)){
				e.event.add(sp);
				return;
			}
		}
		EventResults e = new EventResults(s);
		e.event.add(sp);
		// Synonyms are stored only when the entry is created; later points with the same label add
		// no synonyms.
		e.Synonyms=synonyms;
		eventResults.add(e);
	}

	private void appendBlock(String s, Searchpoint bsp){		
		bsp.columnType = "BLOCK";
		Iterator iter = blockResults.iterator();
		while(iter.hasNext()){
			BlockResults b = (BlockResults)iter.next();
			if(b.foundString.equalsIgnoreCase(s)){
				b.block.add(bsp);
				return;
			}
		}
		BlockResults b = new BlockResults(s);
		b.block.add(bsp);
		blockResults.add(b);
	}

	private  void appendRange(String s, Searchpoint sp){		
		sp.columnType = "RANGE";
		Iterator iter = rangeResults.iterator();
		while(iter.hasNext()){
			RangeResults e = (RangeResults)iter.next();
			if(e.foundString.equalsIgnoreCase(s)){
				e.range.add(sp);
				return;
			}
		}
		RangeResults e = new RangeResults(s);
		e.range.add(sp);
		rangeResults.add(e);
	}

	private  void appendSequencenNext(String s, Searchpoint sp,Searchpoint spNext){		
		sp.columnType = "SEQUENCE";
		if(spNext != null){
			spNext.columnType = "SEQUENCE";
		}
		Iterator iter = seqResults.iterator();
		SeqResults b;
		while(iter.hasNext()){
			b = (SeqResults)iter.next();
			try
			{
				// Exceptions while comparing are printed and the scan goes on to the next entry.
				if(b.foundString.equalsIgnoreCase(s)){
					b.sequence.add(sp);
						if(spNext!=null)
							b.sequence.add(spNext);
					return;
				}
			}catch(Exception e){
				System.out.println("Bug while appending the sequence result");
			}
		}
		b = new SeqResults(s);
		b.sequence.add(sp);
		if(spNext!=null)
		b.sequence.add(spNext);
		seqResults.add(b);
	}

	private  void appendChron(String s, Searchpoint sp){		
		sp.columnType = "CHRON";
		Iterator iter = chronResults.iterator();
		while(iter.hasNext()){
			ChronResults e = (ChronResults)iter.next();
			if(e.foundString.equalsIgnoreCase(s)){
				// A repeated chron label adds no second point. Instead the first point's qualifier
				// is changed to say the chron occurs more than once.
				e.chron.get(0).Qualifier="Contains Multiple Chrons";
				return;
			}
		}
		ChronResults e = new ChronResults(s);
		e.chron.add(sp);
		chronResults.add(e);
	}

	private  void appendFacie(String s, Searchpoint sp){		
		sp.columnType = "FACIE";
		Iterator iter = facieResults.iterator();
		while(iter.hasNext()){
			FacieResults e = (FacieResults)iter.next();
			if(e.foundString.equalsIgnoreCase(s)){
				e.facie.add(sp);
				return;
			}
		}
		FacieResults e = new FacieResults(s);
		e.facie.add(sp);
		facieResults.add(e);
	}

	private  void appendColumn(String s, Searchpoint sp){		
		sp.columnType = "SUBCOLUMN";
		Iterator iter = columnResults.iterator();
		while(iter.hasNext()){
			ColumnResults e = (ColumnResults)iter.next();
			if(e.foundString.equalsIgnoreCase(s)){
				e.column.add(sp);
				return;
			}
		}
		ColumnResults e = new ColumnResults(s);
		e.column.add(sp);
		columnResults.add(e);
	}
	
	
	//clears the previous search's results
	private void clearPreviousResults()
	{
		// Lists from an earlier search are emptied, not dropped. A type with no hits this time is
		// therefore an empty list if it was used before, and null otherwise.
		if(eventResults!=null)
			eventResults.clear();
		if(blockResults!=null)
			blockResults.clear();
		if(rangeResults!=null)
			rangeResults.clear();
		if(seqResults!=null)
			seqResults.clear();
		if(chronResults!=null)
			chronResults.clear();
		if(facieResults!=null)
			facieResults.clear();
		if(columnResults!=null)
			columnResults.clear();
		if (hierarchy!=null)
			hierarchy.clear();
		
		// FOUND is static, so it is reset here before any per-type search can set it.
		FOUND=false;
		// Widens the chart age bounds held on Searchpoint back to unbounded for the new search.
		Searchpoint.lowerAgetoChart=Double.NEGATIVE_INFINITY;
		Searchpoint.upperAgetoChart=Double.POSITIVE_INFINITY;
	}


}
