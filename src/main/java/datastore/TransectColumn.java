/*
 * Turns a spreadsheet-like transect grid into polygons of shared boundary lines, then draws them
 * into a column and writes them back out. In the grid, row 0 holds x positions and column 1 holds
 * ages. Cells starting with X are points, cells starting with L are line joints, and any other
 * text labels a polygon. setParsedGrid classifies the cells, flood-fills from each label to find
 * the surrounding points, and walks that border to build a Polygon whose edges come from the
 * column-wide lines list, so neighbouring polygons share Line objects. drawData must run
 * generatePoints on every line before preventIntersections, and Polygon.draw must precede
 * addPopup, which reads and clears the pixel path that draw caches.
 */
package datastore;

import datastore.ages.AgeConverter;
import datastore.loader.ParseException;

import gui.ImageGenerator;
import gui.RichText;
import gui.SVGStyleParser;
import gui.Settings;
import gui.StringWrappingInfo;
import gui.TSCFont;
import gui.transect.TemplateGen;

import java.awt.Color;
import java.io.IOException;
import java.io.Writer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import util.Geom;
import util.NumberUtils;
import util.Point;
import util.Util;
import util.Vector2D;

public class TransectColumn extends DataColumn{
	public final static int LINESPACING = 10;
	/**
	 * Clipping margin in pixels that getClippingDistance returns for jagged and wavy lines;
	 * drawData divides it by unitsPerMY to pad the visible age window.
	 */
	public final static int CLIPPINGMARGIN = 10;
	/**
	 * Smaller margin that getClippingDistance returns for straight lines.
	 */
	public final static int CLIPPINGMARGIN_STRAIGHT = 2;
	/**
	 * Red, orange and green mark crossing lines, lines shared by three or more polygons, and lines
	 * used by one polygon; isValid assigns them and drawData paints them when drawErrors is set.
	 */
	public final static Color LINE_INTERSECT_ERROR_COLOR = new Color(0xff0000);
	public final static Color THREE_SIDED_LINE_ERROR_COLOR = new Color(0xffb400);
	public final static Color ONE_SIDED_LINE_ERROR_COLOR = new Color(0x00e600);

	/**
	 * Chooses the TextLabel scaling mode; the default 2 is KEEP_FONT_PROPORTIONS, and any value
	 * other than 1 or 2 skips the mode-based scaling and only applies the fit-to-column shrinking.
	 */
	public int textSize = 2;
	public final static int KEEP_ORIGINAL_FONT = 1;
	public final static int KEEP_FONT_PROPORTIONS = 2;

	/**
	 * GridPoints parsed from the grid; the polygons' lines refer to these same objects, so
	 * changing a point's age moves every edge that uses it.
	 */
	public Vector points = new Vector();
	/**
	 * Every Line of every polygon, kept once; getLine searches here so two polygons that meet
	 * reuse one edge.
	 */
	public Vector lines = new Vector();
	public Vector polygons = new Vector();
	public Vector textLabels = new Vector();

	/**
	 * Data x range mapped onto the column width: pixel x = (x - xLow) * width / (xHigh - xLow) +
	 * startx, so with width 300 the value 25 lands 75 pixels right of startx.
	 */
	public int xLow = 0;
	public int xHigh = 100;

	/**
	 * When true, drawData overlays each line that has an error colour, using its normalised
	 * endpoints.
	 */
	protected boolean drawErrors = false;

	/**
	 * When true, addPopup shows the polygon id instead of its popup text and ignores
	 * settings.doPopups.
	 */
	public boolean drawPopupIDs = false;


	/**
	 * A point that also remembers the grid row and column it came from; x is filled from the x row
	 * and y is the age.
	 */
	public class GridPoint extends Point{
		public int row, col;
		public GridPoint(int x, int y, int row, int col){
			super(x, y);
			this.row = row;
			this.col = col;
		}

		public String toString(){
			return "	x=" + x + " y=" + y + " row=" + row + " col=" + col;
		}
	}

	/**
	 * Boundary segment between two Points compared by reference, optionally decorated as a jagged
	 * or wavy edge; the decoration vertices are rebuilt in pixel space on every generatePoints
	 * call.
	 */
	public class Line{
		public Point a, b;

		/**
		 * Pixel positions of a and b, set by generatePoints; preventIntersections and the error
		 * overlay read them, so generatePoints must run first.
		 */
		protected Point an, bn;
		/**
		 * Parallel lists: index i in pX, pY and perpsV all describe the same decoration vertex,
		 * with perpsV holding its offset from the main line.
		 */
		protected Vector pX, pY;
		protected Vector perpsV;

		protected int type = STRAIGHT;
		/**
		 * Offset of wavy vertices from the main line in pixels; generatePoints raises any value
		 * below 0.25 to 0.25.
		 */
		public double amplitude = 4;
		/**
		 * Random amplitude jitter range; a vertex offset varies by up to half of this either way,
		 * and 0 disables it.
		 */
		protected double amplitudePlusMin = 0;
		/**
		 * Target spacing between wavy vertices along the line before it is rounded to a whole
		 * number of steps.
		 */
		protected double halfperiod = 6;
		protected double periodPlusMin = 0;

		/**
		 * Set by the "lapping" styles; the wavy branch then offsets vertices along a fixed x or y
		 * axis instead of perpendicular to the line.
		 */
		protected boolean interfinger = false;
		/**
		 * Length of every second step in interfingered wavy lines; the other step is twice the
		 * step length minus this, so each pair still advances two steps.
		 */
		protected double interfingerHeight = 0;

		/**
		 * Starts at 2, becomes 10 for any non-empty style, and generatePoints overwrites it with
		 * the deepest vertex offset it produced.
		 */
		protected double clipDist = 2;

		/**
		 * Null means no error; isValid sets it.
		 */
		protected Color errorColor = null;

		public final static int STRAIGHT = 1;
		public final static int JAGGED = 2;
		public final static int WAVY = 3;

		/**
		 * With a null style the line stays STRAIGHT.
		 */
		public Line(Point a, Point b){
			this(a, b, null);
		}
		public Line(Point a, Point b, String style){
			this.a = a;
			this.b = b;
			setStyle(style);

			// Degenerate endpoints are only logged here; isValid reports the same cases, and
			// getLine drops such lines.
			if(a == b){
				System.out.println("Line created with identical endpoints : " + a.toString());
			}else if(a.distance(b) < 0.00001){
				System.out.println("Line created with very close endpoints : " + a.toString() + " => \t" + b.toString());
			}
		}

		/**
		 * Invalid when both ends are the same object or lie closer than 1e-5 apart.
		 */
		public boolean isValid(){
			if(a == b)return false;
			if(a.distance(b) < 0.00001)return false;
			return true;
		}

		public void setErrorColor(Color ec){errorColor = ec;}

		/**
		 * Compares by reference: passing a returns b, and passing anything else, b included,
		 * returns a.
		 */
		public Point getOtherPoint(Point p){
			if(a == p) return b;
			return a;
		}

		/**
		 * Copies only the shape parameters; endpoints, clipDist and errorColor stay as they are.
		 */
		public void setStyle(Line copyFrom){
			type = copyFrom.type;
			amplitude = copyFrom.amplitude;
			amplitudePlusMin = copyFrom.amplitudePlusMin;
			halfperiod = copyFrom.halfperiod;
			periodPlusMin = copyFrom.periodPlusMin;
			interfinger = copyFrom.interfinger;
			interfingerHeight = copyFrom.interfingerHeight;
		}

		/**
		 * Matches prefixes without regard to case, so "Jagged edge" gives JAGGED. "lapping" is
		 * tested before the wavy checks, and "wavylapping" is excluded from the plain wavy branch.
		 * An unrecognised non-empty style keeps the current type.
		 */
		public void setStyle(String style){
			if(style == null || style.length() == 0){
				type = STRAIGHT;
			}else{
				style = style.toLowerCase();
				if(style.startsWith("jagged")){
					type = JAGGED;
				}else if(style.startsWith("lapping")){
					type = JAGGED;
					interfinger = true;
					interfingerHeight = 0;
					amplitude = 9;
					halfperiod = 6;
				}else if(style.startsWith("wavy") && !style.startsWith("wavylapping")){
					amplitude = 3;
					halfperiod = 6;
					type = WAVY;
				}else if(style.startsWith("wavylapping")){
					type = WAVY;
					interfinger = true;
					interfingerHeight = 0;
					amplitude = 9;
					halfperiod = 6;
				}
				// Any non-empty style, even an unrecognised one, raises clipDist to 10.
				clipDist = 10;
			}
		}

		/**
		 * Produces the keyword setStyle maps back to the same type and interfinger flag; straight
		 * lines give "" and write omits them. Amplitude and period are not written.
		 */
		public String getDatafileStyle(){
			String ret = "";
			if(type != STRAIGHT){
				if(type == JAGGED){
					if(interfinger){
						ret += "lapping";
					}else{
						ret += "jagged";
					}
				}else if(type == WAVY){
					if(interfinger){
						ret += "wavylapping";
					}else{
						ret += "wavy";
					}
				}
			}
			return ret;
		}

		public boolean intersects(Line o){
			// Lines sharing an endpoint object never count as crossing, so edges that meet at a
			// vertex are not flagged.
			if(a == o.a || a == o.b || b == o.a || b == o.b) return false;
			Point intersect = Geom.getLineSegmentIntersection(a, b, o.a, o.b);
			if(intersect != null) return true;
			return false;
		}


