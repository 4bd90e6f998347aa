package gui.transect;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Vector;

import org.apache.batik.parser.ErrorHandler;
import org.apache.batik.parser.ParseException;
import org.apache.batik.parser.PathHandler;

import util.Point;

/**
 * Flattens an SVG path into the Point list points, applying the optional transform. Curves and
 * arcs keep only their end points and set smooth.
 */
public class TransectLoaderPathHandler implements PathHandler {
    public Vector points; // vector of Point objects
    public AffineTransform at;

    public TransectLoaderPathHandler(Vector points, AffineTransform at) {
        this.points = points;
        this.at = at;
    }

    /**
     * lastP and firstP hold points after the transform has been applied.
     */
    Point lastP = null;
    Point firstP = null;

    /**
     * This handler only prints the error and does not rethrow it, so a bad path segment does not
     * abort loading.
     */
    public static class ErrorIgnorer implements ErrorHandler {

        public void error(ParseException e) throws ParseException {
            System.err.println("Error while parsing transect template path: "+e.getMessage()+"\r\nOn line: "+e.getLineNumber()+", col: "+e.getColumnNumber());
        }
    }

    /**
     * linetoAbs(): add new point according to coordinates,
     * applying given affine tranform
     */
    public void linetoAbs(float x, float y) throws ParseException {
        Point p = new Point(x, y);
        if (at != null) {
            Point2D atp = at.transform(new Point2D.Double(p.x, p.y), null);
            p.x = atp.getX();
            p.y = atp.getY();
        }
        points.add(p);
        lastP = p;
        // firstP is set once for the whole handler, not once per subpath. closePath therefore
        // always repeats the very first point.
        if (firstP == null) {
            firstP = p;
        }
    }

    /**
     * linetoRel(): add new point by extending on previous point.
     * Without a previous point the coordinates are taken as absolute.
     */
    public void linetoRel(float x, float y) throws ParseException {
        // A relative move or line with no earlier point is read as absolute. For example, a path
        // starting with "l 5 5" gives the point (5,5).
        if (lastP == null) {
            linetoAbs(x, y);
            return;
        }
        linetoAbs((float) (x + lastP.x), (float) (y + lastP.y));
    }

    
    public void endPath() throws ParseException {}
    public void startPath() throws ParseException {}

    /**
     * closePath(): based on the assumption of closed path,
     * add an end point same as the first point.
     */
    public void closePath() throws ParseException {
        // Closing a path that has no points adds nothing.
        if (firstP != null) {
            points.add(firstP);
        }
    }

    /**
     * linetoHorizontalAbs(): add a horizontal line based on x coord.
     */
    public void linetoHorizontalAbs(float x) throws ParseException {
        // Horizontal and vertical segments need an earlier point. Without one, the segment is
        // dropped.
        if (lastP != null) {
            linetoAbs(x, (float) (lastP.y));
        }
    }

    /**
     * linetoHorizontalRel: add a horizontal line based on x coord.
     */
    public void linetoHorizontalRel(float x) throws ParseException {
        if (lastP != null) {
            linetoAbs(x + (float) (lastP.x), (float) (lastP.y));
        }
    }

    /**
     * linetoVerticalAbs(): add a vertical line based on y coord.
     */
    public void linetoVerticalAbs(float y) throws ParseException {
        if (lastP != null) {
            linetoAbs((float) (lastP.x), y);
        }
    }

    /**
     * linetoVerticalRel(): add a vertical line based on y coord.
     */
    public void linetoVerticalRel(float y) throws ParseException {
        if (lastP != null) {
            linetoAbs((float) (lastP.x), y + (float) (lastP.y));
        }
    }
    
    /**
     * This is set once any curve or arc is seen. Nothing resets it.
     */
    public boolean smooth = false;

    /**
     * Radii, rotation and flags are ignored; only the arc's end point is added.
     */
    public void arcAbs(float rx, float ry, float axisRotation, boolean largeArcFlag, boolean sweepFlag, float x, float y) throws ParseException {
        linetoAbs(x, y);
        smooth = true;
    }

    public void arcRel(float rx, float ry, float axisRotation, boolean largeArcFlag, boolean sweepFlag, float x, float y) throws ParseException {
        linetoRel(x, y);
        smooth = true;
    }

    /**
     * Control points are ignored; the curve is replaced by a straight segment to its end point.
     */
    public void curvetoCubicAbs(float x1, float y1, float x2, float y2, float x, float y) throws ParseException {
        linetoAbs(x, y);
        smooth = true;
    }

    public void curvetoCubicRel(float x1, float y1, float x2, float y2, float x, float y) throws ParseException {
        linetoRel(x, y);
        smooth = true;
    }

    public void curvetoCubicSmoothAbs(float x2, float y2, float x, float y) throws ParseException {
        linetoAbs(x, y);
        smooth = true;
    }

    public void curvetoCubicSmoothRel(float x2, float y2, float x, float y) throws ParseException {
        linetoRel(x, y);
        smooth = true;
    }

    public void curvetoQuadraticAbs(float x1, float y1, float x, float y) throws ParseException {
        linetoAbs(x, y);
        smooth = true;
    }

    public void curvetoQuadraticRel(float x1, float y1, float x, float y) throws ParseException {
        linetoRel(x, y);
        smooth = true;
    }

    public void curvetoQuadraticSmoothAbs(float x, float y) throws ParseException {
        linetoAbs(x, y);
        smooth = true;
    }

    public void curvetoQuadraticSmoothRel(float x, float y) throws ParseException {
        linetoRel(x, y);
        smooth = true;
    }

    /**
     * A moveto is treated as a lineto, so separate subpaths are joined into one point list.
     */
    public void movetoAbs(float x, float y) throws ParseException {
        linetoAbs(x, y);

    }

    public void movetoRel(float x, float y) throws ParseException {
        linetoRel(x, y);
    }

}
