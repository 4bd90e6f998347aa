/*
 * Holds search hits for block columns and builds each hit's Searchpoint. It turns one boundary
 * datapoint into a display row that runs from the previous boundary's age to this one, with its
 * colour, line style and inherited comments wrapped as HTML.
 */
package datastore.searchresults;

import datastore.Datapoint;
import datastore.ZoneColumn;

import java.util.ArrayList;

public class BlockResults {
	
	public String foundString;
	public ArrayList<String> Synonyms = null;
	public ArrayList<Searchpoint> block = null;
	
	public BlockResults() {
		block = new ArrayList<Searchpoint>();
	}	
	
	public BlockResults(String s) {
		block = new ArrayList<Searchpoint>();
		foundString = s;
	}
	
	public static Searchpoint getBlockpoint(ZoneColumn.ZCDatapoint p, ArrayList<String> hierarchy, 
									  Double prevAge, String prevBlock) {
		// Each part is prepended, so the final text reads prevBlock, then the boundary style, then
		// the colour, then the base comments.
		Searchpoint s = new Searchpoint(p, hierarchy);
		//color
		if (p.color != null) {
			if (s.Comments != null)
				s.Comments = "Color: " + p.color.toString() + s.Comments;
			else
				s.Comments = "Color: " + p.color.toString();
		}
		//line type
		if (p.lineType == Datapoint.DASHED_LINE) {
			if (s.Comments != null)
				s.Comments = "Boundary: dashed" + s.Comments;
			else s.Comments = "Boundary: dashed";
		}
		else if (p.lineType == Datapoint.DOTTED_LINE) {
			if (s.Comments != null)
				s.Comments = "Boundary: dotted" + s.Comments;
			else s.Comments = "Boundary: dotted";
		}
		//age range
		s.baseAge = prevAge + " - " + s.baseAge;
		s.lboundAge = prevAge;
		//previous comments
		if (s.Comments != null)
			s.Comments = prevBlock + s.Comments ;
		else s.Comments = prevBlock;
		//htmlize
		if (s.Comments != null)
			s.Comments = "<html><p>" + s.Comments + "</html></p>";	
		
		return s;
	}
}