		/**
		 * Converts the endpoints to pixels and then builds decoration vertices. When
		 * TemplateGen.forTemplateGen is set, every line takes the wavy branch, straight ones
		 * included. Otherwise straight lines build no vertex lists.
		 */
		public void generatePoints(ImageGenerator ig, double startx, double starty,
		double width, double height, Settings settings){
			an = normalizePoint(a, ig, startx, starty, width, height, settings);
			bn = normalizePoint(b, ig, startx, starty, width, height, settings);


			// Keeps the amplitude positive so later length scaling stays well defined.
			if(amplitude < 0.25)amplitude = 0.25;
			if(type == JAGGED && !TemplateGen.forTemplateGen){
				// JAGGED (Horizontal V's, ZigZag)

				pX = new Vector();
				pY = new Vector();
				perpsV = new Vector();

				double ystep_million_years;
				// Below 30 units per million years the age step grows so the pixel step stays at
				// 0.4 * 30 = 12 pixels; for example 15 units per My gives 0.8 My, which is 12
				// pixels. At 30 or more it is 0.4 My, so 60 units per My gives 24 pixels.
				if(settings.unitsPerMY < 30){
					ystep_million_years = 0.4 * (1 / (settings.unitsPerMY / 30));
				}else{
					ystep_million_years = 0.4;
				}

				double min_slope_degrees = 10;
				double max_slope = Math.tan(Math.toRadians(min_slope_degrees));
				// Half-width of the zigzag as a share of the column: width 300 gives 7.5 pixels
				// minimum and 15 maximum.
				double min_interfinger_delta_x = width *  0.05 / 2.0;
				double max_interfinger_delta_x = 2 * min_interfinger_delta_x;
				double full_interfinger_delta_x = 15; // the amount to move on the x-axis for an interfinger
				// The zigzag stops this far, 1.5 age steps, short of the upper end.
				double min_allowable_delta_y = (1.5) * ystep_million_years;

				double column_border_horizontal_margin = width/100;

				// downscale the settings into pixel land.
				double ystep_document = ystep_million_years * settings.unitsPerMY;	// size of a single step in the jagged part, in pixels
				double min_allowable_delta_y_document = min_allowable_delta_y * settings.unitsPerMY;

				// the main line runs between the two normalized endpoints; it gives the central x values of the interfingering.
				double line_slope = (bn.y - an.y + .01) / (bn.x - an.x + 0.01);
				double line_yintercept = bn.y - line_slope * bn.x;

				// How wide our interfingers are is a function of the current slope, i.e. how close the main line is to vertical
				// from min_slope_degrees to vertical_degrees, the min and max widths of the final column in x-space are calculated.
				double vertical_degrees = 90;
				// Linear map from line angle to width: at 10 degrees it yields
				// max_interfinger_delta_x and at 90 degrees min_interfinger_delta_x.
				double width_slope = (max_interfinger_delta_x - min_interfinger_delta_x) / (min_slope_degrees - vertical_degrees);		// slope
				double width_yintercept = (max_interfinger_delta_x) - (width_slope) * (min_slope_degrees);												// y-intercept

				double line_slope_degrees = Math.abs(Math.toDegrees(Math.atan(line_slope)));
				double interfinger_width_delta_x = width_slope * line_slope_degrees + width_yintercept;


				// bottom and top points are used to measure, they may switch around based on what is needed.
				boolean reverse_points_when_done = false;
				Point main_line_bottom;
				Point main_line_top;

				// Vertices are generated from the smaller-y end upwards; if that end is bn, the
				// lists are reversed afterwards so they always run from an to bn.
				if(an.y < bn.y){
					main_line_bottom = an;
					main_line_top = bn;
					reverse_points_when_done = false;
				}else{
					main_line_bottom = bn;
					main_line_top = an;
					reverse_points_when_done = true;
				}

				Vector2D main_line = new Vector2D(an, bn);
				// num_steps counts age steps across the vertical span less the end margin. For
				// example, ends at y 100 and 220 with a 12-pixel step and an 18-pixel margin give
				// ceil(8.5) = 9, so steps 1 to 8 add 16 vertices at y 112 to 196.
				Point last_vertex = main_line_bottom;

				// we're going to calculate how many steps (time units) down/up the main line are
				// going to get a jagged pattern - go all the way down.
				int num_steps = (int)Math.ceil(Math.abs((main_line_top.y - min_allowable_delta_y_document
				 - main_line_bottom.y) / ystep_document));

				double vertical_threshold = 45;		// degrees.
				double amount_overlap = 0.005 * myWidth;

				// cycle through the steps and add the interfingering vertexes.
				for(int cur_step = 1; cur_step < num_steps; cur_step++){
					// which y we're calculating this step's offset at.
					double cur_y = main_line_bottom.y + (cur_step) * ystep_document;
					// and we're calculating the vertices to the next y...
					double next_y = (cur_y) + ystep_document;

					// and figure out the x positions of the "centerpoint" on the "main line"
					double curx_on_mainline = (cur_y - line_yintercept) / line_slope;
					// The x position on the main line is found by inverting y = slope * x +
					// intercept.
					double nextx_on_mainline = (next_y - line_yintercept) / line_slope;

					// center point on main line, and the next center point used for calculation.
					Point central_point_on_mainline = new Point(curx_on_mainline, cur_y);
					Point next_point = new Point(nextx_on_mainline, next_y);
					// the two vertexes are going to be points on either side of the central point.
					// depending on the width of the matrix, the interfinger will be drawn differently.
					double x0, x1;
					// Columns narrower than 300 pixels place the vertices max_interfinger_delta_x
					// to each side (width 200 gives ±10); wider ones use a fixed ±15 pixels.
					if(width < 300){
						x0 = central_point_on_mainline.x - max_interfinger_delta_x;
						x1 = central_point_on_mainline.x + max_interfinger_delta_x;
					}else{
						x0 = central_point_on_mainline.x - full_interfinger_delta_x;
						x1 = central_point_on_mainline.x + full_interfinger_delta_x;
					}

					// figure out our distances for the two points we'll be adding to the jag list.
					double x0_distance = last_vertex.distance(x0, cur_y);
					double x1_distance = last_vertex.distance(x1, cur_y);


					Point first_vertex_to_add;
					Point second_vertex_to_add;

					// The candidate farther from the previous vertex comes first, so the path
					// crosses the line diagonally and then runs back horizontally, alternating
					// sides from row to row.
					if(x0_distance < x1_distance){
						first_vertex_to_add = new Point(x1, cur_y);
						second_vertex_to_add = new Point(x0, cur_y);
					}else{
						first_vertex_to_add = new Point(x0, cur_y);
						second_vertex_to_add = new Point(x1, cur_y);
					}


					// add each of our vertices that we calculated, do a -perp vector from the centerpoint
					// on the main line so that we can make sure to calculate the proper clip distance.
					Vector2D vector_from_mainline_to_first_vertex = main_line.perpVectorFromLineToPoint(main_line_bottom, first_vertex_to_add);
					Vector2D vector_from_mainline_to_second_vertex = main_line.perpVectorFromLineToPoint(main_line_bottom, second_vertex_to_add);

					if(vector_from_mainline_to_first_vertex.length() > clipDist){
						clipDist = vector_from_mainline_to_first_vertex.length();
					}

					if(vector_from_mainline_to_second_vertex.length() > clipDist){
						clipDist = vector_from_mainline_to_second_vertex.length();
					}

					pX.add(first_vertex_to_add.x);
					pY.add(first_vertex_to_add.y);
					perpsV.add(vector_from_mainline_to_first_vertex);

					pX.add(second_vertex_to_add.x);
					pY.add(second_vertex_to_add.y);
					perpsV.add(vector_from_mainline_to_second_vertex);

					last_vertex = second_vertex_to_add;
				}

				// Reversing all three lists together keeps their indexes aligned.
				if(reverse_points_when_done){
					Collections.reverse(pX);
					Collections.reverse(pY);
					Collections.reverse(perpsV);
				}
			}else if(type == WAVY || TemplateGen.forTemplateGen){	/// WAVY (Sin X, SqueezeBox)
				// calculate points along the line, and then move them perpendicular to the line
				// to emulate a sin curve.

				pX = new Vector();
				// Vertices are computed relative to an and shifted by ax, ay when they are stored.
				pY = new Vector();
				perpsV = new Vector();


				double ax = an.x;
				double ay = an.y;

				double bx = bn.x;
				double by = bn.y;

				Vector2D mainLine = new Vector2D(bx-ax,by-ay);

				double mainLength = mainLine.length();
				Vector2D mainLinePerp = new Vector2D(mainLine);
				mainLinePerp.perpSlope();

				double stepLength = halfperiod;
				double numSteps = mainLength / halfperiod;

				// The step count is rounded to the nearest whole number, at least 2, and the step
				// is then stretched to fit exactly. For example, length 40 with halfperiod 6 gives
				// 6.67, rounded to 7 steps of 5.71 pixels.
				if(numSteps < 2){
					numSteps = 2;
				}
				double frac = numSteps - Math.floor(numSteps);
				if(frac < 0.5){
					numSteps = Math.floor(numSteps);
				}else{
					numSteps = Math.floor(numSteps) + 1;
				}
				stepLength = mainLength / numSteps;

				Vector2D step1 = new Vector2D(mainLine);
				step1.setLength(stepLength);

				// Aliases step1 when not interfingering; the loop only ever reads it through a
				// copy.
				Vector2D step2 = step1;

				// The first vertex sits half a step in from an, so the vertices are centred along
				// the line.
				Vector2D halfStep = new Vector2D(step1);
				halfStep.mul(0.5);

				Vector2D interfingerVect = null;
				double slope = 1;
				// A nearly horizontal line (|dy/dx| < 0.05) is offset along y; any other line is
				// offset along x, and slope is recomputed as dx/dy for the tests below.
				if(interfinger){
					slope = mainLine.y / mainLine.x;
					if(Math.abs(slope) < 0.05){
						interfingerVect = new Vector2D(0,halfperiod);
					}else{
						interfingerVect = new Vector2D(halfperiod,0);
						slope = mainLine.x / mainLine.y;
					}
				}

				Vector2D perp1, perp2;
				if(interfinger){
					// The sign of the slope decides which of the two opposite offsets the
					// alternation applies to which step.
					if(slope > 0){
						perp1 = interfingerVect.setLengthR(amplitude);
						perp2 = interfingerVect.setLengthR(-amplitude);
					}else{
						perp1 = interfingerVect.setLengthR(-amplitude);
						perp2 = interfingerVect.setLengthR(amplitude);
					}

					Vector2D interfingerPerp = new Vector2D(interfingerVect);
					interfingerPerp.perpSlope();

					double newStepLength = stepLength;
					// The step becomes the magnitude compThisInA gives for the main line against
					// the perpendicular of the offset axis, capped at twice the old step. It falls
					// back to the old step when |slope| is below 0.01, above 10, or NaN.
					newStepLength = Math.abs(mainLine.compThisInA(interfingerPerp));

					newStepLength = Math.min(stepLength * 2,newStepLength);
					if(Math.abs(slope) < 0.01 || Math.abs(slope) > 10 ||  Double.isNaN(slope)){
						newStepLength = stepLength;
					}
					stepLength = newStepLength;
					step1 = new Vector2D(mainLine);
					// With interfingerHeight 0, as both lapping styles set it, step2 has length 0,
					// so each pair of vertices shares a base point and sits on opposite sides of
					// it.
					step1.setLength(stepLength * 2 - interfingerHeight);
					step2 = new Vector2D(mainLine);
					step2.setLength(interfingerHeight);
				}else{
					// Without interfingering the offsets are ± amplitude, perpendicular to the
					// line.
					perp1 = new Vector2D(mainLine);
					perp1.perpSlope();
					perp1.setLength(amplitude);
					perp2 = new Vector2D(perp1);
					perp2.mul(-1.0);
				}

				// Starting false means the first vertex uses perp2 and step2.
				boolean using1 = false;
				Vector2D cur = new Vector2D(halfStep);

				double maxPerp = 0;
				// Stops a quarter step before the end so no vertex lands on bn. With 7 steps of
				// 5.71 the vertices fall at 2.86, 8.57, …, 37.14; the next, 42.86, passes the
				// 38.57 limit.
				while(cur.length() < mainLength - stepLength / 4){
					Vector2D perp = new Vector2D(using1 ? perp1 : perp2);
					Vector2D step = new Vector2D(using1 ? step1 : step2);

					if(amplitudePlusMin > 0){
						perp.setLength(perp.length() +
							( Math.random() * amplitudePlusMin - (amplitudePlusMin / 2 ) ) );
					}

					// The vertex is the current position on the line plus this side's offset.
					Vector2D p = cur.addR(perp);

					pX.add(new Double(p.x + ax));
					pY.add(new Double(p.y + ay));
					perpsV.add(perp);

					// Optional step jitter: the step becomes stepLength / 2 - stepLength / 4 plus
					// a random share of periodPlusMin, and never less than 0.
					if(periodPlusMin > 0){
						Vector2D stepRand = new Vector2D(step);
						double stepLengthR = Math.max( 0 ,
							stepLength / 2
							+ ( Math.random() * periodPlusMin - stepLength / 2 / 2 ) );
						stepRand.setLength(stepLengthR);
						cur = cur.addR(stepRand);
					}else{
						cur = cur.addR(step);
					}

					using1 = !using1;

					// keep track of maximum depth of this line in pixels
					double compOnPerp = perp.compThisInA(mainLinePerp);
					// Tracks the deepest offset measured against the line's perpendicular; it
					// becomes clipDist.
					if(compOnPerp > maxPerp) maxPerp = compOnPerp;
				}

				clipDist = maxPerp;
			} // WAVY
		}


