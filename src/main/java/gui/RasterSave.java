package gui;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.batik.dom.svg.SVGDOMImplementation;
import org.apache.batik.dom.util.DOMUtilities;
import javax.imageio.ImageIO;

import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.ImageTranscoder;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.w3c.dom.svg.SVGDocument;

/**
 * Writes a chart document as SVG, PNG or JPEG.
 */
public class RasterSave {
	public static final int PNG = 1;
	public static final int JPEG = 2;

	/** Size in pixels of the raster image. */
	public static class RasterSaveOptions {
		public int width;
		public int height;

		public RasterSaveOptions() {
			width = -1;
			height = -1;
		}
	}

	/** PNG or JPEG by the file's extension (.jpg, .jpeg give JPEG). */
	public static int typeOf(File f) {
		String n = f.getName().toLowerCase();
		if (n.endsWith(".jpg") || n.endsWith(".jpeg"))
			return JPEG;
		return PNG;
	}

	public static void save(SVGDocument doc, File f, int type, RasterSaveOptions rso) throws Exception {
		ImageTranscoder t;
		if (type == JPEG) {
			// Batik 1.7's JPEGTranscoder needs com.sun.image.codec.jpeg, gone from current JDKs: ImageIO writes it
			t = new ImageTranscoder() {
				public BufferedImage createImage(int w, int h) {
					return new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
				}

				public void writeImage(BufferedImage img, TranscoderOutput out) throws TranscoderException {
					try {
						ImageIO.write(img, "jpg", out.getOutputStream());
					} catch (java.io.IOException e) {
						throw new TranscoderException(e);
					}
				}
			};
		} else {
			t = new PNGTranscoder();
		}
		if (rso != null && rso.width > 0)
			t.addTranscodingHint(ImageTranscoder.KEY_WIDTH, new Float(rso.width));
		if (rso != null && rso.height > 0)
			t.addTranscodingHint(ImageTranscoder.KEY_HEIGHT, new Float(rso.height));
		t.addTranscodingHint(ImageTranscoder.KEY_BACKGROUND_COLOR, java.awt.Color.white);
		OutputStream out = new BufferedOutputStream(new FileOutputStream(f));
		try {
			// a copy: the document shown in a canvas has that canvas's CSS engine
			t.transcode(new TranscoderInput(DOMUtilities.deepCloneDocument(doc, SVGDOMImplementation.getDOMImplementation())),
					new TranscoderOutput(out));
		} finally {
			out.close();
		}
	}

	public static void saveSVG(SVGDocument doc, File f) throws Exception {
		Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
		try {
			DOMUtilities.writeDocument(doc, w);
		} finally {
			w.close();
		}
	}
}