		/**
		 * Returns fixed margins by type, not the clipDist field; an unknown type gives 0.
		 */
		public double getClippingDistance(){
			switch(type){
				case STRAIGHT: return CLIPPINGMARGIN_STRAIGHT;
				case WAVY:
				case JAGGED: return CLIPPINGMARGIN;
			}
			return 0;
		}

		/**
		 * Marks a point with a filled blue circle of radius 1.
		 */
		public void drawPoint(Point start, ImageGenerator ig){
			ig.drawCircle(start.x, start.y, 1, "fill: blue;");
		}

		/**
		 * Draws v from start as a thin green line ending in a green dot.
		 */
		public void drawVector(Vector2D v, Point start, ImageGenerator ig){
			ig.drawLine(start.x, start.y, start.x + v.x, start.y + v.y, "stroke: green; stroke-width: 0.5;");
			ig.drawCircle(start.x + v.x, start.y + v.y, 1, "fill: green;");
		}

		/**
		 * Pulls this line's vertices back towards its own main line so they stay out of a band of
		 * half-width clipDist around the other line and out of circles of that radius around its
		 * endpoints. Jagged lines and lines without vertex lists are left unchanged.
		 */
		public void preventIntersections(Line other){
			if(type == JAGGED) return;
			if(this == other) return;

			// FIXME: deal with degenerate cases...
			if(pX == null || pY == null) return;
			if(other.an == null || other.bn == null){
				return;
			}

			// The local clipDist hides the field; it is the other line's margin: 2 for straight,
			// 10 for jagged or wavy.
			double clipDist = other.getClippingDistance();

			Vector2D mainLine = new Vector2D(an,bn);
			Vector2D mainLineOther = new Vector2D(other.an,other.bn);

			if(mainLineOther.length() < 0.00001){
				System.out.println("BAD MAINLINEOTHER LENGTH! : " + mainLineOther.length() + " line: " + other.toString());
				return;
			}

			Vector2D otherPerp = new Vector2D(mainLineOther);
			otherPerp.perpSlope();
			otherPerp.setLength(clipDist);

			// The band is the quad formed by shifting the other line's pixel endpoints clipDist to
			// each side.
			Point clipA1 = other.an.addRp(otherPerp);
			Point clipB1 = other.bn.addRp(otherPerp);
			otherPerp.mul(-1);
			Point clipA2 = other.an.addRp(otherPerp);
			Point clipB2 = other.bn.addRp(otherPerp);

			Vector2D mainPerp = new Vector2D(mainLine);
			mainPerp.perpSlope();

			for(int i=0;i<pX.size();i++){
				double x = ((Double)pX.get(i)).doubleValue();
				double y = ((Double)pY.get(i)).doubleValue();
				Point p = new Point(x,y);
				Vector2D pPerp = (Vector2D)perpsV.get(i);
				// in theory, all p's perpVectors should be the same in direction...
				Point mainP = p.subRp(pPerp);
				// mainP is the vertex's base point on this line, recovered by subtracting its
				// stored offset.
				boolean perpLengthChanged = false;

				double newPerpLength = pPerp.length();

				// A base point inside the band collapses the offset, which the 0.5 floor below
				// then restores to 0.5.
				if(Geom.isPointInsideQuad(mainP,clipA1,clipB1,clipB2,clipA2)){
					newPerpLength = 0;
					perpLengthChanged = true;
				}else{
					// TODO: fix four intersections now...
					Point intersect = Geom.getLineSegmentIntersection(mainP,p,clipA1,clipB1);
					// If the offset segment crosses a band edge, the offset is cut back to where
					// it crosses: the full length minus the distance from the vertex to the
					// crossing.
					if(intersect != null){
						Vector2D d = new Vector2D(p,intersect);
						newPerpLength = Math.min(pPerp.length() - d.length(),newPerpLength);
						perpLengthChanged = true;
					}

					intersect = Geom.getLineSegmentIntersection(mainP,p,clipA2,clipB2);
					if(intersect != null){
						Vector2D d = new Vector2D(p,intersect);
						newPerpLength = Math.min(pPerp.length() - d.length(),newPerpLength);
						perpLengthChanged = true;
					}
				}

				// Near an endpoint the new length is negative. For example, with clipDist 10 a
				// vertex 6 from other.an gives -4, which the floor below lifts to 0.5.
				double dist = p.distance(other.an);
				if(dist < clipDist){
					double l = dist - clipDist;
					newPerpLength = Math.min(newPerpLength,l);
					perpLengthChanged = true;
				}
				dist = p.distance(other.bn);
				if(dist < clipDist){
					double l = dist - clipDist;
					newPerpLength = Math.min(newPerpLength,l);
					perpLengthChanged = true;
				}

				if(perpLengthChanged){
					// Trimmed offsets keep a minimum of 0.5 pixels. The stored vector is resized
					// in place, so perpsV stays in step with the moved vertex.
					if(newPerpLength < 0.5) newPerpLength = 0.5;
					pPerp.setLength(newPerpLength);

					p = mainP.addRp(pPerp);

					pX.set(i,new Double(p.x));
					pY.set(i,new Double(p.y));
				}
			}
		}



		/**
		 * Straight lines map their endpoints directly; other lines start at an and use addToDraw
		 * from a to append their vertices and bn. Wavy lines become a smooth polyline, sharp only
		 * at the ends; jagged ones a plain polyline.
		 */
		public void draw(ImageGenerator ig, double startx, double starty,
		double width, double height, Settings settings, String style){
			switch(type){
				case STRAIGHT: {
					double ax = (a.x - xLow) * width / (xHigh - xLow) + startx;
					double useY = a.y;
					if(unit != null && unit.isNegated()) useY = -useY;
					double ay = ImageGenerator.getYFromYear(useY, starty, settings);

					double bx = (b.x - xLow) * width / (xHigh - xLow) + startx;
					useY = b.y;
					if(unit != null && unit.isNegated()) useY = -useY;
					double by = ImageGenerator.getYFromYear(useY, starty, settings);

					ig.drawLine(ax , ay, bx, by, style);
				} break;
				case JAGGED:
				case WAVY: {

					Vector X = new Vector();
					Vector Y = new Vector();
					Vector sharpV = new Vector();
					X.add(new Double(an.x));
					Y.add(new Double(an.y));
					sharpV.add(new Boolean( true ));

					addToDraw(a, X, Y, sharpV, ig, startx, starty, width, height, settings);

					double[] xs = Util.getDoubleArray(X);
					double[] ys = Util.getDoubleArray(Y);
					boolean[] sharps = Util.getBooleanArray(sharpV);
					if(type == WAVY){
						ig.drawSmoothPolyline(xs, ys, sharps, style, false);
					}else{
						ig.drawPolyline(xs, ys, style);
					}
				} break;
			}
		}

		/**
		 * Appends the vertices met when walking from startP to the opposite end (in reverse when
		 * startP is b), then that end in pixels. It returns the end so callers can chain lines, or
		 * null if startP is neither endpoint. The start point itself is not appended.
		 */
		public Point addToDraw(Point startP, Vector x, Vector y, Vector sharp, ImageGenerator ig, double startx, double starty,
		double width, double height, Settings settings){
			Point endP;
			boolean reverse = false;
			if(a == startP){
				endP = b;
			}else if(b == startP){
				endP = a;
				reverse = true;
			}else{
				return null;
			}

			switch(type){
				case JAGGED:
				case WAVY: {
					int xSize = pX.size();
					// Jagged vertices are flagged sharp and wavy ones smooth; the end point is
					// always sharp.
					Boolean sh = new Boolean(type == JAGGED);
					for(int i=0;i<pX.size();i++){
						if(reverse){
							x.add(pX.get(xSize-i-1));
							y.add(pY.get(xSize-i-1));
						}else{
							x.add(pX.get(i));
							y.add(pY.get(i));
						}
						sharp.add( sh );
					}
				} break;
			}

			// Same mapping as normalizePoint, including the sign flip for negated units.
			double xd = (endP.x - xLow) * width / (xHigh - xLow) + startx;
			double useY = endP.y;
			if(unit != null && unit.isNegated()) useY = -endP.y;
			double yd = ImageGenerator.getYFromYear(useY, starty, settings);
			x.add(new Double(xd));
			y.add(new Double(yd));
			sharp.add( new Boolean( true ));

			return endP;
		}


		public String toString(){
			return a.toString() + " => " + b.toString() + "	 (" + super.toString() + ")";
		}
	} // end class line

	/**
	 * Parsed L cell; "L" alone, a cell without a colon, or a colon with nothing after it gives no
	 * style, while "L: wavy" gives "wavy".
	 */
	public class GridLine{
		GridPoint loc = null;
		String style = null;

		public GridLine(){
		}
		public GridLine(String s){
			if(s.compareToIgnoreCase("L") == 0) return;

			int colon = s.indexOf(':');
			if(colon < 0 || colon == s.length()-1) return;

			style = s.substring(colon+1).trim();
		}
	}

	/**
	 * Free text placed at an age; point.x is a percent of the column width (x = startx + point.x /
	 * 100 * width), unlike points, which use xLow and xHigh.
	 */
	public class TextLabel{
		public RichText text;
		public TSCFont font;
		public Point point;

			// <= 0 means ignored.
		public double widthFrac = -1;
		/**
		 * Age span the text should fill; like widthFrac, a value of 0 or below is ignored.
		 */
		public double ageSpread = -1;

		/**
		 * Applies mode scaling first, then shrinks the text to fit the bottom and right edges,
		 * then lifts it by its first line's ascent and, if that passes the top, shrinks it and
		 * pins it to starty.
		 */
		public void draw(ImageGenerator ig, double startx, double starty, double width, double height,
		Settings settings){
			double y = ImageGenerator.getYFromYear(point.y, starty, settings);
			double x = startx + point.x / 100 * width;

			StringWrappingInfo swi = new StringWrappingInfo(ig.g, text, font, 1);
			swi.useOriginalLineBreaks();

			double scaleX, scaleY;
			switch(textSize){
				case KEEP_ORIGINAL_FONT: {
				} break;
				case KEEP_FONT_PROPORTIONS: {
					// With both limits set the smaller factor wins, so the text fits both its
					// width share and its age span.
					if(widthFrac > 0 && ageSpread > 0){
						scaleX = widthFrac * width / swi.getWidth();
						// The age span as a share of the visible range, in pixels: ageSpread 2 of
						// a 10 My range in a 500-pixel column gives 100 pixels, so text 25 pixels
						// tall is scaled by 4.
						double ageFrac = ageSpread / (settings.baseAge - settings.topAge);
						scaleY = ageFrac * height / swi.getHeight();
						swi.scale(Math.min(scaleX, scaleY));
					}else if(ageSpread > 0){
						double ageFrac = ageSpread / (settings.baseAge - settings.topAge);
						scaleY = ageFrac * height / swi.getHeight();
						swi.scale(scaleY);
					}
				} break;
			}

			if( y + swi.getHeight() > starty + height){
				// Shrinks by the share that overflows: text 20 pixels tall running 5 past the
				// bottom is scaled by 1 - 5/20 = 0.75.
				double scaleToFitFactor = 1 - (y + swi.getHeight() - (starty + height)) / swi.getHeight();
				swi.scale( scaleToFitFactor );
			}

			if( x + swi.getWidth() > startx + width){
				double scaleToFitFactor = 1 - (x + swi.getWidth() - (startx + width)) / swi.getWidth();
				swi.scale( scaleToFitFactor );
			}

			// keep it from going above the starty if at all possible.
			y -= swi.lineHeights[0] - swi.descents[0];
			if(y < starty){
				double scaleToFitFactor = 1 - (starty - y) / swi.getHeight();
				swi.scale( scaleToFitFactor );
				y = starty;
			}

			ig.drawString(swi, x, y, swi.getWidth(), swi.getHeight(),
				9, y, 12, color.getColor(y,y));
		}
	}


	/**
	 * Source of Polygon ids, starting at 1; each new Polygon takes the next value, while the copy
	 * constructor keeps the source's id.
	 */
	protected int lastPolygonID = 1;
	/**
	 * Set from the grid's starting file line so error messages name file lines: grid row r is
	 * reported as line errorStringOffset + r.
	 */
	protected int errorStringOffset;

	/**
	 * Closed ring of Line objects built in order by genStart, genLineTo and genClose. Its fill and
	 * stroke come from an SVG-like style. draw caches the pixel path for addPopup.
	 */
	public class Polygon{
		public Vector lines = new Vector();
		public String popup = null;
		public int id = 0;
		public String originalStyle;
		public Map style;
		public double strokeWidth = 1;
		public String stroke = "black";
		public String fill = "none";
		public String patternFill = null;

		/**
		 * Construction cursor: curPoint is the last vertex added and becomes null after genClose.
		 */
		protected Point startPoint = null;
		protected Point curPoint = null;

		public Polygon(){
			id = lastPolygonID++;
		}

		/**
		 * Gets a new lines list and style map but shares the same Line and Point objects.
		 */
		public Polygon(Polygon copyFrom){
			this.id = copyFrom.id;

			if(copyFrom.lines != null && copyFrom.lines.size() > 0){
				this.lines.addAll(copyFrom.lines);
			}

			this.popup = copyFrom.popup;
			this.originalStyle = copyFrom.originalStyle;

			if(copyFrom.style != null){
				if(this.style == null) this.style = new HashMap();
				this.style.putAll(copyFrom.style);
			}
			this.strokeWidth = copyFrom.strokeWidth;
			this.stroke = copyFrom.stroke;
			this.fill = copyFrom.fill;
			this.patternFill = copyFrom.patternFill;
			this.startPoint = copyFrom.startPoint;
			this.curPoint = copyFrom.curPoint;
		}

		/**
		 * Resets the ring; genLineTo and genClose assume it has been called.
		 */
		public void genStart(Point start){
			lines.clear();
			startPoint = start;
			curPoint = start;
		}

		public void genLineTo(Point p, String lineStyle){
			// Moving to the current point adds nothing.
			if(curPoint == p) return;

			// getLine returns an existing edge between the two points if one exists, keeping that
			// edge's style. A near-zero edge gives null, so it is skipped and curPoint stays put.
			Line l = getLine(curPoint, p, lineStyle);
			if(l == null){
				System.out.println("Invalid line (polygon lineto): " + curPoint + " => " + p);
				return;
			}
			lines.add(l);
			curPoint = p;
		}

		/**
		 * If the ring already ends at the start point, no closing edge is added.
		 */
		public void genClose(String lineStyle){
			if(curPoint == startPoint){
				curPoint = null;
				return;
			}
			Line l = getLine(curPoint, startPoint, lineStyle);
			if(l == null){
				System.out.println("Invalid line when closing polygon: " + curPoint + " => " + startPoint);
				return;
			}
			lines.add(l);
			curPoint = null;
		}

		/**
		 * A style with no colon is taken as a bare pattern name and the style map stays null.
		 * Otherwise the four known keys are read, with the current values as defaults, then
		 * removed so the map keeps only extra properties: "fill: red; stroke-width: 2; opacity:
		 * 0.4" leaves only opacity in it.
		 */
		public void setStyle(String SVGStyle){
			originalStyle = SVGStyle;

			if(SVGStyle.indexOf(':') < 0){
				patternFill = SVGStyle;
				return;
			}

			style = SVGStyleParser.parseSVGStyle(SVGStyle);

			strokeWidth = SVGStyleParser.getDouble(style, "stroke-width", strokeWidth);
			stroke = SVGStyleParser.getString(style, "stroke", stroke);
			fill = SVGStyleParser.getString(style, "fill", fill);
			patternFill = SVGStyleParser.getString(style, "pattern", patternFill);

			style.remove("pattern");
			style.remove("stroke-width");
			style.remove("stroke");
			style.remove("fill");
		}

		/**
		 * The extra properties come first, then stroke-width, stroke and fill. A pattern is
		 * resolved through the pattern manager and overwrites the fill field.
		 */
		public String getStyleString(ImageGenerator ig){
			String ret = SVGStyleParser.getStyleString(style);
			ret += SVGStyleParser.getStyleString("stroke-width", strokeWidth + "");
			ret += SVGStyleParser.getStyleString("stroke", stroke);
			if(patternFill != null){
				fill = ig.patMan.getPatternFill(patternFill);
			}
			ret += SVGStyleParser.getStyleString("fill", fill);
			return ret;
		}

		public String getDatafileStyle(){
			// A style read with keys, stroke and fill among them, is written back as read.
			if(originalStyle != null && originalStyle.indexOf(':') >= 0) return originalStyle;
			String ret = "";
			// A bare pattern such as "sandstone" is written as "pattern: sandstone;"; with no
			// pattern the result is "".
			if(patternFill != null){
				ret += "pattern: " + patternFill + ";";
			}
			return ret;
		}

		/**
		 * Line endpoints are tested against strict bounds, and a line reaching from the top to the
		 * base counts too, so a polygon covering the whole range is kept. With negated units the
		 * range is mirrored, top becoming minus base.
		 */
		public boolean hasPointWithinAges(double top, double base){
			if(unit.isNegated()){
				double top_save = top;
				top = -base;
				base = -top_save;
			}
			Iterator lineIter = lines.iterator();
			while(lineIter.hasNext()){
				Line l = (Line)lineIter.next();
				if(l.a.y > top) if(l.a.y < base) return true;
				if(l.b.y > top) if(l.b.y < base) return true;
				// A line spanning the whole range counts even with both ends outside: with top 10
				// and base 20, a line from age 5 to 25 passes this test.
				if(Math.min(l.a.y, l.b.y) <= top && Math.max(l.a.y, l.b.y) >= base) return true;
			}
			return false;
		}

		/**
		 * Ray casting: an odd number of edge crossings means the point is inside, so 3 crossings
		 * give true and 2 give false. Edges sharing the object p as an endpoint are not counted.
		 */
		public boolean pointHitTest(Point p){
			// counts crossings of a vertical ray from the point up to y = -10;
			// an odd count means the point is inside.
			Line hitRay = new Line(p, new Point(p.x, -10));
			int intersectCount = 0;

			Iterator lineIter = lines.iterator();
			while(lineIter.hasNext()){
				Line l = (Line)lineIter.next();
				if(l.intersects(hitRay)){
					intersectCount++;
				}
			}
			if(intersectCount % 2 == 0) return false;
			return true;

		}

		public void draw(ImageGenerator ig, double startx, double starty,
		double width, double height, Settings settings){
			// Needs at least two edges to form a shape.
			if(lines.size() < 2) return;

			Vector X = new Vector();
			Vector Y = new Vector();
			Vector sharpV = new Vector();

			// With negated units the ring is walked in reverse line order; the closing edge ends
			// at startPoint, so the chain still starts there.
			boolean negated = false;
			if(unit != null && unit.isNegated()) negated = true;

			Point startSVG = normalizePoint(startPoint, ig, startx, starty, width, height, settings);
			X.add(new Double(startSVG.x));
			Y.add(new Double(startSVG.y));
			sharpV.add(new Boolean(true));

			Point curP;
			curP = startPoint;
			for(int i=0;i<lines.size(); i++){
				Line l = (Line)lines.get(negated ? (lines.size() - i - 1) : i);

				// Each call continues from the endpoint the previous line returned.
				curP = l.addToDraw(curP, X, Y, sharpV, ig, startx, starty, width, height, settings);
			}

			// Kept for addPopup, which draws the same outline in the same pass and then clears it.
			cache_x = Util.getDoubleArray(X);
			cache_y = Util.getDoubleArray(Y);
			cache_sharp = Util.getBooleanArray(sharpV);

			ig.drawSmoothPolyline(cache_x, cache_y, cache_sharp, getStyleString(ig), true);
		}

		/**
		 * Draws a half-transparent red copy of the cached outline inside a grouping that carries
		 * the popup. Without a cached path from draw it does nothing, and it clears the cache
		 * afterwards.
		 */
		protected void addPopup(ImageGenerator ig, Settings settings){
			if(cache_x == null) return;

			if((popup != null && settings.doPopups) || drawPopupIDs){
				ig.pushGrouping();
				if(!drawPopupIDs){
					ig.doPopupThings(popup, fileInfo);
				}else{
					ig.doPopupThings(id + "", fileInfo);
				}
				ig.drawSmoothPolyline(cache_x, cache_y, cache_sharp,
					"stroke-width: 0; opacity: 0.5; fill: red;", true);

				ig.popGrouping();
			}

			cache_y = null;
			cache_x = null;
			cache_sharp = null;
		}

		protected double[] cache_x = null;
		protected double[] cache_y = null;
		protected boolean[] cache_sharp = null;

		public String toString(){
			String ret = "polygon fill: " + patternFill + "\n" + lines.size() + " lines:\n";
			Iterator iter = lines.iterator();
			while(iter.hasNext()){
				ret += iter.next().toString() + "\n";
			}

			return ret;
		}

		public void write(Writer w) throws IOException{
		}

	}

	/**
	 * Extra polygon given by point ids rather than grid labels; readExtraPolygons turns it into a
	 * Polygon, and each GPLine joins id1 to id2 with an optional line style.
	 */
	public static class GridPolygon{
		public Vector lines = new Vector();
		public String style = null;
		public String popup = null; // this is for onclick popup.

		public static class GPLine{
			public String id1, id2, style;
		}
	}

	//constructor
	public TransectColumn(String colName){
		super(colName);
		setColor(new Coloring(Color.white));
		setWidth(300);
	}

// POLYGON PARSING

		// Reads points, line cells and polygon labels from the grid, then expands the labelled polygons
		// and adds any extra polygons given by point ids.
	public void setParsedGrid(Vector grid, Vector xtraPolys, int lineOfXRow) throws ParseException{
		// Only points and polygons are cleared here; lines and textLabels keep their contents.
		points.clear();
		polygons.clear();


		errorStringOffset = lineOfXRow;
		// Pads every grid row to equal length and returns an empty array of the same shape, used
		// to record what each cell holds.
		Object[][] polyGrid = normalizeGrid(grid);

		Map pointIds = new HashMap();


		// Parse what is the xLine, which is the top line of the grid
		double[] xLine = getXLine(grid);
		// ages is indexed by grid row, with a placeholder at row 0.
		Vector ageCol = getAges(grid);
		int row, col;

		Vector foundPolyLabels = new Vector();

		// Points and Polygon style labels!
		for(row = 1; row < grid.size(); row++){
			// Cells start at row 1 and column 2; row 0 holds x values and column 1 holds ages.
			Vector line = (Vector)grid.get(row);
			double curAge = ((Double)ageCol.get(row)).doubleValue();

			for(col = 2; col < line.size();col++){
				Object o = line.get(col);
				if(o == null) o = "";
				String cell = o.toString().trim();
				String cellType = "";
				// The type is the upper-cased first character, unless the second character is a
				// letter, in which case the whole cell is the type: "X12" is a point, but "Xenon"
				// is a polygon label.
				if(cell.length() > 0){
					cellType = cell.toUpperCase().charAt(0) + "";
					if(cell.length() > 1 && Character.isLetter(cell.charAt(1))){
						cellType = cell;
					}
				}

				if(cellType.equals("X")){
					GridPoint p = new GridPoint(0,0,row,col);
					p.y = curAge;
					p.x = xLine[col];

					// The id after X is trimmed; a repeated id makes the later point replace the
					// earlier one in pointIds.
					if(cell.length() > 1){
						String id = cell.substring(1).trim();
						if(id.length() > 0){
							pointIds.put(id, p);
						}
					}

					points.add(p);
					polyGrid[row][col]= p;
					continue;
				}
				if(cellType.equals("L")){
					GridLine l = new GridLine(cell);
					l.loc = new GridPoint(0,0,row,col);
					polyGrid[row][col] = l;
					continue;
				}
				// Any other text is a polygon label; its cell in polyGrid stays null so the flood
				// fill can pass through it.
				if(cell.length() > 0){
					GridPoint p = new GridPoint(0,0,row,col);
					foundPolyLabels.add(p);
				}
			}
		}

		// Now that we've parse all the points, expand the found polygons.
		Iterator polyLabelIter = foundPolyLabels.iterator();
		while(polyLabelIter.hasNext()){
			GridPoint labelLoc = (GridPoint)polyLabelIter.next();
			// A label already claimed by an earlier polygon's flood fill is skipped, so the first
			// label found in a region sets its style.
			if(polyGrid[labelLoc.row][labelLoc.col] == null){
				Polygon poly = expandPolygon(grid, polyGrid, labelLoc.row, labelLoc.col);
				if(poly != null) polygons.add(poly);
			}
		}

		if(xtraPolys != null){
			readExtraPolygons(xtraPolys, pointIds);
		}
	}

	/**
	 * Builds letters from base-26 digits of the index: col 2 gives "column 3 (C)", and col 0 gives
	 * "column 1 ()".
	 */
	protected String getCellColString(int col){
		String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

		String alphaCol = "";
		int remainder;
		int col2;
		for(col2 = col; col2 > 0; col2 = (col2 - remainder) / 26){
			remainder = col2 % 26;
			alphaCol = alphabet.charAt(remainder) + alphaCol;
		}

		return "column " + (col+1) + " (" + alphaCol + ")";
	}


	protected String getCellRowString(int row){
		return "line " + (errorStringOffset + row);
	}

	protected String getCellString(int row, int col){
		return "line " + (errorStringOffset + row) + " " + getCellColString(col);
	}

	/**
	 * The input rows are padded in place with nulls to the longest row's length.
	 */
	protected Object[][] normalizeGrid(Vector grid){
		// first, find the max length of a row:
		int maxLineSize = 0;
		int i;
		for(i = 0; i < grid.size(); i++){
			Vector line = (Vector)grid.get(i);
			if(line.size() > maxLineSize) maxLineSize = line.size();
		}

		// now, normalize all lengths:
		for(i = 0; i < grid.size(); i++){
			Vector line = (Vector)grid.get(i);
			line.setSize(maxLineSize);
		}

		return new Object[grid.size()][maxLineSize];
	}

	/**
	 * Works in two phases. A breadth-first flood fill from the label claims empty cells and
	 * records bordering points and lines. A walk then runs from the first point found, along
	 * neighbouring border cells, adding an edge at each point. It throws on clashing polygons or
	 * forked borders, and returns null when no point borders the region.
	 */
	protected Polygon expandPolygon(Vector grid, Object[][] polyGrid, int startRow, int startCol)
	throws ParseException{
		Polygon poly = new Polygon();
		String style = getStringAt(grid, startRow, startCol);
		if(style == null){
			throw new ParseException("This error shouldn't happen: Empty style at " + getCellString(startRow,startCol));
		}
		poly.setStyle(style);

		int rows = polyGrid.length;
		int cols = polyGrid[0].length;
			// border holds the points and lines found around the polygon;
			// the first four neighbor deltas are direct, the rest diagonal.
		Object[][] border = new Object[rows][cols];
		// Deltas 0 to 3 are right, left, down and up; 4 to 7 are the diagonals.
		GridPoint startingPoint = null;
		int[] rowDeltas = new int[8];
		rowDeltas[2] = 1; rowDeltas[3] = -1; rowDeltas[4] = 1; rowDeltas[5] = 1; rowDeltas[6] = -1; rowDeltas[7] = -1;
		int[] colDeltas = new int[8];
		colDeltas[0] = 1; colDeltas[1] = -1; colDeltas[4] = 1; colDeltas[5] = -1; colDeltas[6] = 1; colDeltas[7] = -1;
		int firstNonCross = 4;

		Object o;
		GridPoint p;
		Vector worklist = new Vector();
		worklist.add(p = new GridPoint(0,0,startRow, startCol));

		while(worklist.size() > 0){
			p = (GridPoint)worklist.remove(0);
			o = polyGrid[p.row][p.col];

			// An empty cell, or a label cell, is claimed for this polygon. Its four direct
			// neighbours are always queued, while diagonal neighbours are queued only if they hold
			// a point, so corner points are found without leaking through diagonal gaps.
			if(o == null){
				polyGrid[p.row][p.col] = poly;

				// look for neighbors
				for(int i = 0; i < rowDeltas.length; i++){
					int tRow = p.row + rowDeltas[i];
					int tCol = p.col + colDeltas[i];
					// Rows below 1 and columns below 2 are headers and never part of a region.
					if(tRow >= 1 && tRow < rows && tCol >= 2 && tCol < cols){
						if(rowDeltas[i] == 0 || colDeltas[i] == 0
						|| (polyGrid[tRow][tCol] != null) && (polyGrid[tRow][tCol] instanceof GridPoint)){
							GridPoint newp = new GridPoint(0,0,tRow,tCol);
							worklist.add(newp);
						}
					}
				}
				continue;
			}

			// The first point reached becomes the start of the border walk.
			if(o instanceof GridPoint){
				if(startingPoint == null)startingPoint = (GridPoint)o;
				border[p.row][p.col] = o;
				continue;
			}
			if(o instanceof GridLine){
				border[p.row][p.col] = o;
				continue;
			}

			// must be an overlapping polygon or another label.
			if(o instanceof Polygon && o != poly){
					// Reaching a cell claimed by a different polygon means two labels share one
					// region.
					Polygon otherPoly = (Polygon)o;
					throw new ParseException("clashing polygon styles. \"" + poly.originalStyle
						+ "\" at " + getCellString(startRow,startCol) + " conflicts with \""
						+ otherPoly.originalStyle + "\" at " + getCellString(p.row,p.col));
			}
		}

		// A region without a point yields no polygon.
		if(startingPoint == null) return null; // Empty polygon

		Vector borderWorklist = new Vector();
		borderWorklist.add(startingPoint);

		poly.genStart(startingPoint);
		// Holds the style of the first styled L cell since the last point; it is passed to the
		// next edge and then reset.
		String lineStyle = null;

		while(borderWorklist.size() > 0){
			o = borderWorklist.remove(0);

			if(o == null){
				throw new ParseException("This error shouldn't happen: border worklist item null");
			}

			if(!(o instanceof GridPoint) && !(o instanceof GridLine)){
				throw new ParseException("This error shouldn't happen: border worklist item not a point or line: " + o.getClass());
			}

			if(o instanceof GridPoint){
				p = (GridPoint)o;
				poly.genLineTo(p, lineStyle);
				lineStyle = null;
			}else{ // Gridline
				GridLine l = (GridLine)o;
				p = l.loc;
				if(lineStyle == null && l.style != null){
					lineStyle = l.style;
				}
			}

			// Clearing the visited cell stops the walk from stepping back.
			border[p.row][p.col] = null;

			int nextRow = -1;
			int nextCol = -1;
			int numFound = 0;
			// Once a neighbour is found among deltas 0 to 2, the loop stops before the up delta;
			// otherwise the diagonals are scanned only when no direct neighbour turned up.
			for(int i=0;i < rowDeltas.length && (i != (firstNonCross - 1) || (nextRow == -1)); i++){
				int tRow = p.row + rowDeltas[i];
				int tCol = p.col + colDeltas[i];
				if(tRow >= 1 && tRow < rows && tCol >= 2 && tCol < cols){
					if(border[tRow][tCol] != null){
						if(i < firstNonCross){
							// Throws when a further candidate appears after two have been counted
							// (three at the start, which has neighbours on both sides); when no
							// error is thrown, the last candidate scanned is followed.
							if(((numFound > 1) && (o != startingPoint)) || ((numFound > 2) && (o == startingPoint))){
								throw new ParseException("Transect grid formatting error in \"" + getName()
								+ "\":"
								+ " at polygon \"" + poly.originalStyle + "\" border cell ("
								+ getCellString(p.row, p.col) + ")"
								+ " has a choice conflict between ("
								+ getCellString(nextRow, nextCol) + ") and ("+ getCellString(tRow, tCol) + ")");
							}
							if(border[tRow][tCol] instanceof GridPoint || border[tRow][tCol] instanceof GridLine){
								nextRow = tRow;
								nextCol = tCol;
								numFound++;
							}
						}else{	// indirect neighbor
							if(((numFound > 1) && (o != startingPoint)) || ((numFound > 2) && (o == startingPoint))){
								throw new ParseException("Transect grid formatting error in \"" + getName()
								+ "\":"
								+ " at polygon \"" + poly.originalStyle + "\" border cell ("
								+ getCellString(p.row, p.col) + ")"
								+ " has a choice conflict between ("
								+ getCellString(nextRow, nextCol) + ") and ("+ getCellString(tRow, tCol) + ")");
							}
							if(border[tRow][tCol] instanceof GridPoint || border[tRow][tCol] instanceof GridLine){
								nextRow = tRow;
								nextCol = tCol;
								numFound++;
							}
						}


						if(i == (firstNonCross - 1)){ // a direct neighbor was found, skip the diagonals
							if(nextRow != -1){
								break;
							}
						}
					}
				}
			}

			// The walk ends when no unvisited border cell touches the current one, and genClose
			// below then joins back to the start.
			if(nextRow != -1){
				borderWorklist.add(border[nextRow][nextCol]);
			}
		}

		poly.genClose(lineStyle);
		return poly;
	}

	/**
	 * The first entry whose ids both resolve starts the ring at its id1. Every later entry except
	 * the last extends to its id2, and the last entry closes back to the start whatever its id2
	 * is. Entries with an unknown id are logged and skipped, and the polygon is added either way.
	 */
	protected void readExtraPolygons(Vector xtraPolys, Map pointIds){
		Iterator polyIter = xtraPolys.iterator();
		while(polyIter.hasNext()){
			GridPolygon gpoly = (GridPolygon)polyIter.next();

			Polygon poly = new Polygon();
			poly.setStyle(gpoly.style);
			poly.popup = gpoly.popup;

			boolean started = false;
			Iterator lineIter = gpoly.lines.iterator();
			while(lineIter.hasNext()){
				GridPolygon.GPLine l = (GridPolygon.GPLine)lineIter.next();
				GridPoint p1 = (GridPoint)pointIds.get(l.id1);
				GridPoint p2 = (GridPoint)pointIds.get(l.id2);

				if(p1!=null && p2!=null){
					if(!started){
						poly.genStart(p1);
						started = true;
					}
					if(lineIter.hasNext()){
						poly.genLineTo(p2, l.style);
					}else{
						poly.genClose(l.style);
					}
				}else{
					if(p1==null) System.out.println("p1 is null. p2=" + l.id2 + " style=" + l.style);
					if(p2==null) System.out.println("p2 is null. p1=" + l.id1 + " style=" + l.style);
				}
			}

			polygons.add(poly);
		}
	}

	/**
	 * Renders the cell array as tab-separated text: points as "X", lines as "L", polygons by their
	 * style, empty cells blank, anything else by toString; it needs at least one row.
	 */
	public static String arrayToString(Object[][] a){
		String ret = "";
		int rows = a.length;
		int cols = a[0].length;
		for(int i = 0; i < rows; i++){
			for(int j = 0; j < cols; j++){
				Object o = a[i][j];
				if(o == null){
					ret += "	";
				}else if(o instanceof Point){
					ret += "X	";
				}else if(o instanceof Line){
					ret += "L	";
				}else if(o instanceof Polygon){
					ret += ((Polygon)o).originalStyle + "	";
				}else{
					ret += o.toString() + "	";
				}
			}
			ret += "\n";
		}
		return ret;
	}


	/**
	 * Parses row 0 into one x value per grid column. Null cells are blanks filled by linear steps:
	 * leading blanks from xLow, inner blanks between neighbours, trailing blanks towards xHigh. An
	 * empty string is not a blank and fails parsing.
	 */
	protected double[] getXLine(Vector grid) throws ParseException{
		Vector xLineS = (Vector)grid.get(0);
		Vector xLine = new Vector();
		double lastVal = xLow;
		int numEmpties = 0;

		for(int i = 0; i < xLineS.size(); i++){
			Object o = xLineS.get(i);
			if(o == null){
				numEmpties++;
				continue;
			}

			double d;
			try{
				d = Double.parseDouble(o.toString());
			}catch(NumberFormatException e){
				throw new ParseException("Transect grid formatting error:\nIn \"" + this.getName()
					+ "\" there is an invalid x-value at " + getCellString(-1,i)
					+ ": " + o.toString());
			}

			// Blanks between values are spaced evenly: with 0 and 30 on either side of two blanks
			// the step is 10, giving 10 and 20.
			if(numEmpties > 0){
				double step = (d - lastVal) / (numEmpties + 1);

				for(int ei = 1; ei <= numEmpties; ei++){
					xLine.add(new Double(lastVal + step*ei));
				}
			}

			xLine.add(new Double(d));
			lastVal = d;
			numEmpties = 0;
		}

		if(numEmpties > 0){
			double step = (xHigh - lastVal) / (numEmpties + 1);
			// If the last value already reaches xHigh, trailing columns still get small increasing
			// x values.
			if(step <= 0.0000001) step = 0.00001;
			for(int ei = 1; ei <= numEmpties; ei++){
				xLine.add(new Double(lastVal + step*ei));
			}
		}

		return Util.getDoubleArray(xLine);
	}

	/**
	 * Reads column 1 into one age per row. Short rows and empty cells are blanks filled linearly
	 * between their neighbours (10, blank, blank, 16 gives 12 and 14). Blanks before the first age
	 * or after the last throw.
	 */
	protected Vector getAges(Vector grid) throws ParseException{
		Vector ages = new Vector();
		int i;
		ages.add(null);	// dummy for the first (header) item of the column

		double lastVal = Double.NaN;
		int numEmpties = 0;

		for(i=1;i < grid.size(); i++){
			Vector line = (Vector)grid.get(i);
			if(line.size() < 2){
				numEmpties++;
				continue;
			}

			Object o = line.get(1);
			if(o == null || o.toString().length() == 0){
				numEmpties++;
				continue;
			}

			double d;
			try{
				d = Double.parseDouble(o.toString());
			}catch(NumberFormatException e){
				throw new ParseException("Transect grid formatting error:\nIn \"" + this.getName()
					+ "\" there is an invalid age around " + getCellRowString(i)
					+ ": " + o.toString());
			}

			if(numEmpties > 0){
				if(Double.isNaN(lastVal)){
					throw new ParseException("Transect grid formatting error:\nIn \"" + this.getName()
						+ "\" there is are blank ages before " + getCellRowString(i)
						+ ": " + o.toString());
				}
				double step = (d - lastVal) / (numEmpties + 1);

				for(int ei = 1; ei <= numEmpties; ei++){
					ages.add(new Double(lastVal + step*ei));
				}
			}

			ages.add(new Double(d));
			lastVal = d;
			numEmpties = 0;
		}

		if(numEmpties > 0){
			throw new ParseException("Transect grid formatting error:\nIn \"" + this.getName()
				+ "\" there is are " + numEmpties + " missing ages at the bottom of the column.");
		}

		return ages;
	}

	/**
	 * Returns null for row 0 or any position outside the grid, and "" for an empty cell.
	 */
	protected static String getStringAt(Vector grid, int row, int col){
		if(row < 1 || col < 0) return null;
		if(row >= grid.size()) return null;
		Vector line = (Vector)grid.get(row);
		if(col >= line.size()) return null;
		Object o = line.get(col);
		if(o == null) return "";
		return o.toString();
	}

	protected Line getLine(Point p1, Point p2, String style){
		Iterator iter = lines.iterator();
		while(iter.hasNext()){
			Line l = (Line)iter.next();
			// Matches endpoints by reference in either direction, so the reverse edge of a
			// neighbouring polygon is the same Line.
			if((l.a == p1 && l.b == p2) || (l.b == p1 && l.a == p2)){
				return l;
			}
		}
		// Only a valid new line is kept; a near-zero one gives null.
		Line l = new Line(p1, p2, style);
		if(!l.isValid()) return null;
		lines.add(l);
		return l;
	}

	/**
	 * Counts how many polygons use each line and tests every pair of lines for crossing. One user
	 * marks a line green but keeps the result true; three or more users, or a crossing, mark it
	 * and make the result false. Lines used by no polygon get no colour from the count.
	 */
	public boolean isValid(){
		boolean ret = true;

		Map uses = new HashMap();

		Iterator polyIter = polygons.iterator();
		while(polyIter.hasNext()){
			Polygon poly = (Polygon)polyIter.next();

			Iterator lineIter = poly.lines.iterator();
			while(lineIter.hasNext()){
				Line l = (Line)lineIter.next();
				Integer useNum = (Integer)uses.get(l);
				if(useNum == null){
					uses.put(l, new Integer(1));
				}else{
					useNum = new Integer(useNum.intValue() + 1);
					uses.put(l, useNum);
				}
			}
		}

		Iterator keys = uses.keySet().iterator();
		while(keys.hasNext()){
			Line l = (Line)keys.next();
			int useNum = ((Integer)uses.get(l)).intValue();
			if(useNum == 1){
				l.setErrorColor(ONE_SIDED_LINE_ERROR_COLOR);
			}else if(useNum >= 3) {
				l.setErrorColor(THREE_SIDED_LINE_ERROR_COLOR);
				ret = false;
			}
		}

		Iterator lineIter = lines.iterator();
		while(lineIter.hasNext()){
			Line l = (Line)lineIter.next();
			Iterator lineIter2 = lines.iterator();
			while(lineIter2.hasNext()){
				Line l2 = (Line)lineIter2.next();
				if(l == l2) continue;
				if(l.intersects(l2)){
					l.setErrorColor(LINE_INTERSECT_ERROR_COLOR);
					l2.setErrorColor(LINE_INTERSECT_ERROR_COLOR);
					ret = false;
				}
			}
		}
		return ret;
	}

	public void setDrawErrors(boolean drawErrors){
		this.drawErrors = drawErrors;
	}

	/**
	 * Maps data to pixels; for example, x 50 with range 0 to 100, width 300 and startx 10 gives
	 * 160, and the age, negated for negated units, is mapped by getYFromYear.
	 */
	public Point normalizePoint(Point p, ImageGenerator ig, double startx, double starty,
	double width, double height, Settings settings){
		double ax = (p.x - xLow) * width / (xHigh - xLow) + startx;
		double useY = p.y;
		if(unit != null && unit.isNegated()) useY = -useY;
		double ay = ImageGenerator.getYFromYear(useY, starty, settings);
		return new Point(ax, ay);
	}

	// null if the point isn't in a polygon.
	public Polygon getPolygonForPoint(Point p){
		// Returns the first polygon in list order whose hit test passes, so among overlapping
		// polygons the earliest wins.
		if(p == null) return null;
		Iterator polyIter = polygons.iterator();
		while(polyIter.hasNext()){
			Polygon poly = (Polygon)polyIter.next();
			if(poly.pointHitTest(p)){
				return poly;
			}
		}
		return null;
	}

	// END POLYGON PARSING
	public void drawData(ImageGenerator ig, double startx, double starty,
	double width, double height, Settings settings){
		super.drawData(ig, startx, starty, width, height, settings);

		// Vertices are rebuilt for each draw, so trimming from an earlier draw does not carry over
		// for jagged and wavy lines.
		Iterator lineIter = lines.iterator();
		while(lineIter.hasNext()){
			Line l = (Line)lineIter.next();
			l.generatePoints(ig, startx, starty, width, height, settings);
		}

		// Each line is trimmed against every other line, which must follow generatePoints because
		// trimming reads an, bn and the vertex lists.
		lineIter = lines.iterator();
		while(lineIter.hasNext()){
			Line l = (Line)lineIter.next();
			Iterator lineIter2 = lines.iterator();
			while(lineIter2.hasNext()){
				Line l2 = (Line)lineIter2.next();
				if(l == l2) continue;
				l.preventIntersections(l2);
			}
		}

		// Defines the column rectangle as a clip path and applies it to the group holding all the
		// drawing below.
		String cp = ig.pushClipPath();
		ig.drawRect(startx, starty, width, height, null);
		ig.popClipPath();

		ig.pushGrouping();
		ig.setClipPath(cp);

		// Pads the age window by the pixel margin: 10 pixels at 30 units per My is about 0.33 My.
		double ageMargin = CLIPPINGMARGIN / settings.unitsPerMY;
		Iterator polyIter = polygons.iterator();
		while(polyIter.hasNext()){
			Polygon poly = (Polygon)polyIter.next();

			if(!poly.hasPointWithinAges(settings.topAge - ageMargin, settings.baseAge + ageMargin)) continue;
			poly.draw(ig, startx, starty, width, height, settings);
		}

		Iterator textIter = textLabels.iterator();
		while(textIter.hasNext()){
			TextLabel text = (TextLabel)textIter.next();
			// Labels whose age lies outside the settings range are not drawn.
			if(!settings.isInRange(text.point.getY())) continue;

			text.draw(ig, startx, starty, width, height, settings);
		}

		// Popup overlays are added after all fills and text so they sit on top; they use the same
		// age filter as the fill pass.
		polyIter = polygons.iterator();
		while(polyIter.hasNext()){
			Polygon poly = (Polygon)polyIter.next();

			if(!poly.hasPointWithinAges(settings.topAge - ageMargin, settings.baseAge + ageMargin)) continue;
			poly.addPopup(ig, settings);
		}


		// Error lines are straight segments between the normalised endpoints, so they require the
		// generatePoints pass above.
		if(drawErrors){
			lineIter = lines.iterator();
			while(lineIter.hasNext()){
				Line l = (Line)lineIter.next();
				if(l.errorColor != null){
					ig.drawLine(l.an.x, l.an.y, l.bn.x, l.bn.y,
						"stroke-width: 2; stroke: rgb(" + l.errorColor.getRed()
						+ "," + l.errorColor.getGreen() + "," + l.errorColor.getBlue()
						+ ");");
				}
			}
		}
		ig.popGrouping();
	}

    /**
     * Creates an empty panel on first use and returns that same panel afterwards.
     */
    public JPanel getOptionsPanel() {
    	if(optionsPanel == null) optionsPanel = new JPanel();;
    	return optionsPanel;
    }

	public SortedSet negateAges(){
		return super.negateAges();
	}

    /**
     * Only points and text labels hold ages. Polygons and lines refer to the same point objects,
     * so they follow the conversion, and the age range is refreshed afterwards.
     */
    public void convertAges(AgeConverter translator) {
		Iterator iter = points.iterator();
		while(iter.hasNext()){
			Point p = (Point)iter.next();
			p.y = translator.convertAge(p.y, -1);
		}

		iter = textLabels.iterator();
		while(iter.hasNext()){
			TextLabel text = (TextLabel)iter.next();
			text.point.y = translator.convertAge(text.point.y, -1);
		}
		updateMinMaxAges();
	}

	// returns the number of points and text labels per unit of age.
	public double getDataDensity(){
		updateMinMaxAges();
		// For example, 40 points and labels over ages 10 to 30 give 2; if all items share one age
		// the divisor is 0 and the result is infinite.
		return (points.size() + textLabels.size()) / (maxAge - minAge);
	}

    public void readOneSetting(Element setting, Settings settings) {
    	super.readOneSetting(setting, settings);
    }

	public void readSettings(Element element, Settings settings) {
		super.readSettings(element, settings);
	}

	/**
	 * With no points or labels, minAge stays positive infinity and maxAge negative infinity.
	 */
	public void updateMinMaxAges(){
		minAge = Double.POSITIVE_INFINITY;
		maxAge = Double.NEGATIVE_INFINITY;

		Iterator iter = points.iterator();
		while(iter.hasNext()){
			Point p = (Point)iter.next();
			maxAge = Math.max(p.y, maxAge);
			minAge = Math.min(p.y, minAge);
		}

		iter = textLabels.iterator();
		while(iter.hasNext()){
			TextLabel text = (TextLabel)iter.next();
			maxAge = Math.max(text.point.y, maxAge);
			minAge = Math.min(text.point.y, minAge);
		}
	}


	/**
	 * Writes the grid format back. Points get ids 1, 2, … in list order; distinct x values sorted
	 * ascending become columns from column 2, and distinct ages sorted ascending become rows.
	 * POLYGON records list their vertex ids, each followed by any non-straight line style, and
	 * TEXT records follow.
	 */
	public void write(Writer w) throws IOException{
		writeHeader(w, "transect");
		Map ids = new HashMap();
		int curId = 1;

		SortedMap xs = new TreeMap();
		SortedMap ages = new TreeMap();

		Iterator pointIter = points.iterator();
		while(pointIter.hasNext()){
			Point p = (Point)pointIter.next();
			Double x = new Double(p.x);
			Double age = new Double(p.y);

			if(!xs.containsKey(x)) xs.put(x, new Integer(-1));
			if(!ages.containsKey(age)) ages.put(age, new Integer(-1));
			ids.put(p, curId+"");
			curId++;
		}

		// calculate matrix indexes
		w.write("	");
		// The header row starts with two empty cells so the x values land in column 2, where
		// setParsedGrid reads them.
		Iterator keyIter = xs.keySet().iterator();
		for(int i=0; keyIter.hasNext(); i++){
			Double key = (Double)keyIter.next();
			xs.put(key, new Integer(i));

			w.write("	" + NumberUtils.formatDouble(key.doubleValue()));
		}
		w.write("\r\n");

		double[] ageArray = new double[ages.size()];
		keyIter = ages.keySet().iterator();
		for(int i=0; keyIter.hasNext(); i++){
			Double key = (Double)keyIter.next();
			ages.put(key, new Integer(i));
			ageArray[i] = key.doubleValue();
		}
		String[][] grid = new String[ages.size()][xs.size()];

		// For example, points at (10, 5), (30, 5) and (10, 8) give columns 10 and 30 and rows 5
		// and 8; two points at the same x and age share one cell, and the later one replaces the
		// earlier.
		pointIter = points.iterator();
		while(pointIter.hasNext()){
			Point p = (Point)pointIter.next();
			int col = ((Integer)xs.get(new Double(p.x))).intValue();
			int row = ((Integer)ages.get(new Double(p.y))).intValue();
			Object id = ids.get(p);
			if(id == null){
				System.out.println("Writing a point without an ID! skipping : " + p.toString());
				continue;
			}
			grid[row][col] = "X" + id.toString();
		}

		// Each row writes an empty first cell, then the age in column 1, then the cells.
		for(int row = 0; row < grid.length; row++){ // rows = ages
			String[] line = grid[row];
			w.write("	" + NumberUtils.formatDouble(ageArray[row]));
			for(int col = 0; col < line.length; col++){
				w.write("	");
				if(grid[row][col] != null){
					w.write(grid[row][col]);
				}
			}
			w.write("\r\n");
		}

		Iterator iter = polygons.iterator();
		while(iter.hasNext()){
			Polygon poly = (Polygon)iter.next();
			w.write("POLYGON	" + poly.getDatafileStyle());
			if(poly.popup != null && poly.popup.trim().length() > 0){
				w.write("	" + poly.popup.trim());
			}
			w.write("\r\n");

			// Walks the ring from startPoint, following each line to its other end, and stops on
			// returning to the start or running out of lines; this relies on the lines being
			// stored in ring order.
			Point curPoint = poly.startPoint;
			int numPointsWritten = 0;
			Iterator lineIter = poly.lines.iterator();
			while(lineIter.hasNext() && curPoint != null){
				Line l = (Line)lineIter.next();
				String id = (String)ids.get(curPoint);
				if(id == null){
					System.out.println("ID IS NULL WHEN WRITING");
					continue;
				}
				w.write("	" + id + "\r\n");
				numPointsWritten++;

				String lineStyle = l.getDatafileStyle();
				if(lineStyle != null && lineStyle.length() > 0){
					w.write("		" + lineStyle + "\r\n");
				}

				curPoint = l.getOtherPoint(curPoint);
				if(curPoint == poly.startPoint){	// gone all the way around
					curPoint = null;
				}
			}
			// Every edge should contribute one vertex id; a mismatch is only logged.
			if(numPointsWritten != poly.lines.size()){
				System.out.println("Number of points written for "
					+ this.name + " polygon " + poly.getDatafileStyle()
				+ " is wrong. Expected: " + poly.lines.size() + " but only found "
				+ numPointsWritten + " points.");
			}
		}

		Iterator textIter = textLabels.iterator();
		while(textIter.hasNext()){
			TextLabel text = (TextLabel)textIter.next();
			// Fields in order: age, x percent, original text, font style without colour, age
			// spread if positive, and width share times 100 if positive.
			w.write("TEXT	");
			w.write(NumberUtils.formatDouble(text.point.y) + "	"
			+ NumberUtils.formatDouble(text.point.x) + "	");
			w.write(text.text.getOriginalString() + "	");
			w.write(text.font.getSVGStyleNoColor() + "	");
			if(text.ageSpread > 0) w.write(NumberUtils.formatDouble(text.ageSpread));
			w.write("	");
			if(text.widthFrac > 0) w.write(NumberUtils.formatDouble(text.widthFrac*100));
			w.write("\r\n");
		}
	}

	public void writeSettings(Element element, Document doc) {
		super.writeSettings(element, doc);
	}

}
